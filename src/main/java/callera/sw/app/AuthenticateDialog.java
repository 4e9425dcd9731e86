/*
 * Sign-in dialog that can switch, once, into a sign-up form. The content has a clickable banner on
 * the left and a form panel in the centre. The button bar creates okButton, and every check
 * enables or disables it. verifyText is the FieldVerifier callback the fields are built with: it
 * checks each field against a letters, digits, underscore and space pattern. Pressing the banner
 * swaps in a sign-up panel, new field objects and a register action that posts to the server and
 * stores the account in the session. Callers read getResult, then getUsername and getPassword.
 */
package callera.sw.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.security.MessageDigest;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.sw.Session;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.net.LaunchBrowser;
import callera.sw.util.net.Uploader;

public final class AuthenticateDialog extends CalleraDialog implements FieldVerifier
{
	private static LanguagePack lang =  LanguagePack.get();
	private static final int WIDTH = 780;
	private static final int HEIGHT = 430;
	/**
	 * Created in createButtonPanel and used by verify, verifyText and the sign-up switch, all of
	 * which assume it already exists.
	 */
	private JButton okButton;
	
	private int result;
	
	private AutoVerifyField nameField;
	private AutoVerifyField keyField;
	/**
	 * Stays null in sign-in mode; verifyText treats null as meaning there is no second key to
	 * check.
	 */
	private AutoVerifyField keyField2;
	/**
	 * Created only by switchToSignUpForm; the register action reads it.
	 */
	private AutoVerifyField emailField;
	
	/**
	 * Replaced by switchToSignUpForm, so it always refers to the form that wrapper currently shows
	 * in its centre.
	 */
	private DialogPanel panel;
	private JPanel wrapper;
	
	//0 - ok
	//1 - [not used]
	//2 - cancel
	
	public AuthenticateDialog(JFrame owner)
	{					
		super(owner, "", WIDTH, HEIGHT, new Color(80,80,80));
		// Starts at 0, the value of JOptionPane.OK_OPTION; cancel and the ok and register actions
		// overwrite it with the JOptionPane constants.
		result = 0;
		setAlwaysOnTop(true);
		setVisible(true);
	}
	
	public int getResult()
	{
		return result;
	}
	
	public String getUsername()
	{
		// Reads whichever nameField is current, so after the switch it returns the sign-up name.
		return nameField.getText();
	}
	
	public String getPassword()
	{
		// Returns the SHA-1 digest of the UTF-8 key text as 40 lowercase hex digits, not the text
		// itself.
		String pwd = keyField.getText();
		
        try 
        {
			byte[] bytesOfMessage = pwd.getBytes("UTF-8");
	        MessageDigest md = MessageDigest.getInstance("SHA1");
	        byte[] thedigest = md.digest(bytesOfMessage);
        	StringBuffer buf = new StringBuffer(thedigest.length * 2);
        	
        	for(int i = 0; i < thedigest.length; i++)
        	{
        		// Masking turns the signed byte into 0..255. Values below 16 get a leading zero so
        		// each byte gives exactly two digits; for example 0x0a becomes "0" + "A",
        		// lower-cased to "0a" at the end.
        		int intVal = thedigest[i] & 0xff;
        		
        		if (intVal < 16)
        		{
        			buf.append("0");
        		}
        		
        		buf.append(Integer.toHexString(intVal).toUpperCase());
        	}
        	
        	return buf.toString().toLowerCase();
        }
        
        catch(Exception e)
        {
        	// Any failure yields the literal string "error" in place of a hash.
        	Debug.error(e);
        	return "error";
        }		
	}
	
