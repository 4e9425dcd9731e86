package callera.sw.util.comp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.dg.CalleraDialog;

/**
 * Modal dialog for editing a piece of text. The constructor blocks until the dialog closes;
 * getString then gives the edited text, or null when the user cancelled.
 */
@SuppressWarnings("serial")
public class TextFieldDialog extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	private JTextArea area;
	private String result = null;
	
	public TextFieldDialog(JFrame owner, String text, String title)
	{
		super(owner, title, 500, 260, new Color(80, 80, 80), false);
		
		add(createContentPanel(), BorderLayout.CENTER);
		area.setText(text == null ? "" : text);
		area.setCaretPosition(0);
		
		setVisible(true);
	}
	
	public String getString()
	{
		return result;
	}
	
	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		
		area = new JTextArea();
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		panel.add(new JScrollPane(area), BorderLayout.CENTER);
		
		return panel;
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		JButton okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);
		
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				result = area.getText();
				setVisible(false);
				dispose();
			}
		});
		
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new JButton[] {okButton, cancelButton}, 0);
	}
	
	@Override
	public void cancel()
	{
		result = null;
		setVisible(false);
		dispose();
	}
}
