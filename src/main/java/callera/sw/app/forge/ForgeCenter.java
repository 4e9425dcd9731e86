package callera.sw.app.forge;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.center.Page;
import callera.sw.app.tasks.LoadForgeResourcePageTask;
import callera.sw.app.tasks.LoadLandingPageTask;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.api.APIUtils;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedLabel;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.debug.Debug;

///Displays user-submitted games/actors/etc as if a webpage.
public final class ForgeCenter extends JPanel
{
	/**
	 * Sort links are matched by comparing their label with lang.get values, so the same pack must
	 * supply the text at creation and at click time.
	 */
	private LanguagePack lang = LanguagePack.get();
	
	/**
	 * Assigned only by setCurrPage, when a landing page with an empty page name arrives.
	 */
	private LandingPage homePage;
	private ForgeLibrary library;
	private TitlePanel titlePanel;
	private SortPanel sortPanel;
	
	/**
	 * Holds one page at a time; switchToPage(Page) clears it before adding the new page.
	 */
	private JPanel viewport;
	
	/**
	 * Set by setCurrPage, switchToPage(Page) and the listing branch of switchToPage(String, ...);
	 * handlers cast it to the page kind they expect.
	 */
	private Page currPage;	
	
	private JTextField field;
	
	/**
	 * URLs in visiting order; historyIndex points at the one on screen and is -1 until the first
	 * new-page visit.
	 */
	private ArrayList<String> browsingHistory = new ArrayList<String>();
	private int historyIndex = -1;
	private GroupButton forward;
	private GroupButton back;
	
	/**
	 * createCenterPane must run before switchToHome, because it creates the title and sort panels
	 * and the back/forward buttons that switchToPage uses.
	 */
	public ForgeCenter(boolean switchToHome)
	{
		setLayout(new BorderLayout());
		setBackground(Theme.APP_COLOR);
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		
		add(createCenterPane(), BorderLayout.CENTER); 
		add(createLibrary(), BorderLayout.WEST);
		add(createBottomBar(), BorderLayout.SOUTH);
		
		if(switchToHome)
		{
			switchToHome();
		}
	}
	
	private String downloadFileToString(String url) throws Exception
	{
		byte[] response = APIUtils.fetchSecuredFile(url);
		return new String(response);
	}
	
	private JPanel createLibrary()
	{
		// The library receives this panel, so it must be created in the constructor before any
		// code calls getLibrary.
		library = new ForgeLibrary(this);
		return library;
	}
	
	public ForgeLibrary getLibrary()
	{
		return library;
	}

	private JPanel createCenterPane()
	{		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.setOpaque(false);
		
		viewport = new JPanel();
		viewport.setLayout(new BorderLayout());
		viewport.setBackground(Theme.LIGHT_BG_COLOR);
		
		wrapper.add(createTitlePanel(""), BorderLayout.NORTH);
		wrapper.add(viewport, BorderLayout.CENTER);
					
		return wrapper;
	}	

	/**
	 * Keeps references to both panels in fields so the highlight methods and switchToPage can
	 * restyle or hide them later.
	 */
	private JPanel createTitlePanel(String name)
	{
		JPanel wrapper = new JPanel(new BorderLayout());
		titlePanel = new TitlePanel();
		sortPanel = new SortPanel();
		
		wrapper.add(titlePanel, BorderLayout.NORTH);
		wrapper.add(sortPanel, BorderLayout.SOUTH);
		
		return wrapper;
	}
	
	public void highlightFeatured()
	{
		highlightLink(sortPanel.featuredLink);
	}
	
	public void highlightUseful()
	{
		highlightLink(sortPanel.usefulLink);
	}
	
	public void highlightPopular()
	{
		highlightLink(sortPanel.popularLink);
	}
	
	public void highlightNewest()
	{
		highlightLink(sortPanel.newestLink);
	}
	
	public void highlightBest()
	{
		highlightLink(sortPanel.bestLink);
	}
	
