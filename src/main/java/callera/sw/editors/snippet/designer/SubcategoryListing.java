/*
 * Builds a horizontal strip of mutually exclusive subcategory buttons and gives each one its own
 * Palette. The constructor walks the subcategory names in order, picks a shape for each button
 * from its position, creates a Palette, fills it by matching the button's name against localized
 * category labels, and records the button-to-palette pair in the caller's map. Selecting a button
 * records it and asks the SubPaletteContainer to refresh for that button. Call init after
 * construction to show the first palette; close clears the panel and edit-area references.
 */
package callera.sw.editors.snippet.designer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;

public class SubcategoryListing extends JPanel
{	
	/**
	 * Fetched once when the class loads and shared by all instances; addButton uses it to look up
	 * the localized category labels.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	private SubPaletteContainer parentPanel;
	private EditArea editArea;
	private SubcategoryButton first;
	
	public SubcategoryListing(int snippetID, String[] subcategories, HashMap<SubcategoryButton,Palette> map, DragAndDropAdapter parent, EditArea editArea, SubPaletteContainer parentPanel)
	{
		super();
		
		this.parentPanel = parentPanel;
		this.editArea = editArea;
		
		setBackground(Theme.NEUTRAL_BG_COLOR);
		// The width of 1 is only a placeholder that the enclosing layout overrides; the height
		// fixes the strip at 40 pixels.
		this.setPreferredSize(new Dimension(1, 40));
		FlowLayout l = new FlowLayout();
		// A zero horizontal gap makes adjacent buttons sit edge to edge, so the first, middle and
		// last shapes join into one continuous bar.
		l.setHgap(0);
		this.setLayout(l);
		
		
		// Adding every button to one group means that selecting one deselects the previously
		// selected one.
		ButtonGroup group = new ButtonGroup();
		for(int i = 0; i < subcategories.length; i++)
		{			
			// Button shape: 0 = only button, 1 = first, 2 = middle, 3 = last
			int style = 2;
			
			// For three names the styles come out as 1, 2, 3; for a single name the only button
			// gets 0, because index 0 is also the last index.
			if(i == 0)
			{
				if(subcategories.length == 1)
				{
					style = 0;
				}
				
				else
				{
					style = 1;
				}
			}
			
			else if(i + 1 == subcategories.length)
			{
				style = 3;
			}
			
			SubcategoryButton toAdd = new SubcategoryButton(style, this, subcategories[i]);
			// editArea is assigned before this loop runs, so each Palette built in addButton
			// receives the real edit area.
			addButton(snippetID, toAdd, map, parent);
					
			group.add(toAdd);
			
			if(i == 0)
			{
				first = toAdd;
				// This only marks the button as selected; selectedButton and the parent panel stay
				// unset until init or selectButton is called.
				first.setSelected(true);
			}
		}	
	}
	
	public void init()
	{
		// Makes the first button active and has the parent panel refresh for it; this relies on
		// parentPanel, which close sets to null.
		selectButton(first);
	}
	
	public void close()
	{
		parentPanel = null;
		editArea = null;
	}
	
	private void addButton(int snippetID, SubcategoryButton b, HashMap<SubcategoryButton,Palette> map, DragAndDropAdapter parent)
	{
		Palette palette = new Palette(editArea, parent);
				
		add(b);
		// The buttons list is initialized with the other fields, before the constructor body runs,
		// so it is non-null here even though it is declared further down.
		buttons.add(b);
		map.put(b, palette);
		
		// The button name is tested against each localized label in order, and only the first
		// match fills the palette. A name that matches nothing leaves the palette as constructed,
		// still mapped to its button. Two branches compare against fixed literal strings instead
		// of language-pack keys, and only the get and set variable palettes receive the snippet
		// ID.
		if(b.getName().equals(lang.get("cat.actor.pos")))			palette.createActorsPos();
		else if(b.getName().equals(lang.get("cat.actor.move")))		palette.createActorsMove();
		else if(b.getName().equals(lang.get("cat.actor.props")))	palette.createActorsProps();
		else if(b.getName().equals(lang.get("cat.actor.draw")))		palette.createActorsDraw();
		else if(b.getName().equals(lang.get("cat.actor.tween")))	palette.createActorsTween();
		else if(b.getName().equals(lang.get("cat.numbers.arith")))	palette.createMath();
		else if(b.getName().equals(lang.get("cat.numbers.trig")))		palette.createTrig();
		else if(b.getName().equals(lang.get("cat.controls.computer")))palette.createKeyAndMouseControls();
		else if(b.getName().equals(lang.get("cat.controls.mobile")))	palette.createMobileControls();
		else if(b.getName().equals(lang.get("cat.controls.mobile2")))	palette.createMobileControls2();
		else if(b.getName().equals(lang.get("cat.scene.objs")))		palette.createScene();
		else if(b.getName().equals(lang.get("cat.scene.region")))		palette.createSceneRegions();
		else if(b.getName().equals(lang.get("cat.scene.props")))		palette.createSceneProps();
		else if(b.getName().equals(lang.get("cat.scene.view")))		palette.createSceneView();
		else if(b.getName().equals(lang.get("cat.scene.switch")))		palette.createSceneSwitch();		
		else if(b.getName().equals(lang.get("cat.game.save")))		palette.createGameSave();
		else if(b.getName().equals("Flash APIs")) 					palette.createGameFlashAPI();
		else if(b.getName().equals("iOS APIs")) 						palette.createGameCenter();
		else if(b.getName().equals(lang.get("cat.game.web")))			palette.createGameWeb();
		else if(b.getName().equals(lang.get("cat.text")))				palette.createText();
		else if(b.getName().equals(lang.get("cat.sound")))			palette.createSounds();
		else if(b.getName().equals(lang.get("cat.flow.cond")))		palette.createFlowCond();
		else if(b.getName().equals(lang.get("cat.flow.loop")))		palette.createFlowLoop();
		else if(b.getName().equals(lang.get("cat.flow.time")))		palette.createFlowTime();
		else if(b.getName().equals(lang.get("cat.flow.debug")))		palette.createDebug();
		else if(b.getName().equals(lang.get("cat.flow.adv")))			palette.createAdvanced();
		else if(b.getName().equals(lang.get("cat.message.actor")))	palette.createSnippetTrigger();
		else if(b.getName().equals(lang.get("cat.message.scene")))	palette.createSnippetAttributes();
		else if(b.getName().equals(lang.get("cat.message.msg")))		palette.createSnippetState();
		else if(b.getName().equals(lang.get("cat.message.byob")))		palette.createSnippetBYOB();
		else if(b.getName().equals(lang.get("cat.graphics.draw")))	palette.createDrawing();
		else if(b.getName().equals(lang.get("cat.graphics.draw2")))	palette.createDrawingAdvanced();
		else if(b.getName().equals(lang.get("cat.graphics.transform")))	palette.createDrawingTransform();
		else if(b.getName().equals(lang.get("cat.graphics.props")))		palette.createDrawingProperties();
		else if(b.getName().equals(lang.get("cat.graphics.filter")))	palette.createDrawingFilter();
		else if(b.getName().equals(lang.get("cat.variables.get")))	palette.createGetVariables(snippetID);
		else if(b.getName().equals(lang.get("cat.variables.set")))	palette.createSetVariables(snippetID);
		else if(b.getName().equals(lang.get("cat.variables.other")))	palette.createOtherVariables();
		else if(b.getName().equals(lang.get("cat.variables.game")))	palette.createGameVariables();
		else if(b.getName().equals(lang.get("cat.variables.lists")))	palette.createLists();
		else if(b.getName().equals(lang.get("cat.collision.basic")))	palette.createCollision();
		else if(b.getName().equals(lang.get("cat.collision.points")))	palette.createCollisionPoint();
		else if(b.getName().equals(lang.get("cat.custom")))					palette.createCustom();
		else if(b.getName().equals(lang.get("cat.globalfav")))					palette.createGlobalFavorites();
		else if(b.getName().equals(lang.get("cat.gamefav")))					palette.createGameFavorites();
	}
	
	/**
	 * Repaints every button that addButton has registered.
	 */
	void repaintButtons()
	{
		for(SubcategoryButton b : buttons)
		{
			b.repaint();
		}
	}
	
	/**
	 * Stays null until init or selectButton runs, so getActiveButton returns null before then.
	 */
	SubcategoryButton selectedButton = null;
	private ArrayList<SubcategoryButton> buttons = new ArrayList<SubcategoryButton>();
	
	void selectButton(SubcategoryButton b)
	{
		selectedButton = b;
		refreshParent(b);
	}
	
	/**
	 * Forwards the button to the parent container, which decides what to display for it.
	 */
	void refreshParent(SubcategoryButton category)
	{
		parentPanel.refresh(category);
	}
	
	SubcategoryButton getActiveButton()
	{
		return selectedButton;
	}
}
