/*
 * Builds the feedback form and sends it: a row of category tabs, a title field and a message area,
 * with the caller's button enabled only while both texts are non-blank. submit() posts the
 * session's account details, build, chosen category, both texts and a dump of the JVM system
 * properties to the feedback address, then shows a success message. When opened from the call
 * dialog the category row and header are left out and the category is forced to 2.
 */
package callera.sw.app.feedback;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.sw.Session;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.HTML;
import callera.sw.util.UI;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.Uploader;

public class FeedbackSheet extends JPanel
{
	private static LanguagePack lang = LanguagePack.get();
	
	private TabGroupButton bug;
	private TabGroupButton suggestion;
	private TabGroupButton helpme;
	private TabGroupButton other;

	private AbstractButton button;
	private JTextField titleField;
	private JTextArea msgField;
	
	private boolean fromCallDialog;
	
	public FeedbackSheet(AbstractButton button, boolean fromCallDialog)
	{
		this.button = button;
		this.fromCallDialog = fromCallDialog;
        // Starts disabled because both fields start empty, and update() enables it once each holds
        // non-whitespace text.
        button.setEnabled(false);
		
		setLayout(new BorderLayout());
        setBackground(Theme.BG_COLOR);
        add(createMain(), BorderLayout.CENTER);	
	}
	
	public JPanel createMain()
	{
		DialogPanel panel = new DialogPanel(Theme.BG_COLOR);		
		JPanel typePanel = new JPanel();
		
		typePanel.setOpaque(false);
		typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
		
		// The category tabs get their own block only outside the call dialog; otherwise they are
		// built but never added to the panel.
		if(!fromCallDialog)
		{
			panel.startBlock();
		}
		
		ButtonGroup group = new ButtonGroup();
		
		typePanel.add(Box.createHorizontalGlue());

		TabGroupButton b = new TabGroupButton(1, lang.get("feedback.bug"));
		b.switchToBlueTheme();
		
		group.add(b);
		typePanel.add(b);
		// Bug is the default category, so catID is 0 unless another tab is chosen.
		b.setSelected(true);
		bug = b;
				
		b = new TabGroupButton(2, lang.get("feedback.sugg"));
		b.switchToBlueTheme();
		
		group.add(b);
		typePanel.add(b);
		suggestion = b;	
		
		b = new TabGroupButton(2, lang.get("feedback.stuck"));
		b.switchToBlueTheme();
		
		helpme = b;	
		
		b = new TabGroupButton(3, lang.get("feedback.other"));
		b.switchToBlueTheme();
		
		group.add(b);
		typePanel.add(b);
		other = b;	
		
		typePanel.add(Box.createHorizontalGlue());
		
		if(!fromCallDialog)
		{
			panel.addGenericRow(typePanel);
			panel.finishBlock();
		}
		
		panel.startBlock();
		
		if(!fromCallDialog)
		{
			panel.addHeader(lang.get("feedback.comments"));
		}

		titleField = new JTextField();
		panel.addTextField(lang.get("feedback.title"), titleField);
		
		msgField = new JTextArea(10, 3);
		msgField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		msgField.setLineWrap(true);
		msgField.setWrapStyleWord(true);
		// Both documents report to update(), so the button follows every insert or removal in
		// either field.
		msgField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e) { update(); };
			public void removeUpdate(DocumentEvent e) { update(); }
			public void changedUpdate(DocumentEvent e) { update(); }
		});
		
		titleField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e) { update(); };
			public void removeUpdate(DocumentEvent e) { update(); }
			public void changedUpdate(DocumentEvent e) { update(); }
		});
		
		JScrollPane scroll = UI.createScrollPane(msgField);
		scroll.setMinimumSize(new Dimension(100, 120));
		
		panel.addGenericRow(lang.get("feedback.msg"), scroll);
        
        JLabel l = new JLabel(HTML.wrap(HTML.tinyFont("Be as specific as possible. If you are running into a problem, describe exactly how to reproduce it.<br><br>We'll contact you through e-mail if necessary.")));
        l.setForeground(Theme.TEXT_COLOR.darker().darker());
        panel.addGenericRow("", l);
		
		panel.finishBlock();
		
		panel.addVerticalGlue();
		
		return panel;
	}
	
	public void submit()
	{
		try
		{
			Uploader u = new Uploader(new URL(Addresses.FEEDBACK_URL));
			
			int catID;
			
			// Tabs are tested in the order bug, suggestion, help, other; the first selected one
			// gives catID 0 to 3, and none selected falls through to 3.
			if(bug.isSelected())
			{
				catID = 0;
			}
			
			else if(suggestion.isSelected())
			{
				catID = 1;
			}
			
			else if(helpme.isSelected())
			{
				catID = 2;
			}
			
			else
			{
				catID = 3;
			}
			
			// A call-dialog form always files under category 2, whatever the tab state is.
			if(fromCallDialog)
			{
				catID = 2;
			}
			
			u.addField("username", Session.instance().getUsername());
			u.addField("password", Session.instance().getPassword());
			u.addField("project", Session.instance().getProjectName());
			u.addField("version", "" + Session.instance().getBuild());
			u.addField("catID", "" + catID);
			u.addField("msg", msgField.getText());
			u.addField("title", titleField.getText());
			u.addField("details", getHardwareInfo());
			u.addField("logs", "");
				
			// Any exception from building the URL through reading the response is only logged, and
			// the success message is then skipped.
			u.sendNow();
			String s = u.getResponse();
			
			new MessageDialog("", "", lang.get("feedback.success"));
			
			Debug.debug(s);
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}		
	}
	
	/**
	 * Joins every system property as one entry per line in the entry's key=value form, and an
	 * empty property set gives an empty string.
	 */
	public static String getHardwareInfo()
	{
		String s = "";
		
		for(Map.Entry<Object, Object> e : System.getProperties().entrySet())
		{
			s += e + "\n";
		}
		
		return s;
	}
	
    private void update() 
    {
        // Trimming means text of only spaces or newlines keeps the button disabled.
        button.setEnabled(titleField.getText().trim().length() > 0 && msgField.getText().trim().length() > 0);
    }
}
