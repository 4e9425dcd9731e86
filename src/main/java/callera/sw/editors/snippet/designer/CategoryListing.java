/*
 * Builds the panel of category buttons, laid out as a grid of four rows and three columns, above
 * the block palette. For each category the constructor creates a Palette and a SubPaletteContainer
 * holding its subcategory labels, then stores the pairing in the caller's map keyed by the button.
 * Selecting a button records it and asks the owning PaletteContainer to refresh for that category.
 * The switchedTo methods rebuild the last grid cells so that only the drawing button, only the
 * collision button, or neither appears, with custom kept last.
 */
package callera.sw.editors.snippet.designer;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import callera.sw.Session;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;

/**
 * The grid of category buttons shown above the block palette.
 */
public class CategoryListing extends JPanel
{
	/**
	 * Shared by every instance; all button and subcategory labels are looked up through it.
	 */
	private static LanguagePack lang = LanguagePack.get();

	/** Palette this is a part of */
	private PaletteContainer parentPanel;
	
	/** The edit area this palette listing belongs to */
	private EditArea editArea;

	private CategoryButton actors;
	private CategoryButton numbers;
	private CategoryButton scene;
	private CategoryButton flow;
	private CategoryButton control;
	
	protected CategoryButton custom;

	protected CategoryButton variables;
	private CategoryButton sound;
	private CategoryButton services;
	private CategoryButton game;
	private CategoryButton drawing;
	private CategoryButton collision;
		
	/**
	 * The button last passed to selectButton; the switchedTo methods compare against it to decide
	 * whether to fall back to actors.
	 */
	CategoryButton selectedButton = null;
	
	/**
	 * Holds every category button in the order it was added, whether or not it is currently in the
	 * grid, so repaintButtons reaches hidden ones too.
	 */
	private ArrayList<CategoryButton> buttons = new ArrayList<CategoryButton>();

	/**
	 * Set from the preference only when its string equals "true"; the constructor's checks on it
	 * currently add nothing.
	 */
	public boolean hideExpressionBlocks = true;

	public CategoryListing(int snippetID, HashMap<CategoryButton, SubPaletteContainer> map, DragAndDropAdapter parent, EditArea editArea, PaletteContainer parentPanel)
	{	
		hideExpressionBlocks = Session.instance().get("prefs.designmode.simplepalette").equals("true");
	
		this.parentPanel = parentPanel;
		// Must be assigned before the addButton calls below, because each of them passes editArea
		// into the new Palette and SubPaletteContainer.
		this.editArea = editArea;
	
		setPreferredSize(new Dimension(1, 110));
		setBackground(Theme.NEUTRAL_BG_COLOR);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BORDER_COLOR), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// Twelve cells for the twelve category buttons; the 10 and 5 are horizontal and vertical
		// gaps in pixels.
		GridLayout l = new GridLayout(4,3,10,5);
		setLayout(l);		
		
		actors = new CategoryButton(this, lang.get("cat.actorget"), BlockTheme.BLUE.main);
		numbers = new CategoryButton(this, lang.get("cat.numbers"), BlockTheme.LIME.main);
		scene = new CategoryButton(this, lang.get("cat.scene"), BlockTheme.RED.main);
		flow = new CategoryButton(this, lang.get("cat.flow"), BlockTheme.ORANGE.main);
		control = new CategoryButton(this, lang.get("cat.controls"), BlockTheme.GREEN.main);
		variables = new CategoryButton(this, lang.get("cat.variables"), BlockTheme.BLUE.main);
		sound = new CategoryButton(this, lang.get("cat.sound"), BlockTheme.RED.main);
		services = new CategoryButton(this, lang.get("cat.message"), BlockTheme.RED.main);
		game = new CategoryButton(this, lang.get("cat.game"), BlockTheme.RED.main);
		drawing = new CategoryButton(this, lang.get("cat.graphics"), BlockTheme.LBLUE.main);
		collision = new CategoryButton(this, lang.get("cat.collision"), BlockTheme.GREEN.main);
		custom = new CategoryButton(this, lang.get("cat.custom"), BlockTheme.GREEN.main);
		
		// Grid order follows call order, since addButton appends each button; drawing, collision
		// and custom are added last so the switchedTo methods can remove and re-add them as a tail
		// group.
		addButton
		(
			-1,
			new String[]
			{
				lang.get("cat.actor.pos"),
				lang.get("cat.actor.move"),
				lang.get("cat.actor.props"),
				lang.get("cat.actor.draw"),
				lang.get("cat.actor.tween"),
				lang.get("cat.graphics.filter")
			},
			actors,
			map, 
			parent
		);

		addButton
		(
			-1,
			new String[]
			{
				lang.get("cat.flow.cond"),
				lang.get("cat.flow.loop"),
				lang.get("cat.flow.time"),
				lang.get("cat.flow.debug"),
				lang.get("cat.flow.adv")
			},
			flow,
			map, 
			parent
		);
		
		addButton
		(
			-1,
			new String[]
			{
				lang.get("cat.scene.objs"),
				lang.get("cat.scene.region"),
				lang.get("cat.scene.props"),
				lang.get("cat.scene.view"),
				lang.get("cat.scene.switch")
			},
			scene,
			map, 
			parent
		);
		
