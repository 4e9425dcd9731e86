/*
 * Builds a scrollable detail page for one online resource, with a fixed-width sidebar (logo,
 * links, rating and download statistics, details table) and a main column (title, action buttons,
 * privacy notice, description, screenshots, comments). The constructor builds both columns, loads
 * the comments, then asks the server in the background whether the current user owns the resource.
 * On a 200 reply, or for an admin, it mounts edit overlays on the logo, description and slideshow
 * panels. Every edit sends the resource ID to the server, parses the reply as an integer, and
 * changes the model or view only when that integer is 200.
 */
package callera.sw.app.forge;

import com.jidesoft.list.QuickListFilterField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.actions.SAction;
import callera.sw.app.forge.feedback.ReportBugDialog;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.tasks.ForgePrivacyTask;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.FileUtil;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.DecoratedPanel;
import callera.sw.util.comp.DeferredImage;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.TextFieldDialog;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.Uploader;

@SuppressWarnings("serial")
public class SingleResourcePage extends ForgePage 
{	
    /**
     * Action keys that createLink's mouse handler compares with equals. createSidebar passes the
     * literals "site", "bug" and "edit_site", so those literals must keep matching these values.
     */
    private static final String FLAG = "flag";
    private static final String BUG = "bug";
    private static final String SITE = "site";
    private static final String SHARE = "share";
    
    private static final String EDIT_SITE = "edit_site";

	/**
	 * One shared language pack, used to look up every localized label and message by key.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Cell and renderer size handed to the item renderer in createList.
	 */
	private final int ITEM_WIDTH = 100;
	private final int ITEM_HEIGHT = 100;
	private final int PADDING = 0;
		
	//Data
	private OnlineResource model;
	
	//Comments
	private JPanel commentWrapper;

	//Actions
	protected SAction download;
	/**
	 * Created in the constructor before createMain runs, because createMain binds these actions to
	 * capsule buttons and registers this page as their listener.
	 */
	protected SAction play;
	protected SAction attach;
	protected SAction privacyAction;
	/**
	 * Privacy toggle. Its current label, not the model, decides which way the next click switches
	 * privacy.
	 */
	protected CapsuleButton privacy;
    
    //Rating
    private JLabel logoImage;
    /**
     * Written by the own-rating check in createSidebar: true when the server reports a rating
     * above zero for this user.
     */
    private boolean rated = false;
    
    //Privacy panel
    private DecoratedPanel privacyPanel;
    /**
     * Red notice shown while the resource is private. It starts hidden for public resources and
     * the privacy button toggles it.
     */
    private JLabel privacyTitle;
    
    /**
     * Receives an edit overlay when the owner check passes. After a successful save, desc gets the
     * new description wrapped as HTML.
     */
    private DescPanel descPanel;
    private JLabel desc;
    
    /**
     * Holds the screenshot slideshow. reloadSlideshow replaces its contents and its slideshow
     * field.
     */
    private SlideshowPanel sPanel;
    
    /**
     * Sidebar logo box. It receives an edit overlay when the owner check passes.
     */
    private Logo logo;
    		
	/**
	 * Order matters here. commentWrapper and the actions must exist before createMain, which
	 * places and binds them. createMain and createSidebar assign logo, descPanel and sPanel, which
	 * the owner-check worker touches, so that worker is started last.
	 */
	public SingleResourcePage(OnlineResource r)
	{
		// Only the resource type varies between pages. The remaining base-page arguments are
		// fixed.
		super(r.getType(), false, false, null, false, false, null);
		
		model = r;
		// Created empty here so createMain can put it into the comments box; refreshCommentPage
		// fills it afterwards.
		commentWrapper = new JPanel();
		commentWrapper.setBackground(Theme.BG_COLOR);
		commentWrapper.setLayout(new BorderLayout());
		
		download = createAction("menu.gameedit", "library.menu.download");
		play = createAction("menu.gameedit", "library.menu.playnow");
		attach = createAction("menu.gameedit", "library.menu.attach");
		privacyAction = createAction("menu.gameedit", "library.menu.privacy.on");

        // ResizingPanel tracks the viewport width, so both columns fit the scroller's width and
        // only the height scrolls.
        JPanel layout = new ResizingPanel();
        layout.setLayout(new BorderLayout());        
		layout.setBackground(new Color(0x5d5e5e));
		layout.add(createMain(), BorderLayout.CENTER);
		layout.add(createSidebar(), BorderLayout.WEST);		
		
		// Loads and renders the comments synchronously while the page is being built, after
		// createMain has placed commentWrapper.
		refreshCommentPage();
		
        // The assembled columns go into the scroller inherited from the base page. The viewport
        // uses the same grey as the bottom of the gradient.
        scroller.setViewportView(layout);
        scroller.getViewport().setBackground(new Color(0x5d5e5e));
        scroller.revalidate();
        revalidate();
		repaint();
        
        //Verify owner
        new CalleraWorker()
        {
			// Owner check. The reply is parsed as an integer, and 200 or an admin session mounts
			// all three overlays. The 0 or 1 result is never read, because done is empty.
			public Integer doInBackground()
			{
				try
		        {
					// The request carries only the resource ID; the server decides ownership from
					// the session the request is made with.
					Uploader u = Addresses.createForgeRequest(Addresses.CHECK_OWNER_URL);
					u.addField("resourceID", "" + model.getID());
					u.sendNow();
					
					String s = u.getResponse();
					
					try
					{
                        // Example: reply "200" mounts overlays on the logo, the description and
                        // the slideshow. A reply of "0" for a non-admin mounts nothing and still
                        // returns 0.
                        if(Integer.parseInt(s) == 200 || Session.instance().isAdmin())
						{
							logo.mountOverlay();
							descPanel.mountOverlay();
							sPanel.mountOverlay();
						}
						
						return 0;
					}
					
					catch(Exception e)
					{
						// A non-numeric reply ends here with 1 and mounts nothing.
						return 1;
					}
                }
                
		        catch(Exception e)
		        {
					Debug.error(e);
					return 1;
		        }
			}
			
			public void done()
			{
			}
        }.execute();
	}
	
	/**
	 * The resource this page was built for.
	 */
	public OnlineResource getResource()
	{
		return model;
	}
	
    /**
     * Viewport content that always fills the scroll pane's width and scrolls vertically in
     * 16-pixel steps for both units and blocks.
     */
    class ResizingPanel extends JPanel implements Scrollable
    {
        public Dimension getPreferredScrollableViewportSize()
        {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            return 16;
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            return 16;
        }

