/*
 * Shows search results as a SubPaletteContainer with a single subcategory, built from the search
 * field's text. While the search page is shown, each edit restarts a 500 ms timer, so a search
 * runs half a second after the last change; Enter in the search bar calls search directly. search
 * builds the results on a worker thread. It then uses the event thread to swap them in, hide the
 * searching label, tell the PaletteContainer to switch to this page and put focus back in the
 * field.
 */
package callera.sw.editors.snippet.designer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.sw.app.tasks.CalleraWorker;
import callera.sw.lnf.Theme;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

@SuppressWarnings("serial")
public class SearchPalette extends JPanel 
{
	private SubPaletteContainer results;
	private PaletteContainer context;
	private JTextField field;
	private JPanel wrapper;
	private PaletteContainer.SearchBar searchBar;
	private EditArea edit;
	private DragAndDropAdapter dnd;
	private Timer t;
	
	public SearchPalette(PaletteContainer.SearchBar sb, EditArea edit, DragAndDropAdapter dnd, PaletteContainer pc)		
	{	
		// A Swing Timer repeats by default, so the action stops it after each search and it fires
		// once per restart.
		t = new Timer(500, new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{	
				search();
				t.stop();
			}			
		});		
		
		searchBar = sb;
		field = searchBar.getField();
		context = pc;
		this.edit = edit;
		this.dnd = dnd;
		
		setBackground(Theme.LIGHT_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setLayout(new BorderLayout());	
		setPreferredSize(new Dimension(PaletteContainer.WIDTH, 1));	
		
		field.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e) 
			{
				// Outside the search page typing starts no search; only Enter does.
				if(context.isOnSearchPage())
				{
					t.stop();
					t.start();
				}
			}

			public void insertUpdate(DocumentEvent e) 
			{
				if(context.isOnSearchPage())
				{
					t.stop();
					t.start();
				}
			}

			public void removeUpdate(DocumentEvent e) 
			{
				if(context.isOnSearchPage())
				{
					t.stop();
					t.start();
				}
			}
		});
		
		searchBar.setSearching(false);
	}
	
	public void search()
	{
		CalleraWorker sw = new CalleraWorker()
		{
			public Integer doInBackground()
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						searchBar.setSearching(true);
					}					
				});
				
				t.stop();
				// A single subcategory name means the results container shows no subcategory bar.
				String[] sub = {"search"};
				results = new SubPaletteContainer
				(
					-1,
					sub,
					new Palette(edit, dnd), 
					dnd, 
					edit
				);
				
				// Terms are the trimmed text split on single spaces: "a  b" gives "a", "" and "b",
				// and an empty field gives one empty term.
				results
				.createSearchResults
				(
					field.getText().trim().split(" "), 
					context
				);
				
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{					
						removeAll();

						wrapper = new JPanel();
						wrapper.setLayout(new BorderLayout());
						wrapper.add(results, BorderLayout.CENTER);		
						wrapper.setBackground(getBackground());
						wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

						searchBar.setSearching(false);
						
						add(wrapper, BorderLayout.CENTER);
						
						context.switchToSearchPage();
						
						revalidate();
						
						// The caret is read before focus moves so it can be put back afterwards.
						int position = field.getCaretPosition();
						
						if(Util.isMacOSX())
						{
							try
							{
								Robot r = new Robot();
								// getMousePosition is null when the pointer is outside the field;
								// the exception that follows is logged by the catch below, as is a
								// failure to create the Robot.
								Point old = field.getMousePosition();
								
								SwingUtilities.convertPointToScreen(old, field);
								
								// Clicks 3 pixels from the right end of the field and 10 pixels
								// down, then moves the pointer back to where it was.
								Point p = new Point(field.getWidth() - 3, 10); //Right side of search-bar
								SwingUtilities.convertPointToScreen(p, field);
								
								r.mouseMove(p.x, p.y);
								r.mousePress(InputEvent.BUTTON1_MASK);
								r.mouseRelease(InputEvent.BUTTON1_MASK);
								
								p.x = old.x;
								p.y = old.y;
								
								r.mouseMove(p.x, p.y);	
							}
							catch(Exception e)
							{
								Debug.error(e);
							}
						}
						else
						{																	
							field.requestFocusInWindow();
							field.setCaretPosition(0);
							
							// Position 1 exists only when the field has text, so that step is
							// skipped for an empty field.
							if(field.getText().length() > 0)
							{
								field.setCaretPosition(1);
							}
							
							field.setCaretPosition(position);
						}
					}				
				});
				
				return 0;
			}
		};
		
		sw.execute();				
	}
	
	public void close()
	{
		removeAll();
		
		context = null;
		dnd = null;
		edit = null;
	}
}
