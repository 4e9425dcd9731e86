/*
 * Holds the bug report form: a row of three exclusive bug-type buttons, a title field, a wrapping
 * message area and a short hint. Edits to either text field re-run update, which enables the
 * caller's submit button only when both hold non-blank text. submit packs the chosen category, the
 * texts, the resource details and the session's username into a forge request, sends it, and shows
 * a success or failure message.
 */
package callera.sw.app.forge.feedback;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.sw.Session;
import callera.sw.app.forge.OnlineResource;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.HTML;
import callera.sw.util.UI;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.Uploader;

@SuppressWarnings("serial")
public class ReportBugSheet extends JPanel
{
	private static LanguagePack lang = LanguagePack.get();
		
	private TabGroupButton bug1;	
	private TabGroupButton bug2;
	private TabGroupButton bug3;
	
	private AbstractButton button;
	private OnlineResource r;
	
	//-------------------------------------------
	// Main Page
	//-------------------------------------------
	
	private AutoVerifyField titleField;
	private JTextArea msgField;
		
	public ReportBugSheet(AbstractButton button, OnlineResource r)
	{
		this.button = button;
		this.r = r;
		
		// Starts disabled because both text fields are empty at first; update enables it later.
		button.setEnabled(false);
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		add(createMain(), BorderLayout.CENTER);
	}
	
	public JPanel createMain()
	{
		DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		
		// -- Bug Type
		
		JPanel typePanel = new JPanel();
		typePanel.setOpaque(false);
		typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
		
		panel.startBlock();
		{
			// The ButtonGroup makes the three type buttons mutually exclusive, and the first one
			// is selected so that a category is chosen from the start.
			ButtonGroup group = new ButtonGroup();
			TabGroupButton b;
			
			typePanel.add(Box.createHorizontalGlue());
			
			b = new TabGroupButton(1, lang.get("forge.bug1"));
			b.switchToBlueTheme();
			group.add(b);
			typePanel.add(b);
			b.setSelected(true);
			bug1 = b;
			
			b = new TabGroupButton(2, lang.get("forge.bug2"));
			b.switchToBlueTheme();
			group.add(b);
			typePanel.add(b);
			bug2 = b;
			
			b = new TabGroupButton(3, lang.get("forge.bug3"));
			b.switchToBlueTheme();
			group.add(b);
			typePanel.add(b);
			bug3 = b;
			
			typePanel.add(Box.createHorizontalGlue());
			
			panel.addGenericRow(typePanel);			
		}
		panel.finishBlock();
		
		// -- Comments
		
		panel.startBlock();
		{
			panel.addHeader(lang.get("feedback.comments"));	
			
			titleField = new AutoVerifyField(null, "");
			titleField.disableErrorIcon();
			panel.addTextField(lang.get("feedback.title"), titleField);
			
			// 10 rows by 3 columns; wrapping at word boundaries keeps long text within the scroll
			// pane's width.
			msgField = new JTextArea(10, 3);
			msgField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			msgField.setLineWrap(true);
			msgField.setWrapStyleWord(true);
			
			// Each of the three listener methods calls update, so typing, deleting and attribute
			// changes all re-check the button state.
			msgField.getDocument().addDocumentListener(new DocumentListener()
			{			
				@Override
				public void insertUpdate(DocumentEvent e)
				{	
					update();			
				}
		
				@Override
				public void removeUpdate(DocumentEvent e)
				{
					update();			
				}
		
				@Override
				public void changedUpdate(DocumentEvent e)
				{
					update();			
				}
				
			});
			
			titleField.getTextField().getDocument().addDocumentListener(new DocumentListener()
			{			
				@Override
				public void insertUpdate(DocumentEvent e)
				{	
					update();			
				}
		
				@Override
				public void removeUpdate(DocumentEvent e)
				{
					update();			
				}
		
				@Override
				public void changedUpdate(DocumentEvent e)
				{
					update();			
				}
				
			});
			
			JScrollPane scroll = UI.createScrollPane(msgField);
			scroll.setMinimumSize(new Dimension(100, 120));
			panel.addGenericRow(lang.get("feedback.msg"), scroll);
			
			JLabel l = new JLabel(HTML.wrap(HTML.tinyFont(lang.get("forge.bug.inst"))));
			l.setForeground(Theme.TEXT_COLOR.darker());
			panel.addGenericRow("", l);
		}
		panel.finishBlock();
		
		// -- glue and return
		
		panel.addVerticalGlue();
		
		return panel;
	}
	
	public void submit()
	{
		try
		{
			Uploader u = Addresses.createForgeRequest(Addresses.BUG_URL);
			// Maps the selected type button to catID 0, 1 or 2; if none is selected it stays 0.
			int catID = 0;
			
			if(bug1.isSelected())
			{
				catID = 0;
			}
			
			else if(bug2.isSelected())
			{
				catID = 1;
			}
			
			else if(bug3.isSelected())
			{
				catID = 2;
			}
			
			// The "" + prefix turns each value into a string; a null value would be sent as the
			// text null.
			u.addField("catID", "" + catID);
			u.addField("msg", msgField.getText());
			u.addField("title", titleField.getText());
			u.addField("resourceID", "" + r.getID());
			u.addField("resourceName", "" + r.getName());
			u.addField("author", "" + r.getAuthorName());
			u.addField("reporter", "" + Session.instance().getUsername());
			
			u.sendNow();
			
			// The response is only logged; the success message appears whenever sendNow and
			// getResponse return without throwing.
			String s = u.getResponse();		
			
			Debug.log(s);
			new MessageDialog(lang.get("forge.bug.title", new String[]{r.getName()}), "", lang.get("forge.bug.success", new String[]{r.getAuthorName()}));
		}
		
		catch(Exception e)
		{
			// Any exception from building, sending or reading the request ends here and is shown
			// to the user as a failure.
			Debug.error(e);
			new MessageDialog(lang.get("forge.bug.title", new String[]{r.getName()}), "", lang.get("forge.bug.fail"));
		}
	}
	
	private void update()
	{
		// Trimming means whitespace alone doesn't count: a title of two spaces with the message x
		// leaves the button disabled.
		button.setEnabled(titleField.getText().trim().length() > 0 && msgField.getText().trim().length() > 0);
	}
}