        /**
         * Returning true for width and false for height gives no horizontal scrollbar, while a
         * tall page scrolls vertically.
         */
        public boolean getScrollableTracksViewportWidth()
        {
            return true;
        }

        public boolean getScrollableTracksViewportHeight()
        {
            return false;
        }
        
        public void paintComponent(Graphics g)
        {
        	Graphics2D g2 = (Graphics2D) g;
        	
            // The gradient is painted after super.paintComponent so it covers the default
            // background. Child components paint on top of it afterwards.
            super.paintComponent(g);
            // The gradient fades from dark at the top to the viewport's grey at the bottom, so the
            // area below short content joins it without a seam.
            GradientPaint p = new GradientPaint(0, 0, new Color(0x303030), 0, getHeight(), new Color(0x5d5e5e));
            g2.setPaint(p);
            g2.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
        }
    }
	
	/**
	 * Description box. Once mountOverlay has run it draws an EditOverlay over its contents, and
	 * edit lets the user replace the description.
	 */
	class DescPanel extends DecoratedPanel implements EditOverlayable
	{
		/**
		 * Null until mountOverlay runs, so paintComponent draws no overlay for users who don't own
		 * the resource.
		 */
		EditOverlay e;
		
		public DescPanel(LayoutManager l)
		{
			super(l);
		}
		
		public void mountOverlay()
		{
			e = new EditOverlay(this);
			repaint();
		}
		
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            
            if(e != null)
            {
            	// Painted after the panel's own contents so the overlay sits on top.
            	e.paint((Graphics2D) g);
            }
        }
        