	@Override
	public JComponent createContentPanel()
	{		
		panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		panel.finishBlock();
		
		JLabel l = new JLabel(lang.get("signin.info"));
		l.setFont(l.getFont().deriveFont(12f).deriveFont(Font.BOLD));
		l.setForeground(Theme.TEXT_COLOR);
		panel.addGenericRowNoFill(l);
		panel.finishBlock();
		
		// The verifier passed in is this dialog, so verifyText judges these fields.
		nameField = new AutoVerifyField(16, this, "");
		nameField.disableErrorIcon();
		panel.addTextField(lang.get("signin.name"), nameField);
		
		keyField = new AutoVerifyField(16, this, "", true);
		keyField.disableErrorIcon();
		panel.addTextField(lang.get("signin.key"), keyField);		
		panel.finishBlock();
		
		JButton forgot = new CapsuleButton();
		forgot.setText(HTML.wrap(lang.get("signin.info2")));
		forgot.setPreferredSize(new Dimension(150, forgot.getPreferredSize().height));
		
		forgot.addMouseListener(new MouseAdapter()
		{
			// The hand cursor is set on the whole root pane, so mouseExited must put the default
			// back.
			public void mouseEntered(MouseEvent e)
			{
				getRootPane().setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			
			public void mouseExited(MouseEvent e)
			{
				getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			
			public void mousePressed(MouseEvent e)
			{								
				// Opens the recovery page in the system browser on press, not on release.
				LaunchBrowser.openExternalURL(Addresses.FORGOT_URL);
			}
		});
		
		JPanel forgotWrapper = new JPanel();
		forgotWrapper.setLayout(new BoxLayout(forgotWrapper, BoxLayout.X_AXIS));
		forgotWrapper.setOpaque(false);

		// The glue pushes the button to the right edge of its row.
		forgotWrapper.add(Box.createHorizontalGlue());
		forgotWrapper.add(forgot);
		
		panel.addGenericRowNoFill(forgotWrapper);
		panel.finishBlock();		
		
		panel.addFinalRow(new JLabel());
		
		panel.setAlignmentY(DialogPanel.TOP_ALIGNMENT);

		// Runs the sign-in check once at build time so okButton's enabled state matches the empty
		// fields; this needs okButton to have been created by createButtonPanel.
		verify();
		
		final JLabel banner = new JLabel();
		
		banner.setIcon(Loader.loadIcon("res/global/auth-intro.png"));
		// The banner takes 500 of the 780 pixels of width, leaving the rest to the form panel.
		banner.setPreferredSize(new Dimension(500, 400));
		banner.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
		
		// Clicking the banner once switches the dialog to the sign-up form
		banner.addMouseListener(new MouseAdapter()
		{
			boolean entered = false;
			
			public void mouseEntered(MouseEvent e)
			{
				if(!entered)
				{
					getRootPane().setCursor(new Cursor(Cursor.HAND_CURSOR));
				}
				
				else
				{
					getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
			
			public void mouseExited(MouseEvent e)
			{
				getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));				
			}
			
			public void mousePressed(MouseEvent e)
			{				
				if(!entered)
				{
					// The root pane still shows the hand cursor from mouseEntered, so it is reset
					// before the form changes.
					getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					
					switchToSignUpForm();
					
					banner.setIcon(Loader.loadIcon("res/global/auth-intro2.png"));
					// Removing this listener makes the switch happen at most once; later events
					// never reach it.
					banner.removeMouseListener(this);
					entered = true;
				}								
			}
		});
		
		wrapper = new JPanel(new BorderLayout());
		wrapper.add(banner, BorderLayout.WEST);
		wrapper.add(panel, BorderLayout.CENTER);
		wrapper.setBorder(
			BorderFactory.createMatteBorder(
			0, 1, 0, 0, Theme.TEXT_COLOR.darker().darker().darker()));

		
		return wrapper;
	}
	
	private void switchToSignUpForm()
	{
		// Only the centre child is swapped; the banner on the west stays.
		wrapper.remove(panel);
		
		panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		panel.finishBlock();
		wrapper.add(panel, BorderLayout.CENTER);
		
		// revalidate lays out the new child and repaint redraws the area; without them the old
		// form could stay on screen.
		wrapper.revalidate();
		wrapper.repaint();
		
		okButton.setText(lang.get("signin.register"));
		
		// setAction replaces the sign-in action, so pressing the button now registers instead of
		// just closing.
		okButton.setAction(new AbstractAction(lang.get("signin.register")) 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The button is disabled when a check fails; verifyText re-enables it as fields
				// change.
				boolean isOK = verifySignIn();
				okButton.setEnabled(isOK);
				
				if(isOK)
				{
					try
					{
						Uploader u = new Uploader(new URL(Addresses.REGISTER_URL));
						u.addField("username", nameField.getText());
						// The key is sent as typed; only the session copy stored below is hashed,
						// through getPassword.
						u.addField("password", keyField.getText());
						u.addField("email", emailField.getText());
						u.sendNow();
						
						String s = u.getResponse();
						
						// Status is matched by substring, so any response containing "200" counts
						// as success. Otherwise the first code found, in the order below, picks
						// the message; for example, a reply holding "503" reports a taken
						// username. Anything else keeps the generic text.
						if(!s.contains("200"))
						{	
							String msg = "The server encountered an error. We're looking into the problem. Please try again later.";
						
							if(s.contains("502"))
							{
								msg = "Invalid Beta Account.";
							}
							
							else if(s.contains("503"))
							{
								msg = "That username is already taken.";
							}
							
							else if(s.contains("504"))
							{
								msg = "That e-mail is already taken.";
							}
							
							else if(s.contains("505"))
							{
								msg = "Invalid E-Mail Address.";
							}
							
							else if(s.contains("506"))
							{
								msg = "Username needs to be 3-20 characters.";
							}
							
							else if(s.contains("507"))
							{
								msg = "Password needs to be 5-20 characters.";
							}
							
							else if(s.contains("508"))
							{
								msg = "Only letters and numbers for the username.";
							}

							new MessageDialog("", "Sorry, " + getUsername() + "", msg);
							// Returning leaves the dialog open so the user can correct the fields
							// and press again.
							return;
						}
						
						else
						{
							new MessageDialog("", "Thanks " + getUsername() + "!", "You can use this account to access CalleraForge, maker-site.example and our Forums.");
							// Stores the username and the hashed key, then saves the session
							// before the dialog closes with the ok result.
							Session.instance().put("global.user", getUsername());
							Session.instance().put("global.password", getPassword());
							Session.instance().save();
						}
					}
					
					catch(Exception ex)
					{
						// Any exception from building the request, sending it or reading the reply
						// lands here and keeps the dialog open.
						Debug.log("Could not sign up. Networking issues?");
						new MessageDialog("", "Sorry, " + getUsername() + "", "Could not reach the server. Please try again later.");
						return;
					}
					
					result = JOptionPane.OK_OPTION;
					setVisible(false);	
				}
			}
			
			// Checks run in a fixed order and stop at the first failure, each with its own
			// message: matching keys, then email format, then blank fields.
			private boolean verifySignIn()
			{
				String name = nameField.getText().trim();
				String email = emailField.getText().trim();
				String p1 = keyField.getText().trim();
				String p2 = keyField2.getText().trim();
				
				// Both keys are compared after trimming, so "abc " matches "abc".
				if(!p1.equals(p2))
				{
					new MessageDialog("", "Passwords don't match", "Type them in again.");
					return false;
				}
				
				if(!Util.isEmail(emailField.getText().trim()))
				{
					new MessageDialog("", "Invalid E-Mail", "name@gmail.com - don't use + or other special characters.");
					return false;
				}
				
				if(name.length() == 0 || email.length() == 0 || p1.length() == 0 || p2.length() == 0)
				{
					new MessageDialog("", "Fill in all of the fields.", "Some are currently blank.");
					return false;
				}
				
				return true;
			}
		});
				
		JLabel l = new JLabel("All fields are required.");
		l.setFont(l.getFont().deriveFont(12f).deriveFont(Font.BOLD));
		l.setForeground(Theme.TEXT_COLOR);
		panel.addGenericRowNoFill(l);
		panel.finishBlock();
		
		// Fresh field objects replace the sign-in ones, so the getters and verifyText use these
		// from now on.
		nameField = new AutoVerifyField(16, this, "");
		nameField.disableErrorIcon();
		panel.addTextField(lang.get("signin.name"), nameField);
		
		keyField = new AutoVerifyField(16, this, "", true);
		keyField.disableErrorIcon();
		panel.addTextField(lang.get("signin.key"), keyField);		
		
		keyField2 = new AutoVerifyField(16, this, "", true);
		keyField2.disableErrorIcon();
		panel.addTextField(lang.get("signin.key") + " (Again)", keyField2);			
		
		emailField = new AutoVerifyField(16, this, "");
		emailField.disableErrorIcon();
		panel.addTextField("E-Mail", emailField);
		
		panel.finishBlock();
		
		l = new JLabel("<html>Note: Please use only letters & numbers for the<br>username and password.</html>");
		l.setFont(l.getFont().deriveFont(10.0f));
		l.setForeground(Theme.TEXT_COLOR);
		panel.addGenericRow(l);
		panel.finishBlock();
		
		panel.addFinalRow(new JLabel());
		// The new form starts with okButton disabled until verifyText sees valid input.
		okButton.setEnabled(false);
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);
		