	/**
	 * Clears all five links first, so at most one link looks selected after each call.
	 */
	private void highlightLink(JLabel link)
	{
		unhighlight(sortPanel.featuredLink);
		unhighlight(sortPanel.usefulLink);
		unhighlight(sortPanel.popularLink);
		unhighlight(sortPanel.newestLink);
		unhighlight(sortPanel.bestLink);
		
		link.setOpaque(true);
		link.setBackground(new Color(0x556677));
		link.setForeground(Theme.TEXT_COLOR);
		link.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
	}
	
	private void unhighlight(JLabel link)
	{
		link.setOpaque(false);
		link.setForeground(new Color(240, 240, 240));
		link.setBorder(BorderFactory.createEmptyBorder());
	}
	
	/**
	 * Row of sort links; a click rebuilds the listing URL for the current page's type with a sort
	 * parameter and shows it.
	 */
	class SortPanel extends PaintPanel
	{
		JLabel featuredLink;
		JLabel usefulLink;
		JLabel popularLink;
		JLabel newestLink;
		JLabel bestLink;
		
		public SortPanel()
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_MID);
			setEndColor(Theme.COMMAND_BAR_MID);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			// The width of 1 is ignored because BorderLayout stretches the panel horizontally;
			// only the height of 35 takes effect.
			setPreferredSize(new Dimension(1, 35));
			
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BG_COLOR), BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR.darker())));
			
			add(Box.createHorizontalStrut(10));
			
			add(featuredLink = createLink(lang.get("forge.sort.official")));
			
			add(Box.createHorizontalStrut(15));
			add(createDivider());
			add(Box.createHorizontalStrut(15));
			
			add(usefulLink = createLink(lang.get("forge.sort.useful")));
			
			add(Box.createHorizontalStrut(15));
			
			add(popularLink = createLink(lang.get("forge.sort.popular")));
			
			add(Box.createHorizontalStrut(15));
			
			add(newestLink = createLink(lang.get("forge.sort.newest")));
			
			add(Box.createHorizontalStrut(15));
			
			add(bestLink = createLink(lang.get("forge.sort.best")));
			
			add(Box.createHorizontalGlue());
			
			GroupButton prevPage = new GroupButton(1);
			prevPage.disableEtching();
			prevPage.setTargetHeight(22); 
			prevPage.setMargin(new Insets(0,0,0,0));
			prevPage.setText("Prev");
			
			GroupButton nextPage = new GroupButton(3);
			nextPage.disableEtching();
			nextPage.setTargetHeight(22); 
			nextPage.setMargin(new Insets(0,0,0,0));
			nextPage.setText("Next");
			
			add(Box.createHorizontalStrut(10));
		}
		
		private JLabel createDivider()
		{
			JLabel l = new JLabel("|");
			l.setFont(Fonts.getNormalFont());
			l.setForeground(new Color(240, 240, 240));
			l.setIconTextGap(7);
			l.setAlignmentX(LEFT_ALIGNMENT);
			return l;
		}
		
		/**
		 * The text is kept final because the click handler compares it against localized labels to
		 * choose the sort key.
		 */
		private JLabel createLink(final String text)
		{
			JLabel l = new JLabel(text);
			l.setFont(Fonts.getNormalFont());
			l.setForeground(new Color(240, 240, 240));
			l.setIconTextGap(7);
			l.setAlignmentX(LEFT_ALIGNMENT);
			
			l.addMouseListener(new MouseAdapter()
			{ 				
				@Override
				public void mousePressed(MouseEvent evt)
				{
					l.setForeground(new Color(240, 240, 240));
					l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					
					// The sort panel is visible only after a listing URL has been shown, where
					// currPage is an OnlinePage, so the cast holds for clicks on the panel.
					String type = ((OnlinePage) currPage).getType();
					
					if(((OnlinePage) currPage).isSelf() && !type.equals("self"))
					{
						type = "my/" + type + "/";
					}
					
					else if(type.equals("self"))
					{
						type = "my/home";
					}
					
					String query = "";
					
					// The label shown for "newest" maps to the sort value "new"; the other four
					// use their own name as the sort value.
					if(text.equals(lang.get("forge.sort.official")))
					{
						query = String.format("forge://listing/%s/?sort=official", type);
					}
					
					else if(text.equals(lang.get("forge.sort.best")))
					{
						query = String.format("forge://listing/%s/?sort=best", type);
					}
					
					else if(text.equals(lang.get("forge.sort.popular")))
					{
						query = String.format("forge://listing/%s/?sort=popular", type);
					}
					
					else if(text.equals(lang.get("forge.sort.useful")))
					{
						query = String.format("forge://listing/%s/?sort=useful", type);
					}
					
					else if(text.equals(lang.get("forge.sort.newest")))
					{
						query = String.format("forge://listing/%s/?sort=new", type);
					}
					
					// newPage is false, so changing the sort replaces the view without adding a
					// history entry.
					switchToPage(query, false);
				}	
				
				@Override
				public void mouseEntered(MouseEvent e)
				{
					// Fades the foreground to orange over 100 ms on hover, and back to the light
					// grey on exit.
					Animator animator = new Animator(100);
					animator.addTarget(new PropertySetter(l, "foreground", Color.orange));
					animator.setAcceleration(0.1f);
					animator.setDeceleration(0.7f);	
					animator.start();
					
					l.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}

				@Override
				public void mouseExited(MouseEvent e)
				{
					Animator animator = new Animator(100);
					animator.addTarget(new PropertySetter(l, "foreground", new Color(240, 240, 240)));
					animator.setAcceleration(0.1f);
					animator.setDeceleration(0.7f);	
					animator.start();
					
					l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			});
		
			return l;
		}
	}
	
	///Three-piece header for the center pane.
	class TitlePanel extends PaintPanel
	{		
		/**
		 * breadcrumb1 shows the home or category title, breadcrumb2 the « separator, and
		 * breadcrumb3 the page name; switchToPage(Page) sets their text and visibility.
		 */
		public JLabel breadcrumb1;
		public JLabel breadcrumb2;
		public JLabel breadcrumb3;
		
		public Component spacer1;
		public Component spacer2;
		
		public TitlePanel()
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_MID);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)));
			
			breadcrumb1 = HudWidgetFactory.createHudLabel("");
			breadcrumb1.setForeground(Theme.TEXT_COLOR);
			breadcrumb1.setFont(Fonts.getTitleBoldFont());
			
			breadcrumb1.addMouseListener(new MouseAdapter()
			{ 
				@Override
				public void mouseEntered(MouseEvent e)
				{
					breadcrumb1.setForeground(new Color(0x88ccff));
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent e)
				{
					breadcrumb1.setForeground(Theme.TEXT_COLOR);
					repaint();
				}
				
				@Override
				public void mousePressed(MouseEvent e)
				{
					// Goes up one level: from the user's submissions to their home listing, from a
					// single resource to its category listing, and from anything else to the
					// landing home.
					if(currPage instanceof OnlinePage && ((OnlinePage) currPage).isMySubmissionsPage())
					{					
						switchToPage("forge://listing/my/home/");
					}
					
					else if(currPage instanceof SingleResourcePage)
					{
						goUpToCategory();
					}
					
					else
					{
						switchToHome();
					}
				}
			});
			
			breadcrumb1.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			// The separator is shown only for single resource pages.
			breadcrumb2 = HudWidgetFactory.createHudLabel("\u00ab");
			breadcrumb2.setForeground(Theme.TEXT_COLOR);
			breadcrumb2.setFont(Fonts.getTitleBoldFont());
			breadcrumb2.setVisible(false);
			
			breadcrumb3 = HudWidgetFactory.createHudLabel("");
			breadcrumb3.setForeground(Theme.TEXT_COLOR);
			breadcrumb3.setFont(Fonts.getTitleBoldFont());
			
			breadcrumb3.addMouseListener(new MouseAdapter()
			{ 
				@Override
				public void mouseEntered(MouseEvent e)
				{
					breadcrumb3.setForeground(new Color(0x88ccff));
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent e)
				{
					breadcrumb3.setForeground(Theme.TEXT_COLOR);
					repaint();
				}
				
				@Override
				public void mousePressed(MouseEvent e)
				{
					if(currPage instanceof SingleResourcePage)
					{				
						
					}
				}
			});
			
			breadcrumb3.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			
			final GroupButton home = new GroupButton(0);
			home.disableEtching();
			
			// One fixed size is used as minimum, preferred and maximum, so BoxLayout keeps the
			// three navigation buttons from stretching.
			Dimension d = new Dimension(28, 22);
			
			home.setIcon(Loader.loadPunchIcon("res/common/home.png"));
			home.setTargetHeight(22); 
			home.setMargin(new Insets(0,0,0,0));
			home.setMinimumSize(d);
			home.setPreferredSize(d);
			home.setMaximumSize(d);
			
			home.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					switchToHome();
				}
			});
			
			back = new GroupButton(1);
			back.disableEtching();
			
			back.setIcon(Loader.loadPunchIcon("res/common/left.png"));
			back.setTargetHeight(22); 
			back.setMargin(new Insets(0,0,0,0));
			back.setMinimumSize(d);
			back.setPreferredSize(d);
			back.setMaximumSize(d);
			// Starts disabled because the history is empty; refreshButtons enables it once there
			// is an earlier entry.
			back.setEnabled(false);
			
			back.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Checks again before moving, since goBack itself does not check the index.
					if(canGoBack())
					{
						goBack();	
					}
				}
			});
			
			forward = new GroupButton(3);
			forward.disableEtching();
			
			forward.setIcon(Loader.loadPunchIcon("res/common/right.png"));
			forward.setTargetHeight(23); 
			forward.setMargin(new Insets(0,0,0,0));
			forward.setMinimumSize(d);
			forward.setPreferredSize(d);
			forward.setMaximumSize(d);
			forward.setEnabled(false);
			
			forward.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if(canGoForward())
					{
						goForward();
					}
				}
			});
			
			// Left to right: back, forward, home, the breadcrumbs, glue that pushes the search box
			// to the right edge, then the search box.
			add(Box.createHorizontalStrut(10));
			add(back);
			add(forward);
			add(Box.createHorizontalStrut(13));
			add(home);

			add(Box.createHorizontalStrut(26));
		
			add(breadcrumb1);
			add(spacer1 = Box.createHorizontalStrut(7));
			add(breadcrumb2);
			add(spacer2 = Box.createHorizontalStrut(7));
			add(breadcrumb3);
			
			add(Box.createHorizontalGlue());
			
			field = new JTextField(5);	
			field.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			field.setBackground(Theme.TEXT_COLOR);
			field.setOpaque(false);
			
			// The field is not opaque, so the rounded panel behind it supplies the white
			// background.
			field.setForeground(Color.black);
			
			// WHEN_IN_FOCUSED_WINDOW makes Enter start a search from anywhere in the window, not
			// only while the field has focus.
			field.registerKeyboardAction
			(
				new AbstractAction()
				{
					
					public void actionPerformed(ActionEvent e)
					{
						// On a listing page the query runs on the page's current model with no
						// navigation.
						if(currPage instanceof OnlinePage)
						{
							OnlinePage curr = (OnlinePage) currPage; 
							((OnlinePageListModel) curr.getModel()).searchOnce(field.getText().trim());
						}
						
						else if(currPage instanceof LandingPage)
						{
							// From a landing page the view first switches to the matching listing
							// on the event thread, then the worker searches that new page's model.
							new CalleraWorker()
							{								
								@Override
								public Integer doInBackground()
								{
									try
									{
										// The page switch changes Swing components, so it runs on the event thread;
										// the search stays on this worker.
										SwingUtilities.invokeAndWait(new Runnable()
										{
											public void run()
											{
												String type = ((LandingPage) currPage).getType();
										
												// A landing page with no type leads to the "home"
												// listing.
												if(type != null)
												{
													switchToPage(String.format("forge://listing/%s/", type), false);
												}
												
												else
												{
													switchToPage(String.format("forge://listing/%s/", "home"), false);
												}
											}
										});
										
										// After the page's own load (ForgePage.loadModel), which holds the same lock.
										synchronized(((OnlinePage) currPage).loadLock)
										{
											((OnlinePageListModel) ((OnlinePage) currPage).getModel()).searchOnce(field.getText().trim());
										}
									}
									
									catch(Exception e)
									{
										Debug.error(e);
									}
									
									return 0;
								}
							}.execute();
						}
						
						else if(currPage instanceof SingleResourcePage)
						{
							// A single resource page is replaced by the listing of its type before
							// the search runs, following the same two steps as the landing case.
							new CalleraWorker()
							{								
								@Override
								public Integer doInBackground()
								{
									try
									{
										// The page switch changes Swing components, so it runs on the event thread;
										// the search stays on this worker.
										SwingUtilities.invokeAndWait(new Runnable()
										{
											public void run()
											{
												String type = ((SingleResourcePage) currPage).getType();
										
												if(type != null)
												{
													switchToPage(String.format("forge://listing/%s/", type), false);
												}
												
												else
												{
													switchToPage(String.format("forge://listing/%s/", ""), false);
												}
											}
										});
										
										// After the page's own load (ForgePage.loadModel), which holds the same lock.
										synchronized(((OnlinePage) currPage).loadLock)
										{
											((OnlinePageListModel) ((OnlinePage) currPage).getModel()).searchOnce(field.getText().trim());
										}
									}
									
									catch(Exception e)
									{
										Debug.error(e);
									}
									
									return 0;
								}
							}.execute();
						}
					}
				},
				
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			// Search box: a white rounded rectangle with the search icon drawn over its left edge
			// and the text field filling the rest.
			RoundedPanel roundedPanel = new RoundedPanel(0)
			{
				ImageIcon icon = Loader.loadIcon("res/common/search.png");
				
				@Override
				public void paintComponent(Graphics g)
				{
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		    		
		    		g.setColor(getBackground());
		    		// Fills the whole panel with arcs of 25 px before the default painting, which
		    		// gives the box its round ends.
		    		g.fillRoundRect(0, 0, getSize().width, getSize().height, 25, 25);
					super.paintComponent(g);
	
					g.drawImage(icon.getImage(), 6, 5, null);
					
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				}
			};
		
			roundedPanel.setMaximumSize(new Dimension(150, 23));
			roundedPanel.setPreferredSize(new Dimension(150, 23));
			roundedPanel.setBackground(Color.WHITE);
			
			roundedPanel.setLayout(new BorderLayout());
			// The 25 px left inset keeps typed text clear of the icon drawn at x = 6.
			roundedPanel.setBorder(BorderFactory.createEmptyBorder(0,25,0,12));
			roundedPanel.add(field, BorderLayout.CENTER);
						
			add(Box.createHorizontalStrut(8));
			add(roundedPanel);
			add(Box.createHorizontalStrut(8));
		}
	}
	
	/**
	 * Bottom bar with the sign-in label on the left and a clickable tip on the right, separated by
	 * glue.
	 */
	public JComponent createBottomBar()
	{
		PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		

		// Dragging on the bar moves the main application window.
		new WindowDragger(SW.get(), bottomBar);
		
		final RoundedLabel label = new RoundedLabel(Theme.BG_COLOR, 100, 35, 10);
		label.setForeground(Theme.TEXT_COLOR);
		label.setHorizontalTextPosition(SwingConstants.LEFT);

		String theName = Session.instance().getUsername();
		
        // Falls back to a guest prompt when there is no username, it is empty or "a", or the
        // session is not signed in.
        if(theName == null || theName.equals("a") || theName.equals("") || !Session.instance().isSignedIn())
        {
        	theName = "Guest - Please Sign In";
        }

        String text = lang.get("signin.as", new String[]{theName});
      
		// Width is the measured text plus 20 px of padding; a 180 px string gives a 200 px label.
		int sw = 20 + label.getFontMetrics(label.getFont()).stringWidth(text);	
		label.setMinimumSize(new Dimension(sw, 25));
		label.setPreferredSize(new Dimension(sw, 25));
		
		label.setText(text);
		
		bottomBar.setPreferredSize(new Dimension(1, 35));
		bottomBar.add(Box.createRigidArea(new Dimension(10, 35)));
		bottomBar.add(label);

		bottomBar.add(Box.createHorizontalGlue());
		
		text = "Tip: The most useful Behaviors now come with Callera. Click to learn more.";
		
		// The tip is measured with the sign-in label's font and gets the same 20 px of padding.
		sw = 20 + label.getFontMetrics(label.getFont()).stringWidth(text);
		
		final RoundedLabel notice = new RoundedLabel(Theme.BG_COLOR, sw, 35, 10);
		notice.setForeground(Theme.TEXT_COLOR);
		notice.setHorizontalTextPosition(SwingConstants.LEFT);
		notice.setMinimumSize(new Dimension(sw, 25));
		notice.setPreferredSize(new Dimension(sw, 25));
		notice.setText(text);
		
		notice.addMouseListener(new MouseAdapter()
		{ 
			@Override
			public void mousePressed(MouseEvent e)
			{
				SW.get().getApp().showWebpage("http://www.toolmaker.example/help/view/pre-shipped-behaviors/");
				// Inside the adapter setCursor resolves to the enclosing ForgeCenter, so the
				// cursor changes over the whole panel.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				notice.setColor(Theme.BG_COLOR);
			}
		
			@Override
			public void mouseEntered(MouseEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				notice.setColor(new Color(0x334455));
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				notice.setColor(Theme.BG_COLOR);
			}
		});
		
		bottomBar.add(notice);
		
		bottomBar.add(Box.createHorizontalStrut(10));
		
		return bottomBar;
	}	
	
	/**
	 * Up from a single resource leads to its category listing; from any other page it leads to the
	 * landing home.
	 */
	public void goUp()
	{
		if(currPage instanceof SingleResourcePage)
		{
			goUpToCategory();
		}
		
		else
		{
			switchToHome();
		}
	}
	
	/**
	 * currPage must be a SingleResourcePage; the listing URL is built from the type of its
	 * resource.
	 */
	public void goUpToCategory()
	{
		switchToPage(String.format("forge://listing/%s/", ((SingleResourcePage) currPage).getResource().getType()));
	}

	public void switchToHome()
	{
		switchToHome(true);
	}
		
	/**
	 * Home is visited as a new page, so it adds a history entry and clears any forward entries.
	 */
	public void switchToHome(boolean forceSelection)
	{	
		switchToPage("forge://landing/home/");
	}
	
	public void switchToPage(String URL)
	{
		switchToPage(URL, true);
	}
	
	public void switchToPage(String URL, boolean newPage)
	{
		switchToPage(URL, newPage, true);
	}
	
	/**
	 * loadInBackground is passed only to OnlinePage constructors; landing and resource URLs always
	 * load through tasks.
	 */
	public void switchToPage(String URL, boolean newPage, boolean loadInBackground)
	{
		Debug.log("Visiting: " + URL);
		
		if(newPage)
		{
			// A new visit drops every entry after the current one: with history [A, B, C] and
			// index 0, C and B are removed, the index becomes 1, and D is added, giving [A, D].
			while(historyIndex < browsingHistory.size() - 1) 
			{
				browsingHistory.remove(browsingHistory.size() - 1);
			}
			
			historyIndex++;
			browsingHistory.add(URL);
		}
		
		// Runs after the history changes, so the buttons match the new index; back and forward
		// calls leave the history as it is.
		refreshButtons();
		
		URL = URL.substring("forge://".length());
		
		String[] parts = URL.split("/");
		String pageType = parts[0];
		
		if(pageType.equals("landing"))
		{
			//format is (namespace)/(type)
			
			String listingType = parts[1];
			
			if(listingType.equals("home"))
			{
				// A null type asks the task for the home landing page.
				new LoadLandingPageTask(this, null).execute();
			}
			
			else
			{
				new LoadLandingPageTask(this, listingType).execute();
			}
			
			// Sort links apply only to listings, so they are hidden here and shown again for
			// listing URLs.
			sortPanel.setVisible(false);
		}
		
		else if(pageType.equals("listing"))
		{
			//format is (namespace)/(type)?parameter=value&parameter=value..,

			Map<String, String> params = new HashMap<String, String>();
			
			// "sort=best&x=y" becomes {sort=best, x=y}; only the "sort" value is read below.
			if(URL.contains("?"))
			{
				String paramPart = URL.split("\\?")[1];	
				String[] pairs = paramPart.split("&");
				
				for(String s : pairs)
				{
					String[] pair = s.split("=");
					params.put(pair[0], pair[1]);
				}
			}
			
			String listingType = parts[1];
			// "my" marks the user's own submissions; the real type then comes from parts[2].
			boolean isSelf = listingType.equals("my");
			
			if(isSelf)
			{
				listingType = parts[2];
				
				if(listingType.equals("home"))
				{
					currPage = new OnlinePage("self", true, "", loadInBackground, params.get("sort"), false, true, null);
				}
			
				else if(listingType.equals("unread"))
				{
					// The unread listing passes no sort and sets the flag that switchToPage(Page)
					// reads as unread, which picks the long comment title.
					currPage = new OnlinePage("self", true, lang.get("share.library.comment"), loadInBackground, null, true, true, null);
				}
				
				else
				{
					// The type is uppercased with Locale.US so enum lookup does not depend on the
					// default locale; the phrase found becomes the page title.
					currPage = new OnlinePage(listingType, true, HomePageListModel.phrases.get(HomePageListModel.Type.valueOf(listingType.toUpperCase(Locale.US))), loadInBackground, params.get("sort"), false, true, null);
				}
			}
			
			else
			{
				currPage = new OnlinePage(listingType, isSelf, HomePageListModel.phrases.get(HomePageListModel.Type.valueOf(listingType.toUpperCase(Locale.US))), loadInBackground, params.get("sort"), false, true, null);
			}
			
			sortPanel.setVisible(true);
			
			// Listing pages are shown right away; their content loading is left to the page and
			// its loadInBackground flag.
			switchToPage(currPage);
		}	
		
		else if(pageType.equals("resource"))
		{
			//format is (namespace)/(id)
			
			String rID = parts[1];
			
			sortPanel.setVisible(false);
			
			// The resource id must parse as an int; the task loads the page and displays it later.
			SW.get().getApp().getTaskManager().run(new LoadForgeResourcePageTask(this, Integer.parseInt(rID)));
		}
	}
	
	/**
	 * Records the page without touching the viewport; an empty-named landing page is also kept as
	 * homePage.
	 */
	public void setCurrPage(Page page)
	{
		this.currPage = page;
		
		if(page instanceof LandingPage && page.getPageName().equals(""))
		{
			homePage = (LandingPage) page;
		}
	}
	
	/**
	 * Every page must be a JPanel, because it is cast to JPanel and placed in the viewport's
	 * center.
	 */
	public void switchToPage(Page page)
	{
		currPage = page;
		
		viewport.removeAll();
		viewport.add((JPanel) page, BorderLayout.CENTER);
		viewport.revalidate();
		viewport.repaint();
		
		// Listing pages get a reference back to this panel.
		if(page instanceof OnlinePage)
		{
			((OnlinePage) page).setForgeCenter(this);
		}
		
		// Landing home shows only a "Home" crumb; the user's own listings show their title; a
		// single resource shows category « name; any other page shows only its own name.
		if(page instanceof LandingPage && page.getPageName().equals(""))
		{
			titlePanel.breadcrumb1.setText(lang.get("share.bread.home"));
			titlePanel.breadcrumb1.setVisible(true);
			titlePanel.breadcrumb2.setVisible(false);
			titlePanel.breadcrumb3.setVisible(false);
		}
		
		else if(page instanceof OnlinePage && ((OnlinePage) page).isMySubmissionsPage())
		{
			if(((OnlinePage) page).unread)
			{
				titlePanel.breadcrumb1.setText(lang.get("share.library.comment.long"));
			}
			
			else
			{
				titlePanel.breadcrumb1.setText(lang.get("share.library.mine"));
			}
			
			titlePanel.spacer1.setVisible(true);
			titlePanel.spacer2.setVisible(true);
			titlePanel.breadcrumb1.setVisible(true);
			titlePanel.breadcrumb2.setVisible(false);
			titlePanel.breadcrumb3.setVisible(false);
		}
		
		else if(page instanceof SingleResourcePage)
		{
			OnlineResource r = ((SingleResourcePage) page).getResource();
			// The category crumb comes from the resource's type through the same phrase table the
			// listings use.
			String t = HomePageListModel.phrases.get(HomePageListModel.Type.valueOf(r.getType().toUpperCase()));
			
			titlePanel.breadcrumb1.setText(t);
			titlePanel.breadcrumb3.setText(currPage.getPageName());
			
			titlePanel.spacer1.setVisible(true);
			titlePanel.spacer2.setVisible(true);
			titlePanel.breadcrumb1.setVisible(true);
			titlePanel.breadcrumb2.setVisible(true);
			titlePanel.breadcrumb3.setVisible(true);
		}
		
		else
		{
			// breadcrumb1 gets the home text but is hidden; only the page name and no spacers
			// remain visible.
			titlePanel.breadcrumb1.setText(lang.get("share.bread.home"));
			titlePanel.breadcrumb3.setText(currPage.getPageName());
			
			titlePanel.breadcrumb1.setVisible(false);
			
			titlePanel.breadcrumb2.setVisible(false);
			
			titlePanel.spacer1.setVisible(false);
			titlePanel.spacer2.setVisible(false);
			
			titlePanel.breadcrumb3.setVisible(true);
		}
	}
	
	public Page getCurrentPage()
	{
		return currPage;
	}
	
	/**
	 * Needs at least one new-page visit; at index -1 the get call throws.
	 */
	public String getCurrentURL()
	{
		return browsingHistory.get(historyIndex);
	}	
	
	/**
	 * "self.actor" gives realType "actor" and the user's "actor" listing; "unread.my" and "self"
	 * lead to fixed listings; eleven known types lead to listing URLs; any other value leads to a
	 * landing URL.
	 */
	public void pickedItem(Object value)
	{
		String realType = value.toString().toLowerCase(Locale.US);
		
		// Only the "self.<type>" forms take the text after the first dot; that part is not
		// lowercased.
		if(value.toString().startsWith("self") && !value.toString().equals("self"))
		{
			realType = value.toString().split("\\.")[1];
		}
		
		// Clears the library's selection before navigating.
		getLibrary().deselect(); 
		
		String type = realType;
		
		if(value.equals("unread.my"))
		{
			switchToPage("forge://listing/my/unread/");
		}
		
		else if(value.equals("self"))
		{
			switchToPage("forge://listing/my/home/");
		}
		
		else if(value.toString().startsWith("self"))
		{
			switchToPage(String.format("forge://listing/my/%s/", realType));
		}
		
		else if(type.equalsIgnoreCase("background") || type.equalsIgnoreCase("font")
		|| type.equalsIgnoreCase("sound") || type.equalsIgnoreCase("tileset") || type.equalsIgnoreCase("kit") || type.equalsIgnoreCase("game")
		|| type.equalsIgnoreCase("actor") || type.equalsIgnoreCase("guide") || type.equalsIgnoreCase("addon")
		|| type.equalsIgnoreCase("pack") || type.equalsIgnoreCase("snippet"))
		{
			// Each type in this list has its own listing page.
			switchToPage(String.format("forge://listing/%s/", realType));
		}
		
		else
		{
			switchToPage(String.format("forge://landing/%s/", realType));
		}
	}
	
	/**
	 * Called by every switchToPage(String, ...), so the button states follow each history change.
	 */
	private void refreshButtons()
	{
		back.setEnabled(canGoBack());
		forward.setEnabled(canGoForward());
	}
	
	/**
	 * Callers must check canGoForward first; newPage is false, so the history is kept and only the
	 * index moves.
	 */
	public String goForward()
	{
		historyIndex++;
		String url = browsingHistory.get(historyIndex);
		switchToPage(url, false);
		
		return url;
	}
	
	/**
	 * Callers must check canGoBack first; the earlier URL is shown again without changing the
	 * history list.
	 */
	public String goBack()
	{
		historyIndex--;
		String url = browsingHistory.get(historyIndex);
		switchToPage(url, false);
		
		return url;
	}
	
	public boolean canGoForward()
	{
		// True only while a later entry exists and the index is valid; with two entries and index
		// 0 it returns true.
		return historyIndex + 1 < browsingHistory.size() && historyIndex >= 0;
	}
	
	public boolean canGoBack()
	{
		// Index 0 is the first entry, so going back needs an index of at least 1.
		return historyIndex > 0;
	}
}
