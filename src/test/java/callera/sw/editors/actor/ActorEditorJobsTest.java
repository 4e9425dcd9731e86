package callera.sw.editors.actor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.actor.IActorType;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.core.physics.util.ShapeDef;
import callera.sw.SW;
import callera.sw.app.AppFixture;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.editors.actor.appearance.AnimationListIcon;
import callera.sw.editors.actor.appearance.AppearancePage;
import callera.sw.editors.actor.collision.AddCircle;
import callera.sw.editors.actor.collision.ShapePane;
import callera.sw.editors.actor.collision.ShapeUtil;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;

/**
 * The actor editor opened from the program on a new game: an animation is turned and duplicated
 * on the appearance page, a circle is added on the collision page, and the game is saved and
 * opened again with the same animations and shapes.
 */
class ActorEditorJobsTest
{
	@TempDir
	static Path dir;
	
	@Test
	void animationsAndShapesEditedInTheActorEditorAreSaved() throws Exception
	{
		AppFixture.start(dir);
		Game game = AppFixture.newGame("Actors");
		LanguagePack lang = LanguagePack.get();
		
		IActorType hero = AppFixture.openNewActor(game);
		
		AppFixture.onEdt(() ->
		{
			ActorTab tab = (ActorTab) SW.get().getWorkspace().getDocumentForResource(hero).getResourceEditor().getEditorComponent();
			AppearancePage page = tab.getAppearancePage();
			EditableAnimation walk = (EditableAnimation) hero.getSprite().getAnimation(0);
			
			// the 16 x 8 box of a 16 x 16 frame turns into an 8 x 16 box at the right edge
			page.actionPerformed(new ActionEvent(page, 0, lang.get("sprite.menu.rotcw")));
			ShapeEntry box = walk.getShapes().get(0);
			assertEquals(8f, ShapeUtil.getX(box));
			assertEquals(8f, ShapeUtil.getWidth(box));
			assertEquals(16f, ShapeUtil.getHeight(box));
			
			page.actionPerformed(new ActionEvent(page, 0, lang.get("sprite.menu.duplicate")));
			assertEquals(2, tab.getCollisionPage().getEditors().size());
			
			ShapePane pane = tab.getCollisionPage().getEditors().get(walk);
			
			// a box stored with no density opens in the box editor, and saving there keeps its default group
			box.getShape().density = 0;
			pane.createBoxPanel(box);
			pane.save();
			pane.addShape(AddCircle.createCircle(4, 4, 3));
			
			tab.save(false);
			return null;
		});
		
		AppFixture.saveGame();
		
		Game reopened = GameFolders.open(game);
		EditableSprite sprite = (EditableSprite) ((IActorType) reopened.getResource(hero.getID())).getSprite();
		assertEquals(2, sprite.getAnimations().size());
		
		EditableAnimation walk = (EditableAnimation) sprite.getAnimation(0);
		assertEquals(2, walk.getShapes().size());
		assertEquals(8f, ShapeUtil.getX(walk.getShapes().get(0)));
		assertEquals(ShapeDef.NO_GROUP, walk.getShapes().get(0).getShape().groupID);
		assertEquals(3f, ShapeUtil.getWidth(walk.getShapes().get(1)) / 2);
	}
	
	@Test
	void theDefaultAnimationsStarSitsOnItsCard()
	{
		// the star is drawn red here, so where it lands shows
		ImageIcon starIcon = Loader.loadIcon("res/sprite/m_default.png");
		Image star = starIcon.getImage();
		BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 8, 8);
		g.dispose();
		starIcon.setImage(red);
		
		try
		{
			// a list cell wider than the card centres it, so the card is painted at 30, 10
			BufferedImage cell = new BufferedImage(112, 80, BufferedImage.TYPE_INT_ARGB);
			g = cell.createGraphics();
			new AnimationListIcon(false, true).paintIcon(null, g, 30, 10);
			g.dispose();
			assertEquals(Color.RED.getRGB(), cell.getRGB(30 + 48, 10 + 48));
		}
		
		finally
		{
			starIcon.setImage(star);
		}
	}
}