		String buttonText = lang.get("signin.yes");
		
		okButton.setAction(new AbstractAction(buttonText)
		{
			public void actionPerformed(ActionEvent e)
			{
				// In sign-in mode the dialog closes with the ok result only when verify passes.
				if(verify())
				{
					result = JOptionPane.OK_OPTION;
					setVisible(false);	
				}
			}
		});
		
		cancelButton.setAction(new AbstractAction(lang.get("signin.no"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[]
		{
			cancelButton, okButton
		}, 0);
	}
	
	public void cancel()
	{
		// Records the cancel code before hiding so getResult reports it.
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}
	
	private boolean verify()
	{						
		// keyField.verify() comes first in the && so it runs even when nameField fails, refreshing
		// both fields' state.
		boolean ok = nameField.verify();							
		ok = keyField.verify() && ok;
		
		// An @ in the name is treated as an email address: a message is shown, the field is
		// cleared and the check fails.
		if(nameField.getText().contains("@"))
		{
			new MessageDialog("", "Sign in with your username rather than e-mail address.", "");
			nameField.setText("");
			ok = false;
		}

		okButton.setEnabled(ok);
		// Makes okButton the default button, so Enter presses it.
		getRootPane().setDefaultButton(okButton);
		return ok;
	}

	@Override
	public boolean verifyText(JTextField field, String text)
	{
		// Returns false while keyField is still null, before the form's fields exist, because the
		// code below reads nameField and keyField.
		if(keyField == null)
		{
			return false;
		}
		
		if(text != null)
		{
			text = text.trim();
		}
				
		boolean nullText = (text == null);
		boolean emptyText = (text.length() == 0);
		// Stays true for any field not matched below, such as the email field.
		boolean result = true;

		if (field.equals(nameField.getTextField()))
		{									
			// After trimming, the text must be non-empty and hold only letters, digits,
			// underscores and whitespace: " bob_1 " passes, while "bob-1" fails.
			result = (!nullText && !emptyText) && text.matches("[a-zA-Z0-9_\\s]*");
			nameField.setState(result);
		}
		
		if (field.equals(keyField.getTextField()))
		{									
			result = (!nullText && !emptyText) && text.matches("[a-zA-Z0-9_\\s]*");
			keyField.setState(result);
		}
		
		if(keyField2 != null)
		{
			if (field.equals(keyField2.getTextField()))
			{									
				result = (!nullText && !emptyText) && text.matches("[a-zA-Z0-9_\\s]*");
				keyField2.setState(result);
			}	
		}
		
		// okButton is enabled only when no checked field reports bad input; keyField2 counts only
		// once it exists.
		boolean ok = !nameField.isBadInput() && !keyField.isBadInput() 
		&& (keyField2 == null || !keyField2.isBadInput());
		okButton.setEnabled(ok);
		
		// Returns the verdict for the edited field alone, not for the whole form.
		return result;
	
	}
}