		// When this session check is true, the controls category gets two extra mobile
		// subcategories; otherwise it only lists the computer one.
		if(Session.instance().isICalleraInstalled())
		{
			addButton(
				-1,
				new String[]
				{
					lang.get("cat.controls.computer"),
					lang.get("cat.controls.mobile"),
					lang.get("cat.controls.mobile2")
				},
				control,
				map, 
				parent
			);
		}
		
		else
		{
			addButton(
				-1,
				new String[]
				{
					lang.get("cat.controls.computer")
				},
				control,
				map, 
				parent
			);
		}

		if(hideExpressionBlocks)
		{
		}
		
		addButton
		(
			-1,
			new String[]
			{
				lang.get("cat.numbers.arith"),
				lang.get("cat.numbers.trig"),
				lang.get("cat.text")
			},
			numbers,
			map,
			parent
		);
		
		// Only the variables category receives the real snippetID; every other category passes -1.
		addButton
		(
			snippetID, 
			new String[]
			{
				lang.get("cat.variables.get"),
				lang.get("cat.variables.set"),
				lang.get("cat.variables.game"), 
				lang.get("cat.variables.lists"), 
				lang.get("cat.variables.other")
			}, 
			variables,  
			map,
			parent
		);

		addButton(-1, new String[]{lang.get("cat.sound")}, sound,  map, parent);

		addButton
		(
			-1, 
			new String[]
			{
				lang.get("cat.message.actor"), 
				lang.get("cat.message.scene"), 
				lang.get("cat.message.msg"), 
				lang.get("cat.message.byob")
			}, 
			services,  
			map,
			parent
		);
		
		if(Session.instance().isICalleraInstalled())
		{
			addButton
			(
				-1, 
				new String[]
				{
					lang.get("cat.game.web"),
					lang.get("cat.game.save"),
					"iOS APIs",
					"Flash APIs"
				}, 
				game,  
				map,
				parent
			);
		}
		
		else
		{
			addButton
			(
				-1, 
				new String[]
				{
					lang.get("cat.game.web"),
					lang.get("cat.game.save"),
					"Flash APIs"
				}, 
				game,  
				map,
				parent
			);
		}
		
		addButton
		(
			-1, 
			new String[]
			{
				lang.get("cat.graphics.draw"),
				lang.get("cat.graphics.props"),
				lang.get("cat.graphics.transform")
			},
			drawing, 
			map,
			parent
		);

		if(hideExpressionBlocks)
		{
		}
		
		addButton
		(
			-1, 
			new String[]
			{
				lang.get("cat.collision.basic"),
				lang.get("cat.collision.points")
			},
			collision, 
			map,
			parent
		);
		
		addButton(-1, new String[]{lang.get("cat.custom")}, custom,  map, parent);
	}
	
	public void init()
	{
		// Selecting a button calls parentPanel.refresh, so this must run while parentPanel is set,
		// meaning before close().
		selectButton(actors);
	}
	
	public void close()
	{
		// Drops the child buttons from the panel and releases the palette and edit-area
		// references; the buttons list and the caller's map keep their entries.
		removeAll();
		parentPanel = null;
		editArea = null;
	}
	
	/**
	 * The button goes into the grid and into the buttons list, and the map maps it to its
	 * container, so the map ends up with one entry per category.
	 */
	private void addButton(int snippetID, String[] subcategories, CategoryButton b, HashMap<CategoryButton, SubPaletteContainer> map, DragAndDropAdapter parent)
	{
		Palette palette = new Palette(editArea, parent);		
		SubPaletteContainer container = new SubPaletteContainer(snippetID, subcategories, palette, parent, editArea);

		add(b);
		buttons.add(b);
		
		map.put(b, container);			
	}
	
	void repaintButtons()
	{
		for(CategoryButton b : buttons)
		{
			b.repaint();
		}
	}
	
	void selectButton(CategoryButton b)
	{
		selectedButton = b;
		refreshParent(b);
		repaint();	
	}
	
	void refreshParent(CategoryButton category)
	{
		parentPanel.refresh(category);
	}

	public void switchedToDrawing()
	{
		// All three tail buttons are removed first so that the re-adds land at the end in a fixed
		// order; removing a component that is not present does nothing.
		remove(drawing);
		remove(collision);
		remove(custom);
		
		add(drawing);
		add(custom);
		
		// revalidate is needed for the GridLayout to reflow after children change, and repaint
		// clears cells that are now empty.
		revalidate();
		repaint();
		
		// Collision is no longer shown, so a selection on it moves to actors rather than leaving a
		// hidden category active.
		if(collision == selectedButton)
		{
			selectButton(actors);
		}
	}
	
	public void switchedToCollision()
	{
		remove(drawing);		
		remove(collision);
		remove(custom);		
		
		add(collision);
		add(custom);
		
		revalidate();		
		repaint();
	
		if(drawing == selectedButton)
		{
			selectButton(actors);
		}		
	}

	public void switchedToNormal()
	{
		remove(drawing);	
		remove(collision);	
		remove(custom);
		
		// In normal mode only custom returns, so the grid shows ten buttons and both drawing and
		// collision selections fall back to actors.
		add(custom);
		
		revalidate();
		repaint();		
	
		if(drawing == selectedButton || collision == selectedButton)
		{
			selectButton(actors);
		}		
	}
	
	public PaletteContainer getContainer()
	{
		return parentPanel;
	}
}
