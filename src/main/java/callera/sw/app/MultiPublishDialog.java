/*
 * Builds a chooser of publishing targets. Each target is a label with an icon and two lines of
 * HTML text. Pressing a label calls the matching export method on the application object and then
 * hides the dialog. The two iOS entries are added only when `G.getGame().isMobileProject()` is
 * true; the rest are always shown. Hovering swaps a 1-pixel empty border for a 1-pixel line
 * border, and the only button at the bottom hides the dialog.
 */
package callera.sw.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class MultiPublishDialog 
	extends CalleraDialog
{

    // Strings
    private static final LanguagePack lang = LanguagePack.get();
    
    /**
     * Dialog size in pixels, passed to the base dialog constructor together with the title and a
     * grey color.
     */
    public static final int WIDTH = 420;
    public static final int HEIGHT = 520;
				
	public MultiPublishDialog()
	{
        // The title is a fixed English string, while the cancel button's label is read from the
        // language pack in createButtonPanel.
        super(SW.get(), "Publish your Game", WIDTH, HEIGHT, new Color(80, 80, 80), false);
        
        // On macOS the base dialog keeps its own background; the theme editor color is applied
        // only on other platforms.
        if(!Util.isMacOSX())
        {
        	setBackground(Theme.EDITOR_BG_COLOR);
        }
        
        // `setVisible(true)` comes last so the content panel and the hidden close button are in
        // place before the dialog first appears.
        add(createContentPanel(), BorderLayout.CENTER);
        hideCloseButton();
        
		setVisible(true);
	}
	
	/**
	 * Stacks the entries vertically, so the order of the add calls is the order on screen: prompt,
	 * a 35-pixel gap, the optional iOS pair, Flash, standalone, arcade, then the web store entry.
	 */
	public JComponent createContentPanel()
	{		
        JPanel panel = new JPanel();        
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
        
        JLabel label = new JLabel("", SwingConstants.LEFT);
        label.setText(HTML.wrap("What platform would you like to publish to?"));
        label.setForeground(Theme.TEXT_COLOR);
        
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        panel.add(label);
        panel.add(Box.createVerticalStrut(35));
        
        // The project check runs once, while the panel is built. The set of entries stays fixed
        // for the life of this dialog even if the project type changes later.
        if(G.getGame().isMobileProject())
        {
        	final JLabel iosAppStoreLabel = new JLabel(HTML.wrap("iOS (App Store)<br><font size=2 color=#aaaaaa>We'll build your game and e-mail you back an IPA.</font>"));
        	iosAppStoreLabel.setIcon(Loader.loadIcon("res/prefs/mobile.png"));
        	iosAppStoreLabel.setIconTextGap(13);
        	iosAppStoreLabel.setForeground(Theme.TEXT_COLOR);
        	iosAppStoreLabel.setFont(Fonts.getTitleBoldFont());
        	// The 1-pixel empty border reserves the same space as the 1-pixel hover line border,
        	// so the text does not shift when the mouse enters or leaves.
        	iosAppStoreLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        	panel.add(iosAppStoreLabel);
        	panel.add(Box.createVerticalStrut(20));
        	
        	iosAppStoreLabel.addMouseListener(new MouseAdapter()
        	{
	    		public void mouseEntered(MouseEvent e)
	    		{
	    			// Two calls to brighter() give an outline noticeably lighter than the theme
	    			// background.
	    			iosAppStoreLabel.setBorder(BorderFactory.createLineBorder(Theme.BG_COLOR.brighter().brighter()));
	    		}
	    		
	    		public void mouseExited(MouseEvent e)
	    		{
	    			iosAppStoreLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	    		}
	    		
	    		// Acts on press rather than click, so the export starts even if the button is
	    		// released outside the label. The export call runs before the dialog hides itself.
	    		public void mousePressed(MouseEvent e)
	    		{
	    			SW.get().getApp().exportToIPA(false);
	    			setVisible(false);
	    		}
	    	});
        }
        
        // Same check as the App Store entry, so the two iOS entries always appear or vanish
        // together.
        if(G.getGame().isMobileProject())
        {
        	final JLabel iosAdHocLabel = new JLabel(HTML.wrap("iOS (Ad Hoc)<br><font size=2 color=#aaaaaa>Ad Hoc builds let others test your game.</font>"));
        	iosAdHocLabel.setIcon(Loader.loadIcon("res/global/launch.png"));
        	iosAdHocLabel.setIconTextGap(13);
        	iosAdHocLabel.setForeground(Theme.TEXT_COLOR);
        	iosAdHocLabel.setFont(Fonts.getTitleBoldFont());
        	iosAdHocLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        	panel.add(iosAdHocLabel);
        	panel.add(Box.createVerticalStrut(20));
        	
        	iosAdHocLabel.addMouseListener(new MouseAdapter()
        	{
	    		public void mouseEntered(MouseEvent e)
	    		{
	    			iosAdHocLabel.setBorder(BorderFactory.createLineBorder(Theme.BG_COLOR.brighter().brighter()));
	    		}
	    		
	    		public void mouseExited(MouseEvent e)
	    		{
	    			iosAdHocLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	    		}
	    		
	    		public void mousePressed(MouseEvent e)
	    		{
	    			// Passes true where the App Store entry passes false; that flag is the only
	    			// difference between the two iOS calls.
	    			SW.get().getApp().exportToIPA(true);
	    			setVisible(false);
	    		}
	    	});
        }
        
        // Adds to the 20-pixel strut left by the previous entry, giving a 35-pixel gap that sets
        // the desktop targets apart from the iOS ones.
        panel.add(Box.createVerticalStrut(15));
        
        final JLabel flashLabel = new JLabel(HTML.wrap("Flash<br><font size=2 color=#aaaaaa>Export to a SWF file that you can publish to a portal or to your site.</font>"));
        flashLabel.setIcon(Loader.loadIcon("res/global/flash.png"));
        flashLabel.setFont(Fonts.getTitleBoldFont());
        flashLabel.setIconTextGap(13);
        flashLabel.setForeground(Theme.TEXT_COLOR);
        flashLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        panel.add(flashLabel);
        panel.add(Box.createVerticalStrut(20));
        
        flashLabel.addMouseListener(new MouseAdapter()
        {
    		public void mouseEntered(MouseEvent e)
    		{
    			flashLabel.setBorder(BorderFactory.createLineBorder(Theme.BG_COLOR.brighter().brighter()));
    		}
    		
    		public void mouseExited(MouseEvent e)
    		{
    			flashLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		}
    		
    		public void mousePressed(MouseEvent e)
    		{
    			// Like the other entries, this hides the dialog once the export call returns; the
    			// arguments are passed through unchanged.
    			SW.get().getApp().exportToSWF(true, null);
    			setVisible(false);
    		}
    	});
        
        final JLabel standaloneLabel = new JLabel(HTML.wrap("Standalone App<br><font size=2 color=#aaaaaa>Export to Windows (.EXE) or Mac (.APP).</font>"));
        standaloneLabel.setIcon(Loader.loadIcon("res/global/exe.png"));
        standaloneLabel.setFont(Fonts.getTitleBoldFont());
        standaloneLabel.setIconTextGap(13);
        standaloneLabel.setForeground(Theme.TEXT_COLOR);
        standaloneLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        panel.add(standaloneLabel);
        panel.add(Box.createVerticalStrut(20));
        
        standaloneLabel.addMouseListener(new MouseAdapter()
        {
    		public void mouseEntered(MouseEvent e)
    		{
    			standaloneLabel.setBorder(BorderFactory.createLineBorder(Theme.BG_COLOR.brighter().brighter()));
    		}
    		
    		public void mouseExited(MouseEvent e)
    		{
    			standaloneLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		}
    		
    		public void mousePressed(MouseEvent e)
    		{
    			SW.get().getApp().exportToAIR();
    			setVisible(false);
    		}
    	});
        
        // Second group gap: 20 + 15 pixels between the desktop exports and the online publishing
        // targets.
        panel.add(Box.createVerticalStrut(15));
        
        final JLabel arcadeLabel = new JLabel(HTML.wrap("Callera Arcade<br><font size=2 color=#aaaaaa>Publish your Flash game to the Arcade on Callera.com.</font>"));
        arcadeLabel.setIcon(Loader.loadIcon("res/global/icon32.png"));
        arcadeLabel.setIconTextGap(13);
        arcadeLabel.setForeground(Theme.TEXT_COLOR);
        arcadeLabel.setFont(Fonts.getTitleBoldFont());
        arcadeLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        panel.add(arcadeLabel);
        panel.add(Box.createVerticalStrut(20));
        
        arcadeLabel.addMouseListener(new MouseAdapter()
        {
    		public void mouseEntered(MouseEvent e)
    		{
    			arcadeLabel.setBorder(BorderFactory.createLineBorder(Theme.BG_COLOR.brighter().brighter()));
    		}
    		
    		public void mouseExited(MouseEvent e)
    		{
    			arcadeLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		}
    		
    		public void mousePressed(MouseEvent e)
    		{
    			SW.get().getApp().tryPublishToSite();
    			setVisible(false);
    		}
    	});
        
        final JLabel chromeLabel = new JLabel(HTML.wrap("Chrome Web Store<br><font size=2 color=#aaaaaa>Publish your game to Google Chrome's Web Store.</font>"));
        chromeLabel.setIcon(Loader.loadIcon("res/global/goog.png"));
        chromeLabel.setIconTextGap(13);
        chromeLabel.setForeground(Theme.TEXT_COLOR);
        chromeLabel.setFont(Fonts.getTitleBoldFont());
        chromeLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        panel.add(chromeLabel);
        panel.add(Box.createVerticalStrut(20));
        
        chromeLabel.addMouseListener(new MouseAdapter()
        {
    		public void mouseEntered(MouseEvent e)
    		{
    			chromeLabel.setBorder(BorderFactory.createLineBorder(Theme.BG_COLOR.brighter().brighter()));
    		}
    		
    		public void mouseExited(MouseEvent e)
    		{
    			chromeLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		}
    		
    		public void mousePressed(MouseEvent e)
    		{
    			SW.get().getApp().publishToChrome();
    			setVisible(false);
    		}
    	});
        
        // Glue takes up any leftover height, so the entries stay packed at the top of the
        // 520-pixel dialog.
        panel.add(Box.createVerticalGlue());
	         
		return panel;
	}
	
	/**
	 * Builds a bar with a single button. Despite the variable name, that button is labelled and
	 * wired as cancel.
	 */
	public JPanel createButtonPanel()
	{        
        JButton okButton = new GroupButton(0);
        okButton.setAction(new AbstractAction(lang.get("globals.cancel"))
        {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });
            
        return ButtonBarFactory.createButtonBar(this, new JButton[] { okButton }, 1);
	}
	
	/**
	 * Only hides the dialog; no result is recorded, so callers cannot tell cancel apart from a
	 * chosen target.
	 */
	public void cancel()
	{
	    setVisible(false);
	}
}
