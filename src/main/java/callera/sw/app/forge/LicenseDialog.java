/*
 * Offers three license options as clickable rows in a dialog and records which one the user
 * picked. Pressing a row stores its index in choice and hides the dialog. The Cancel button
 * instead sets canceled and hides it. Callers should check canceled() before getChoice(), because
 * choice starts at 0 and stays 0 after a cancel, which is the same value as the first row.
 */
package callera.sw.app.forge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class LicenseDialog extends CalleraDialog {

	/**
	 * Static so it can be used inside the super(...) call in the constructor, where instance
	 * fields cannot yet be referenced.
	 */
	private static LanguagePack lang = LanguagePack.get(); 
	
	private static final int WIDTH = 600, HEIGHT = 400;
	
	/**
	 * Index of the picked row: 0 for the row from createCCPanel, 1 for createPDPanel and 2 for
	 * createARRPanel.
	 */
	private int choice = 0;
	private boolean canceled = false;
	
	public LicenseDialog(JFrame owner)
	{
		super(owner, lang.get("forge.license.tabtitle"), WIDTH, HEIGHT, new Color(80,80,80));
		// The dialog shows itself here rather than leaving that to the caller, and getChoice and
		// canceled are read once it has been hidden again.
		setVisible(true);
	}
	
	@Override
	public JComponent createContentPanel()
	{
		JPanel p = new JPanel(new BorderLayout());
		p.setBackground(Theme.LIGHT_BG_COLOR);
		
		p.add(createRightColumn(), BorderLayout.CENTER);
		
		return p;
	}
	
	public JPanel createRightColumn()
	{
		JPanel p = new JPanel();
		p.setBackground(Theme.LIGHT_BG_COLOR);
		// Rows stack top to bottom in the order they are added, which matches the indices 0, 1, 2
		// stored by their press handlers.
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		
		p.add(createCCPanel());
		p.add(createPDPanel());
		p.add(createARRPanel());
		
		p.add(Box.createVerticalBox());

		return p;
	}
	
	public JPanel createCCPanel()
	{
		final JPanel p = new JPanel(new BorderLayout());
		p.setBackground(Theme.LIGHT_BG_COLOR);
		
		// Builds a bold title above the description, both taken from the language pack and
		// rendered by the label as HTML.
		final JLabel l = new JLabel(HTML.wrap
		(
			"<font size=4><b>"
		+	lang.get("forge.license.cc.title")
		+	"</b></font>" 
		+	"<br><br>"
		+	lang.get("forge.license.cc.desc")
		));
		
		l.setForeground(Theme.TEXT_COLOR);
		p.add(l, BorderLayout.CENTER);
		
		// The icon sits left of the text with a 20 px gap, and the empty border indents the whole
		// row 30 px from the left edge.
		l.setIcon(Loader.loadIcon("res/global/license-cc.png"));
		l.setIconTextGap(20);
		l.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		
		// The label has to be opaque for its background color to paint, and the hover handlers
		// depend on that to highlight the row.
		l.setOpaque(true);
		l.setBackground(Theme.LIGHT_BG_COLOR);
		p.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				l.setBackground(Theme.BG_COLOR);
				// The cursor is set on the root pane so the hand shows over the dialog until
				// mouseExited resets it to the default.
				getRootPane().setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			
			public void mouseExited(MouseEvent e)
			{
				l.setBackground(Theme.LIGHT_BG_COLOR);
				getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			
			// A press, not a full click, selects the option, and hiding the dialog ends the
			// selection with canceled still false.
			public void mousePressed(MouseEvent e)
			{	
				choice = 0;
				
				setVisible(false);
			}
		});
		
		return p;
	}
	
	public JPanel createPDPanel()
	{
		final JPanel p = new JPanel(new BorderLayout());
		p.setBackground(Theme.LIGHT_BG_COLOR);
		
		final JLabel l = new JLabel(HTML.wrap
		(
			"<font size=4><b>"
		+	lang.get("forge.license.pd.title")
		+	"</b></font>" 
		+	"<br><br>"
		+	lang.get("forge.license.pd.desc")
		));
		
		l.setForeground(Theme.TEXT_COLOR);
		p.add(l, BorderLayout.CENTER);
		
		l.setIcon(Loader.loadIcon("res/global/license-pd.png"));
		l.setIconTextGap(20);
		l.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		
		l.setOpaque(true);
		l.setBackground(Theme.LIGHT_BG_COLOR);
		p.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				l.setBackground(Theme.BG_COLOR);
				getRootPane().setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			
			public void mouseExited(MouseEvent e)
			{
				l.setBackground(Theme.LIGHT_BG_COLOR);
				getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			
			public void mousePressed(MouseEvent e)
			{	
				// Same handling as the first row but records index 1.
				choice = 1;
				
				setVisible(false);
			}
		});
		
		return p;
	}
	
	public JPanel createARRPanel()
	{
		final JPanel p = new JPanel(new BorderLayout());
		p.setBackground(Theme.LIGHT_BG_COLOR);
		
		final JLabel l = new JLabel(HTML.wrap
		(
			"<font size=4><b>"
		+	lang.get("forge.license.arr.title")
		+	"</b></font>" 
		+	"<br><br>"
		+	lang.get("forge.license.arr.desc")
		));
		
		l.setForeground(Theme.TEXT_COLOR);
		p.add(l, BorderLayout.CENTER);
		
		l.setIcon(Loader.loadIcon("res/global/license-arr.png"));
		l.setIconTextGap(20);
		l.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		
		l.setOpaque(true);
		l.setBackground(Theme.LIGHT_BG_COLOR);
		p.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				l.setBackground(Theme.BG_COLOR);
				getRootPane().setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			
			public void mouseExited(MouseEvent e)
			{
				l.setBackground(Theme.LIGHT_BG_COLOR);
				getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			
			public void mousePressed(MouseEvent e)
			{	
				// Same handling as the first row but records index 2.
				choice = 2;
				
				setVisible(false);
			}
		});
		
		return p;
	}
	
	@Override
	public JPanel createButtonPanel()
	{		
		//Cancel
		JButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel")) 
		{
			public void actionPerformed(ActionEvent e) 
			{
				cancel();
			}
		});
		
		// Cancel is the only button, so an option can only be chosen by pressing one of the rows.
		return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[] {cancelButton}, 0);
	}
	
	//Misc
	//=========================================================
	
	public int getChoice()
	{
		return choice;
	}
	
	public boolean canceled()
	{
		return canceled;
	}
	
	@Override
	public void cancel()
	{
		// The flag is set before hiding, so a caller checking it after the dialog closes sees
		// true, and choice is left unchanged.
		canceled = true;
		setVisible(false);
	}
}