        /**
         * Opens a text dialog prefilled with the current description. A null result means the user
         * cancelled and nothing is sent. Otherwise a task-manager worker posts the text, and the
         * model and label change only on a 200 reply; any other reply or exception shows the error
         * dialog. done always hides the progress indicator.
         */
        public void edit()
        {
        	String result = new TextFieldDialog(SW.get(), model.getDescription(), "Edit Description...").getString();
			if(result != null)
			{				
				SW.get().getApp().getTaskManager().run
				(
					new CalleraWorker()
			        {
						public Integer doInBackground()
						{
							// doInBackground runs off the event thread, so the progress display
							// and message are posted back to it.
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									SW.get().getApp().getTaskManager().showProgress();
									setMessage("");
								}
							});
							
							try
					        {
								// The path suffix selects which property is edited. The same base
								// URL also serves url/, setlogo/, removeslideshow/, addSlideshow
								// and editSlideshow.
								Uploader u = Addresses.createForgeRequest(Addresses.EDIT_RESOURCE_URL + "description/");
								u.addField("resourceID", "" + model.getID());
								u.addField("text", result);
								u.sendNow();
								
								String s = u.getResponse();
								
								try
								{
									// parseInt throws on a non-numeric reply. The catch below logs
									// it, and control falls through to the error dialog.
									if(Integer.parseInt(s) == 200)
									{
										model.setDescription(result);										
										desc.setText(HTML.wrap(result));
										return 0;
									}
								}
								
								catch(Exception e)
								{
									Debug.error(e);
								}
							}
							
					        catch(Exception e)
					        {
								Debug.error(e);
					        }
							
							// Reached on every non-200 reply or exception, because the success
							// branch is the only early return.
							new MessageDialog("Error", "Could not save your description.", "Could not connect to CalleraForge. Try again.");
							
							return 1;
			            }
						
						public void done()
						{
							// Runs whether or not the save succeeded, so the progress indicator is
							// always cleared.
							SW.get().getApp().getTaskManager().hideProgress();
						}
					}
				);
			}
		}
	}
	
	/**
	 * Screenshot box. Once mountOverlay has run it draws an EditOverlay3 offering add, edit and
	 * remove. Edit and remove are allowed only while the slideshow shows at least one image.
	 */
	class SlideshowPanel extends DecoratedPanel implements EditOverlayable3
	{
		EditOverlay3 e;
		/**
		 * Set by reloadSlideshow's update runnable on the event thread. canEdit, canRemove, remove
		 * and edit(false) read its image count or current image ID.
		 */
		SimpleSlideshow slideshow;
		
		public SlideshowPanel(LayoutManager l)
		{
			super(l);
		}
		
		public void mountOverlay()
		{
			e = new EditOverlay3(this);
			repaint();
		}
		
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            
            if(e != null)
            {
            	e.paint((Graphics2D) g);
            }
        }
        
        /**
         * With zero images there is no current image to replace or delete, so both checks return
         * false.
         */
        public boolean canEdit()
        {
        	return slideshow.getNumImages() > 0;
        }
        
        public boolean canRemove()
        {
        	return slideshow.getNumImages() > 0;
        }

        /**
         * Adding reuses the upload path with createNew true, which targets addSlideshow and sends
         * no imageID.
         */
        public void add()
        {
        	edit(true);
        }
        
        /**
         * Sends the ID of the image currently showing to removeslideshow/. On a 200 reply it
         * reloads the whole screenshot list from the server instead of editing the local
         * slideshow.
         */
        public void remove()
        {
        	SW.get().getApp().getTaskManager().run
			(
				new CalleraWorker()
		        {
					public Integer doInBackground()
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								SW.get().getApp().getTaskManager().showProgress();
								setMessage("");
							}
						});
						
						try
				        {
							Uploader u = Addresses.createForgeRequest(Addresses.EDIT_RESOURCE_URL + "removeslideshow/");
							u.addField("resourceID", "" + model.getID());
							// The image ID is read on the worker thread at send time, so it names
							// whichever image is showing at that moment.
							u.addField("imageID", "" + slideshow.getImageID());
							u.sendNow();
							
							String s = u.getResponse();
							
							try
							{
								if(Integer.parseInt(s) == 200)
								{
									SW.get().getApp().getTaskManager().hideProgress();																		
									// reloadSlideshow queries the server on this worker thread and
									// posts only the panel rebuild to the event thread.
									reloadSlideshow();
									return 0;
								}
							}
							
							catch(Exception e)
							{
								Debug.error(e);
							}
						}
						
				        catch(Exception e)
				        {
							Debug.error(e);
				        }
						
						new MessageDialog("Error", "Could not remove screenshot.", "Could not connect to CalleraForge. Try again.");
						
						return 1;
		            }
					
					public void done()
					{
						SW.get().getApp().getTaskManager().hideProgress();
					}
				}
			);
        }
        
        public void edit()
        {
        	edit(false);
        }
        
        /**
         * Picks a file with the native FileDialog on macOS and Windows and with a JFileChooser
         * elsewhere. A cancelled dialog leaves file null and nothing is sent. The file bytes are
         * uploaded as "<resourceID>.png" with type image/png, whatever the real format. Example:
         * resource 42 with createNew true posts "42.png" to addSlideshow without an imageID; with
         * false it posts to editSlideshow with the current imageID.
         */
        public void edit(boolean createNew)
        {
        	File file = null;
    		
    		if(Util.isMacOSX() || Util.isWindows())
    		{
    			FileDialog fc = new FileDialog(SW.get(), "Choose an Image...");
    			fc.setPreferredSize(new Dimension(800, 600));
    			// show() blocks until the dialog closes, so getFile afterwards returns the user's
    			// choice or null.
    			fc.show();
    			
    			if(fc.getFile() != null)
    			{
    				file = new File(fc.getDirectory(), fc.getFile());
    			}
    		}
    		
    		else
    		{	
    			JFileChooser fc = new JFileChooser();
    			int returnVal = fc.showDialog(SW.get(), "Choose an Image...");
    			
    			if (returnVal == JFileChooser.APPROVE_OPTION) 
    			{
    				file = fc.getSelectedFile();
    	        }
    		}
            	
    		if(file != null)
    		{
    			try
        		{
	            	// Copied into a final local so the anonymous worker can capture it.
	            	final File f = file;
	            	
	            	SW.get().getApp().getTaskManager().run(new CalleraWorker()
	    			{
						public Integer doInBackground()
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									SW.get().getApp().getTaskManager().showProgress();
									setMessage(lang.get("msg.sharing"));
								}
							});
							
							try
							{
								String suffix = "";
								
								if(createNew)
								{
									suffix = "addSlideshow";
								}	
								
								else
								{
									suffix = "editSlideshow";
								}
								
								Uploader u = Addresses.createForgeRequest(Addresses.EDIT_RESOURCE_URL + suffix);
								u.addField("resourceID", "" + model.getID());
								
								if(!createNew)
								{
									u.addField("imageID", "" + slideshow.getImageID());
								}
								
								// The file is read inside the worker. A read failure lands in the
								// catch below and shows the upload error dialog, not the
								// not-an-image dialog.
								u.addFile("slideshow", model.getID() + ".png", "image/png", FileUtil.readFully(new FileInputStream(f)));
								u.sendNow();
								
								String s = u.getResponse();
								
								try
								{
									if(Integer.parseInt(s) == 200)
									{
										SW.get().getApp().getTaskManager().hideProgress();																			
										reloadSlideshow();
										return 0;
									}
								}
								
								catch(Exception e)
								{
									Debug.error(e);
								}
							}
							
							catch(Exception e)
							{
								Debug.error(e);
							}
							
							new MessageDialog("Error", "Could not upload screenshot.", "Could not connect to CalleraForge. Try again.");
							
							return 1;
						}
						
						public void done()
						{
							SW.get().getApp().getTaskManager().hideProgress();
						}
					});
            	}
            	
            	catch(Exception e)
            	{
        			// Only exceptions raised while scheduling the worker reach this dialog;
        			// nothing on this path decodes the image.
        			new MessageDialog("Error", String.format("%s is not an image.", file.getName()), "Only PNG, GIF and JPG images are allowed.");
            	}
    		}
        }
	}

	/**
	 * Builds the main column from top to bottom: author and title with action buttons, privacy
	 * notice, an optional open-a-game notice, description, screenshots (left out for sounds) and
	 * comments. It assigns privacy, privacyPanel, descPanel, desc and sPanel, which later
	 * callbacks rely on.
	 */
	private JPanel createMain()
	{
		JLabel jl;

		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.setOpaque(false);
		
		JPanel topPart = new JPanel();
		// The width of 1 is nominal so the vertical BoxLayout can stretch the row. The 80 fixes
		// its height.
		topPart.setPreferredSize(new Dimension(1, 80));
		topPart.setLayout(new BoxLayout(topPart, BoxLayout.X_AXIS));
		topPart.setOpaque(false);
		
		jl = new JLabel(model.getAuthorName(), SwingConstants.LEFT);
		jl.setForeground(Theme.TEXT_COLOR);
		jl.setFont(Fonts.getNevisFont().deriveFont(12f));
		
		JLabel jl2 = new JLabel(model.getName(), SwingConstants.LEFT);
		jl2.setForeground(Theme.TEXT_COLOR);
		jl2.setFont(Fonts.getNevisFont().deriveFont(24f));

		JPanel authorTitle = new JPanel();
		authorTitle.setOpaque(false);
		authorTitle.setLayout(new BoxLayout(authorTitle, BoxLayout.Y_AXIS));
		authorTitle.setAlignmentY(TOP_ALIGNMENT);
		authorTitle.add(jl);
		authorTitle.add(jl2);
		
		topPart.add(authorTitle);
		topPart.add(Box.createHorizontalGlue());
		
		JPanel topRight = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		CapsuleButton b = new CapsuleButton();
		topRight.setAlignmentY(TOP_ALIGNMENT);
		b.makeBig();
		b.setAction(download);
		download.addListener(this);
		topRight.setAlignmentX(1.0f);
		topRight.setOpaque(false);
		
		// Download is hidden only when no game is open and the resource needs one. In that case
		// the red open-a-game notice further down is shown instead.
		if(!(G.noGameOpened() && model.isGameSpecificResource()))
		{
			topRight.add(b);
			topRight.add(Box.createHorizontalStrut(10));
		}

			// The local b is reused for the play and attach buttons. Each new button keeps its own
			// action.
			b = new CapsuleButton();
			topRight.setAlignmentY(TOP_ALIGNMENT);
			b.makeBig();
			b.setAction(play);
			play.addListener(this);
			
			// Play is offered only when the resource has an SWF.
			if(model.hasSWF())
			{
				topRight.add(b);
			}
						
			b = new CapsuleButton();
			topRight.setAlignmentY(TOP_ALIGNMENT);
			b.makeBig();
			b.setAction(attach);
			attach.addListener(this);
			
			privacy = new CapsuleButton();
			privacy.makeBig();
			privacy.setAction(privacyAction);
			// The label starts as the "turn on" text for public resources and the "turn off" text
			// for private ones.
			privacy.setText(!model.isPrivate() ? lang.get("library.menu.privacy.on") : lang.get("library.menu.privacy.off"));
			privacy.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{						
					OnlineResource r = model;
					
					// The direction comes from comparing the label with the localized "on" text.
					// The model flag, the label and the notice visibility all flip at once.
					// ForgePrivacyTask then sends the change, so the page updates before any reply
					// arrives.
					if(privacy.getText().equals(lang.get("library.menu.privacy.on")))
					{
						r.setPrivate(true);
						privacy.setText(lang.get("library.menu.privacy.off"));
						privacyPanel.setVisible(true);								
			
						ForgePrivacyTask task = new ForgePrivacyTask(r, true);
						task.execute();
					}
					
					else
					{
						r.setPrivate(false);
						privacy.setText(lang.get("library.menu.privacy.on"));
						privacyPanel.setVisible(false);
			
						ForgePrivacyTask task = new ForgePrivacyTask(r, false);
						task.execute();
					}
			
					repaint();
				}
			});

			// Attach is shown only with a game open, for types other than game and kit, and to
			// users allowed to edit this author's resources.
			if
			(
				G.getGame() != null
				&&
				!model.getType().equals("game")
				&&
				!model.getType().equals("kit")
				&&
				Session.instance().canEditResource(model.getAuthorName())
			)
			{
				topRight.add(Box.createHorizontalStrut(10));
				topRight.add(b);
				topRight.add(Box.createHorizontalStrut(10));
			}
			
			// The privacy button is shown only to users allowed to edit this author's resources.
			if(Session.instance().canEditResource(model.getAuthorName()))
			{
				topRight.add(privacy);
			}

		topPart.add(topRight);

		p.add(topPart);

			// Always created, so the privacy listener can toggle it. It starts hidden unless the
			// resource is private.
			privacyPanel = new DecoratedPanel(new BorderLayout());
			privacyPanel.setBackground(new Color(0x9d4e54));
			privacyPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

			if(!model.isPrivate())
			{
				privacyPanel.setVisible(false);
			}

			privacyTitle = new JLabel(lang.get("forge.spec.privnotice"));
			privacyTitle.setForeground(Theme.TEXT_COLOR);
			privacyTitle.setFont(Fonts.getNormalFont().deriveFont(12f));
			privacyTitle.setVerticalTextPosition(SwingConstants.TOP);
			privacyPanel.add(privacyTitle, BorderLayout.CENTER);

		p.add(privacyPanel);
		p.add(Box.createVerticalStrut(15));

		if(G.noGameOpened() && model.isGameSpecificResource())
		{
			DecoratedPanel offlinePanel = new DecoratedPanel(new BorderLayout());
			offlinePanel.setBackground(new Color(0x9d4e54));
			offlinePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

			JLabel offlineTitle = new JLabel("Open a game to download this resource.");
			offlineTitle.setForeground(Theme.TEXT_COLOR);
			offlineTitle.setFont(Fonts.getNormalFont().deriveFont(12f));
			offlineTitle.setVerticalTextPosition(SwingConstants.TOP);
			offlinePanel.add(offlineTitle, BorderLayout.CENTER);

			p.add(offlinePanel);
			p.add(Box.createVerticalStrut(15));
		}

		descPanel = new DescPanel(new BorderLayout());
		descPanel.setBackground(Theme.BG_COLOR);
		descPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JLabel desct = new JLabel(lang.get("forge.spec.desc"));
		desct.setForeground(Theme.TEXT_COLOR);
		desct.setFont(Fonts.getNevisFont().deriveFont(18f));
		desct.setVerticalTextPosition(SwingConstants.TOP);
		desct.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));

		// HTML.wrap lets the JLabel render the description as HTML.
		desc = new JLabel(HTML.wrap(model.getDescription()));
		desc.setForeground(Theme.TEXT_COLOR);
		desc.setVerticalTextPosition(SwingConstants.TOP);

		JPanel descWrapper = new JPanel();
		descWrapper.setOpaque(false);
		descWrapper.setLayout(new BoxLayout(descWrapper, BoxLayout.Y_AXIS));
		descWrapper.add(desct);
		descWrapper.add(desc);
		descWrapper.add(Box.createVerticalGlue());

		descPanel.add(descWrapper, BorderLayout.NORTH);

		p.add(descPanel);
		p.add(Box.createVerticalStrut(15));

		// Built and filled even for sound resources so sPanel and its slideshow always exist for
		// the overlay. It is added to the column only for other types.
		sPanel = new SlideshowPanel(new FlowLayout());
		sPanel.setBackground(Theme.BG_COLOR);
		sPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
		// Fetches the screenshot list synchronously here. Called on the event thread, the rebuild
		// runs immediately.
		reloadSlideshow();
		
		if(!model.getType().equalsIgnoreCase("sound"))
		{
			p.add(sPanel);
			p.add(Box.createVerticalStrut(15));
		}

		DecoratedPanel cPanel = new DecoratedPanel(new BorderLayout());
		cPanel.setBackground(Theme.BG_COLOR);
		cPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JLabel cTitle = new JLabel(lang.get("forge.spec.comments"));
		cTitle.setForeground(Theme.TEXT_COLOR);
		cTitle.setFont(Fonts.getNevisFont().deriveFont(18f));
		cTitle.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));

		cPanel.add(cTitle, BorderLayout.NORTH);
		cPanel.add(commentWrapper, BorderLayout.CENTER);

		p.add(cPanel);
		p.add(Box.createVerticalStrut(15));
		p.add(Box.createVerticalGlue());
		p.add(new JLabel());

		return p;
	}

	/**
	 * Asks the server for the screenshot list as XML and keeps each item element whose screenshot
	 * URL exists, keyed by imageID. It then rebuilds the slideshow on the event thread. A failed
	 * request or unparsable reply leaves the map empty or partly filled, and the slideshow is
	 * built from whatever was collected.
	 */
	private void reloadSlideshow()
	{
		// Final so the update runnable can read it. The TreeMap orders screenshots by ascending
		// image ID, for example IDs 7, 3, 5 come out as 3, 5, 7.
		final Map<Integer, String> map = new TreeMap<Integer, String>();
		
		try
		{
			Uploader u = new Uploader(new URL(Addresses.VIEW_SCREENSHOTS_URL));
			u.addField("resourceID", "" + model.getID());
			u.sendNow();
			
			String s = u.getResponse();
			
			try
			{
				Element root = IO.readXMLFromString(s);
				NodeList itemList = root.getChildNodes();
				
				for(int i = 0; i < itemList.getLength(); i++)
				{
					if(itemList.item(i) instanceof Element)
					{
						Element e = (Element) itemList.item(i);
						
						if(e.getTagName().equals("item"))
						{
							// A non-numeric imageID throws here and stops the loop. Items already
							// added stay in the map.
							int imageID = Integer.parseInt(e.getAttribute("imageID"));						
							String caption = e.getAttribute("caption");
							
							// Each listed item costs one existence check. Items whose screenshot
							// URL does not exist are left out.
							if(Util.exists(Addresses.getForgeScreenshotURL(model.getID(), imageID)))
							{
								map.put(imageID, Addresses.getForgeScreenshotURL(model.getID(), imageID));
							}
						}
					}
				}
			}
			
			catch(Exception e)
			{	
				// The raw reply is logged before the exception so the unparsable text can be seen.
				Debug.log(s);
				Debug.error(e);
			}
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		Runnable update = new Runnable()
		{
			public void run()
			{
				sPanel.removeAll();
				
				// The second constructor argument is false only for font resources.
				SimpleSlideshow ss = new SimpleSlideshow(map, !model.getType().equalsIgnoreCase("font"));
				sPanel.slideshow = ss;
				ss.setPreferredSize(new Dimension(500, 300));
				
				// With no images the slideshow box shrinks from 300 to 100 pixels tall.
				if(map.size() == 0)
				{
					ss.setPreferredSize(new Dimension(500, 100));
				}
				
				sPanel.add(ss);

				sPanel.revalidate();
				sPanel.repaint();
			}
		};
		
		// Runs immediately when called on the event thread, as during construction, and is posted
		// when called from the slideshow workers. Either way the panel is changed only on the
		// event thread.
		if(SwingUtilities.isEventDispatchThread())
		{
			update.run();
		}
		
		else
		{
			SwingUtilities.invokeLater(update);
		}
	}
    
    /**
     * Builds an icon label that acts like a link. The action key captured at creation decides what
     * a press does. Hovering animates the text to orange over 100 ms, and leaving animates it back
     * to the light blue it started with.
     */
    private JLabel createLink(String text, String icon, final String action)
    {
		final JLabel l = new JLabel(text);
        l.setFont(Fonts.getNormalFont());
        l.setForeground(new Color(220, 240, 255));
        l.setIconTextGap(7);
        l.setIcon(Loader.loadIcon(icon));
        l.setAlignmentX(LEFT_ALIGNMENT);
        l.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
            	Debug.log(action);
            	
                if(action.equals(SHARE))
                {   
                }
                
                else if(action.equals(SITE))
                {
            		// Opens the resource's URL in the application's web page view.
            		SW.get().getApp().showWebpage(model.getURL());
                }
                
                else if(action.equals(FLAG))
                {  
                }
                
                else if(action.equals(BUG))
                {
                    // Opens the bug report dialog for this resource.
                    new ReportBugDialog(SW.get(), model);
                }
                
                else if(action.equals(EDIT_SITE))
                {
                	editURL();
                }
                
                // Color and cursor are reset at once, without animation, after the press has been
                // handled.
                l.setForeground(new Color(220, 240, 255));
                l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            
            public void mouseEntered(MouseEvent e)
            {
            	// PropertySetter drives the label's foreground property. Acceleration 0.1 and
            	// deceleration 0.7 are fractions of the 100 ms duration.
            	Animator animator = new Animator(100);
            	animator.addTarget( new PropertySetter( l, "foreground", new Color[] { Color.orange } ) );
            	animator.setAcceleration(0.1f);
            	animator.setDeceleration(0.7f);
            	animator.start();
            	
                l.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
            
            public void mouseExited(MouseEvent e)
            {
            	Animator animator = new Animator(100);
            	animator.addTarget( new PropertySetter( l, "foreground", new Color[] { new Color(220, 240, 255) } ) );
            	animator.setAcceleration(0.1f);
            	animator.setDeceleration(0.7f);
            	animator.start();
            	
                l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }            
        });
        
        return l;
    }
    
    /**
     * Follows the same flow as the description edit: a dialog prefilled with the current URL, null
     * cancels, a worker posts to url/, and only a 200 reply updates the model. The sidebar site
     * link is built once in createSidebar, so adding or clearing the URL does not add or remove
     * that link on this page.
     */
    public void editURL()
	{
    	final String result = new TextFieldDialog(SW.get(), model.getURL(), "Edit Documentation URL...").getString();
		if(result != null)
		{	
			SW.get().getApp().getTaskManager().run
			(
				new CalleraWorker()
		        {
					public Integer doInBackground()
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								SW.get().getApp().getTaskManager().showProgress();
								setMessage("");
							}
						});
						
						try
				        {
							Uploader u = Addresses.createForgeRequest(Addresses.EDIT_RESOURCE_URL + "url/");
							u.addField("resourceID", "" + model.getID());
							u.addField("url", result);
							u.sendNow();
							
							String s = u.getResponse();
							
							try
							{
								if(Integer.parseInt(s) == 200)
								{
									model.setURL(result);
									return 0;
								}
							}
							
							catch(Exception e)
							{								
								Debug.error(e);
							}
						}
						
				        catch(Exception e)
				        {
							Debug.error(e);
				        }
						
						new MessageDialog("Error", "Could not save your URL.", "Could not connect to CalleraForge. Try again.");
						
						return 1;
		            }
					
					public void done()
					{
						SW.get().getApp().getTaskManager().hideProgress();
					}
				}
			);
		}
	}
    
    /**
     * Sidebar logo box. Once mountOverlay has run it draws an EditOverlay, and edit uploads a new
     * logo.
     */
    class Logo extends JPanel implements EditOverlayable
    {
		EditOverlay e;
		
		public Logo(LayoutManager l)
		{
			super(l);
		}
		
		public void mountOverlay()
		{
			e = new EditOverlay(this);
			repaint();
		}
		
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            
            if(e != null)
            {
            	e.paint((Graphics2D) g);
            }
        }
        
        /**
         * Picks a file the same way as the slideshow editor, but decodes it first and uploads it
         * only if it is at most 120 wide and 90 tall. Example: 120×90 is uploaded, while 121×90 or
         * 120×91 gets the too-big dialog. The upload goes to setlogo/ as "<resourceID>.png". On a
         * 200 reply the decoded image replaces the sidebar icon.
         */
        public void edit()
        {
        	File file = null;
    		
    		if(Util.isMacOSX() || Util.isWindows())
    		{
    			FileDialog fc = new FileDialog(SW.get(), "Choose an Image... (up to 120 x 90)");
    			fc.setPreferredSize(new Dimension(800, 600));
    			fc.show();
    			
    			if(fc.getFile() != null)
    			{
    				file = new File(fc.getDirectory(), fc.getFile());
    			}
    		}
    		
    		else
    		{	
    			JFileChooser fc = new JFileChooser();
    			int returnVal = fc.showDialog(SW.get(), "Choose an Image... (up to 120 x 90)");
    			
    			if (returnVal == JFileChooser.APPROVE_OPTION) 
    			{
    				file = fc.getSelectedFile();
    	        }
    		}
            	
    		if(file != null)
    		{
    			try
        		{
	            	final File f = file;
	            	// If decoding fails, the exception goes to the outer catch, which reports the
	            	// file as not an image.
	            	Image img = FileUtil.readImage(f);
	            	
	            	int width = img.getWidth(null);
	            	int height = img.getHeight(null);
	            	
	            	if(width <= 120 && height <= 90)
	            	{
		            	SW.get().getApp().getTaskManager().run(new CalleraWorker()
		    			{
							public Integer doInBackground()
							{
								SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										SW.get().getApp().getTaskManager().showProgress();
										setMessage(lang.get("msg.sharing"));
									}
								});
								
								try
								{
									Uploader u = Addresses.createForgeRequest(Addresses.EDIT_RESOURCE_URL + "setlogo/");
									u.addField("resourceID", "" + model.getID());
									u.addFile("logo", model.getID() + ".png", "image/png", FileUtil.readFully(new FileInputStream(f)));
									u.sendNow();
									
									String s = u.getResponse();
									Debug.log(s);
									
									try
									{
										if(Integer.parseInt(s) == 200)
										{
											// The decoded image is shown as chosen, without
											// scaling to the 240×160 box.
											logoImage.setIcon(new ImageIcon(img));
											return 0;
										}
									}
									
									catch(Exception e)
									{
										Debug.error(e);
									}
								}
								
								catch(Exception e)
								{
									Debug.error(e);
								}
								
								new MessageDialog("Error", "Could not upload logo.", "Could not connect to CalleraForge. Try again.");
								
								return 1;
							}
							
							public void done()
							{
								SW.get().getApp().getTaskManager().hideProgress();
							}
						});
	            	}
	            	
	            	else
	            	{
	        			new MessageDialog("Error", "Image is too big.", "Logos must be 120 x 90 or smaller.");
	        			// Returns without scheduling anything, so no progress is shown for a
	        			// rejected size.
	        			return;
	            	}
            	}
            	
            	catch(Exception e)
            	{
        			new MessageDialog("Error", String.format("%s is not an image.", file.getName()), "Only PNG, GIF and JPG images are allowed.");
        			return;
            	}
    		}
        }
	}
    
    /**
     * Builds the left column at a fixed width of 240: the logo, links, a statistics box (average
     * rating, the user's own rating, downloads) and a details table. It assigns logo and logoImage
     * and starts a background check of the user's own rating.
     */
    private JPanel createSidebar()
	{
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.setOpaque(false);
		p.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		// BorderLayout.WEST uses the preferred width, so 240 fixes the column width; the height of
		// 1 is nominal.
		p.setPreferredSize(new Dimension(240, 1));
			
			logo = new Logo(new BorderLayout());
			logo.setBackground(Theme.BG_COLOR);
			logo.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR));
			
			// The spinner stays until DeferredImage has loaded the thumbnail into this label at
			// 240×160.
			logoImage = new JLabel(Loader.loadIcon("res/global/forge-spinner.gif"));
			logo.add(logoImage);
			
			// A missing thumbnail shows the placeholder icon instead of the spinner.
			if(Util.exists(Addresses.getForgeThumbnailURL(model.getID())))
			{
				new DeferredImage(Addresses.getForgeThumbnailURL(model.getID()), logoImage, 240, 160);
			}
			
			else
			{
				logoImage.setIcon(Loader.loadIcon("res/common/none.png"));
			}
			
			Dimension d = new Dimension(240, 160);
			logo.setMinimumSize(d);
			logo.setPreferredSize(d);
			logo.setMaximumSize(d);
			logo.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		p.add(logo);

		p.add(Box.createVerticalStrut(15));
		
			// The site link appears only for a non-empty URL. The edit link below appears only for
			// users allowed to edit this author's resources.
			if(model.getURL().length() > 0)
			{
				p.add(createLink(lang.get("forge.spec.site"), "res/forge/website.png", "site"));
				p.add(Box.createVerticalStrut(5));
			}
			
			p.add(createLink(lang.get("forge.spec.bug"), "res/forge/bug.png", "bug"));
			p.add(Box.createVerticalStrut(5));
			
			if(Session.instance().canEditResource(model.getAuthorName()))
			{
				p.add(createLink(lang.get("forge.spec.site.edit"), "res/common/edit.png", "edit_site"));
				p.add(Box.createVerticalStrut(5));
			}
			
		p.add(Box.createVerticalStrut(15));
			
		DecoratedPanel stats = new DecoratedPanel(new BorderLayout());
		stats.setBackground(Theme.LIGHT_BG_COLOR);
		stats.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
		// The statistics box is 130 pixels tall on macOS and 145 elsewhere, and has a fixed 240
		// width.
		if(Util.isMacOSX())
		{
			d = new Dimension(240, 130);
		}
		
		else
		{
			d = new Dimension(240, 145);
		}
		
		stats.setMinimumSize(d);
		stats.setPreferredSize(d);
		stats.setMaximumSize(d);
		
		// The type is upper-cased with Locale.US so that, for example, "sound" maps to SOUND under
		// any default locale. valueOf throws for a type with no matching constant.
		String t = HomePageListModel.phrases.get(HomePageListModel.Type.valueOf(model.getType().toUpperCase(Locale.US)));

		// The average is shown with one decimal, for example 3.46 becomes "3.5".
		JLabel ratingTitle1 = new JLabel(lang.get("forge.spec.average") + ": " + String.format("%.1f%n", model.getRating()));
		ratingTitle1.setForeground(Theme.TEXT_COLOR);
		ratingTitle1.setFont(Fonts.getNevisFont().deriveFont(16f));
		
		JLabel ratingTitle2 = new JLabel("(" + model.getReviewCount() + " " + lang.get("forge.spec.ratings") + ")");
		ratingTitle2.setForeground(Theme.TEXT_COLOR);
		ratingTitle2.setFont(Fonts.getNevisFont().deriveFont(12f));

		JPanel ratingSection = new JPanel();
		ratingSection.setOpaque(false);
		ratingSection.setLayout(new BoxLayout(ratingSection, BoxLayout.Y_AXIS));
		ratingSection.add(ratingTitle1);
		ratingSection.add(ratingTitle2);
		ratingSection.add(Box.createVerticalStrut(10));
		
		JLabel myratingTitle = new JLabel(lang.get("forge.spec.myrating") + ": ");
		myratingTitle.setForeground(Theme.TEXT_COLOR);
		myratingTitle.setFont(Fonts.getNevisFont().deriveFont(14f));
		
		JPanel myRatingWrapper = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		myRatingWrapper.setOpaque(false);
		
		// Starts at zero stars until the own-rating worker resets it.
		final StarPicker stars = new StarPicker(model, 0);
		
			new CalleraWorker()
        	{
				// Sends check=true to the own-rating endpoint. The integer reply is this user's
				// rating: a value above zero shows that many stars and locks the picker, and 0
				// leaves it open for rating. A non-numeric reply clears rated and returns 1.
				public Integer doInBackground()
				{
					try
			        {
						Uploader u = Addresses.createForgeRequest(Addresses.RATE_OWN_URL);
						u.addField("resourceID", "" + model.getID());
						u.addField("check", "true");
						u.sendNow();
						
						String s = u.getResponse();
						Debug.log("Your Rating: " + s);
						
						try
						{
							int i = Integer.parseInt(s);
							rated = i > 0;
							stars.reset(i);
							
							if(rated)
							{
								stars.lock();
							}
							
							return 0;
						}
						
						catch(Exception e)
						{
							rated = false;
							return 1;
						}
	                }
	                
			        catch(Exception e)
			        {
						Debug.error(e);
						return 1;
			        }
				}
				
				public void done()
				{
				}
			}.execute();
		
		myRatingWrapper.add(myratingTitle);
		myRatingWrapper.add(Box.createHorizontalStrut(4));
		myRatingWrapper.add(stars);
		
		JLabel downloadsTitle1 = new JLabel("" + model.getDownloadCount() + " ");
		downloadsTitle1.setForeground(Theme.TEXT_COLOR);
		downloadsTitle1.setFont(Fonts.getNevisFont().deriveFont(18f));
		
		JLabel downloadsTitle2 = new JLabel(lang.get("forge.spec.downloads"));
		downloadsTitle2.setForeground(Theme.TEXT_COLOR);
		downloadsTitle2.setFont(Fonts.getNevisFont().deriveFont(14f));
		
		JPanel downloadsSection = new JPanel();
		downloadsSection.setOpaque(false);
		downloadsSection.setLayout(new BoxLayout(downloadsSection, BoxLayout.X_AXIS));
		downloadsSection.add(downloadsTitle1);
		downloadsSection.add(downloadsTitle2);
		
		stats.add(ratingSection, BorderLayout.NORTH);
		stats.add(myRatingWrapper, BorderLayout.CENTER);
		stats.add(downloadsSection, BorderLayout.SOUTH);
		stats.setAlignmentX(Component.LEFT_ALIGNMENT);

		p.add(stats);

		p.add(Box.createVerticalStrut(15));
		
		DecoratedPanel detailWrapper = new DecoratedPanel(new BorderLayout());
		detailWrapper.setBackground(Theme.LIGHT_BG_COLOR);
		detailWrapper.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
		// The details box is fixed at 240×130 on every platform.
		d = new Dimension(240, 130);
		
		detailWrapper.setMinimumSize(d);
		detailWrapper.setPreferredSize(d);
		detailWrapper.setMaximumSize(d);
		
			// An HTML table of license, category phrase, version and publish date. The version
			// shown is one more than the stored value, so a stored 0 displays as 1.
			JLabel details = new JLabel
			(
				HTML.wrap
				(
					new StringBuilder()

					.append("<table>")
					.append("<tr><td align=right><b>")
					.append(lang.get("forge.spec.license"))
					.append(":</b></td><td> ")
					.append(model.getLicense())
					.append("</td></tr>")

					.append("<tr><td align=right><b>")
					.append(lang.get("forge.spec.category"))
					.append(":</b></td><td> ")
					.append(t)
					.append("</td></tr>")

					.append("<tr><td align=right><b>")
					.append(lang.get("forge.spec.version"))
					.append(":</b></td><td> ")
					.append(model.getVersion() + 1)
					.append("</td></tr>")
					
					.append("<tr><td align=right><b>")
					.append(lang.get("forge.spec.published"))
					.append(":</b></td><td> ")
					.append(Util.convertTimestampToFriendlyDate(Util.convertDateToTimestamp(model.getDate())))
					.append("</td></tr>")
					
					.append("</table>")
					
					.toString()
				)
			);
			details.setForeground(Theme.TEXT_COLOR);
			
		detailWrapper.add(details, BorderLayout.CENTER);
		
		detailWrapper.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		p.add(detailWrapper);

		p.add(Box.createVerticalStrut(15));
		p.add(Box.createVerticalGlue());

		return p;
	}
	
	/**
	 * Rebuilds the whole comment area. It adds one box per comment (author, friendly date, text)
	 * and then the add-comment form. After a 200 reply to a submission the field is cleared, the
	 * comments are reloaded, the local comment count goes up by one, and somethingSelected is
	 * called; any other reply re-enables the button.
	 */
	public void refreshComments(ArrayList<Comment> comments)
	{
		commentWrapper.removeAll();
		
		JPanel inner = new JPanel();
		inner.setLayout(new BoxLayout(inner, BoxLayout.Y_AXIS));
		inner.setBackground(Theme.BG_COLOR);
		
		for (Comment c : comments)
		{
			JPanel wrapper = new DecoratedPanel();
			wrapper.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			wrapper.setBackground(Theme.LIGHT_BG_COLOR);
			wrapper.setLayout(new BorderLayout());
			
			// Author and text are escaped before being placed in HTML, so "a<b" is shown literally
			// rather than parsed as a tag.
			String text = "<font color=white><b>" + escapeHTML(c.getAuthorName()) + "</b> - " + Util.convertTimestampToFriendlyDate(Util.convertDateToTimestamp(c.getDate())) + "<br><br>" + escapeHTML(c.getText()) + "</font>";
			text = HTML.wrap(text);

			JLabel label = new JLabel(text);
			
			wrapper.add(label, BorderLayout.CENTER);
			wrapper.setAlignmentX(LEFT_ALIGNMENT);
						
			inner.add(wrapper);
			// Each comment box is capped at 600 pixels wide and may grow to any height.
			wrapper.setMaximumSize(new Dimension(600, Integer.MAX_VALUE));
			inner.add(Box.createVerticalStrut(15));
		}

		inner.add(Box.createVerticalStrut(20));

		JLabel commentLabel = new JLabel();
		commentLabel.setForeground(Theme.TEXT_COLOR);
		commentLabel.setFont(Fonts.getNevisFont().deriveFont(14f));
		commentLabel.setText(lang.get("share.comment.desc"));
		
		final GroupButton submitButton = new GroupButton(0);
		submitButton.disableEtching();
		submitButton.setText(lang.get("share.comment.add"));
		submitButton.setTargetHeight(23);
		
		final JTextArea commentField = new JTextArea(5, 5);
		commentField.setMaximumSize(new Dimension(600, 100));
		commentField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		commentField.setLineWrap(true);
		commentField.setWrapStyleWord(true);
		
		JScrollPane scroll = UI.createScrollPane(commentField);
		scroll.setMinimumSize(new Dimension(100, 100));
		
		// Insert and remove events re-check the length, so the button is enabled only while the
		// field has text. changedUpdate reports attribute changes, which never change the length.
		commentField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				submitButton.setEnabled(commentField.getDocument().getLength() > 0);
			}

			public void removeUpdate(DocumentEvent e)
			{
				submitButton.setEnabled(commentField.getDocument().getLength() > 0);
			}

			public void changedUpdate(DocumentEvent e)
			{
			}
		});
		
		// Starts disabled because the new field is empty.
		submitButton.setEnabled(false);
		submitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Disabled at once so the same comment cannot be submitted twice while the
					// request runs.
					submitButton.setEnabled(false);
					Uploader u = Addresses.createForgeRequest(Addresses.ADD_COMMENT_URL);
					OnlineResource r = model;
					u.addField("text", commentField.getText());
					u.addField("resourceID", "" + r.getID());
					u.sendNow();
					String s = u.getResponse();
					Debug.log(s);
					
					// The length check keeps an empty reply away from parseInt. Only "200" counts
					// as success.
					if(s.length() > 0 && Integer.parseInt(s) == 200)
					{
						commentField.setText("");
						submitButton.setEnabled(false);
						refreshCommentPage();
						// The count is bumped locally after the reload, and somethingSelected runs
						// with the updated model.
						r.setCommentCount(r.getCommentCount() + 1);
						somethingSelected();
					}
					else
					{
						submitButton.setEnabled(true);
					}
					
				}
				catch (Exception ex)
				{
					Debug.error(ex);
				}
			}
		});

		commentField.setAlignmentX(LEFT_ALIGNMENT);
		submitButton.setAlignmentX(LEFT_ALIGNMENT);

		inner.add(commentLabel);
		inner.add(Box.createVerticalStrut(15));
		inner.add(commentField);
		inner.add(Box.createVerticalStrut(15));
		inner.add(submitButton);
		inner.add(Box.createVerticalStrut(5));
		inner.add(Box.createVerticalGlue());
		
		commentWrapper.add(inner, BorderLayout.NORTH);

		commentWrapper.revalidate();
		commentWrapper.repaint();
		scroller.revalidate();
	}

	/**
	 * Replaces &, <, >, double quote and apostrophe with HTML entities and copies every other
	 * character. Null comes back as null. Example: "Tom's <b>" becomes "Tom&#39;s &lt;b&gt;".
	 */
	private static String escapeHTML(String s)
	{
		if(s == null)
		{
			return null;
		}
		
		// The input length is only the starting capacity; each entity makes the output longer.
		StringBuilder sb = new StringBuilder(s.length());
		
		for(int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			
			switch(ch)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		
		return sb.toString();
	}

	/**
	 * Downloads the comment XML for this resource and turns every element child of the root into a
	 * Comment, in document order. The list then goes to refreshComments. Any failure is logged and
	 * leaves the current comment area unchanged.
	 */
	private void refreshCommentPage()
	{
		//Get comments...
		OnlineResource r = model;
		// The resource ID is appended to the URL itself instead of being sent as a form field.
		String htmlLoc = Addresses.VIEW_COMMENTS_URL + r.getID();
		
		try
		{
			String xml = FileUtil.downloadFileToString(htmlLoc);
			ArrayList<Comment> comments = new ArrayList<Comment>();
			Element root = IO.readXMLFromString(xml);
			NodeList itemList = root.getChildNodes();
			
			for(int i = 0; i < itemList.getLength(); i++)
			{
				if(itemList.item(i) instanceof Element)
				{
					Element e = (Element) itemList.item(i);
					comments.add(new Comment(e));
				}
			}
			
			refreshComments(comments);
		}
		
		catch(Exception ex)
		{
			Debug.error(ex);
		}
	}
	
	/**
	 * Ignores its argument and returns the thumbnail of this page's resource.
	 */
	public Image getImage(OnlineResource r)
	{
		return new ImageIcon(Addresses.getForgeThumbnailURL(model.getID())).getImage();
	}
	
	public void download(boolean playNow)
	{
		// Hands this page, the resource and the playNow flag to a new ForgeDownloader; the last
		// argument is always true.
		new ForgeDownloader().download(this, model, playNow, true);
	}

	protected void attach()
	{
		// Nothing happens unless the user answers yes.
		int result = UI.showYesNoPrompt(lang.get("library.menu.attach.i"), lang.get("library.menu.attach.i2"));
		
		if(UI.choseYes(result))
		{
			// The progress display is posted to the event thread, and the preview is then
			// requested with this resource's ID.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					SW.get().getApp().getTaskManager().showProgress();
					SW.get().getApp().getTaskManager().setProgressMessage("Generating SWF...");
				}
			});

			SW.get().getApp().tryPreview(-1, false, false, true, model.getID(), false);
		}
	}
	
	/**
	 * A list using the home page renderer sized by the item constants and a fresh model, with
	 * creating new items disabled.
	 */
	@Override
	protected AbstractList createList(QuickListFilterField field) 
	{		
		AbstractList list = new AbstractList(this, new HomePageItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, getModel(), 100, 100);
		list.disableCreateNew();
		return list;
	}

	/**
	 * This page has no folder.
	 */
	public Folder getCurrentFolder() 
	{
		return null;
	}

	public void pickedItem(Object value) 
	{
	}

	public void create() 
	{
	}
	
	/**
	 * Returns a new model on every call.
	 */
	protected DefaultListModel getModel() 
	{
		return new HomePageListModel();
	}

	public void delete() 
	{	
	}

	/**
	 * Both the page name and the singular name are the resource's name.
	 */
	public String getPageName()
	{
		return model.getName();
	}
	
	public String getPageNameSingular()
	{
		return model.getName();
	}
	
	/**
	 * No preview panel is used on this page.
	 */
	protected JPanel createPreviewPanel()
	{
		return null;
	}
	
	public boolean isChooser()
	{
		return false;
	}
}
