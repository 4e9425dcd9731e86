package callera.sw.util.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import callera.core.api.Vec2;
import callera.core.physics.util.PolygonDef;

public class EditorCombinerTest
{
	private static String outline(PolygonDef p)
	{
		String s = "";
		
		for(Vec2 v : p.getVertices())
		{
			s += (int) v.x + "," + (int) v.y + " ";
		}
		
		return s.trim();
	}
	
	@Test
	public void fullCellsMergeIntoRowRunsExtendedDownwards()
	{
		// X X .
		// X X X
		boolean[][] full =
		{
			{true, true, false},
			{true, true, true}
		};
		
		ArrayList<PolygonDef> shapes = EditorCombiner.mergeFullCells(full, 32, 16);
		
		assertEquals(2, shapes.size());
		assertEquals("0,0 0,32 64,32 64,0", outline(shapes.get(0)));
		assertEquals("64,16 64,32 96,32 96,16", outline(shapes.get(1)));
	}
	
	@Test
	public void onlyTheWholeUnitSquareCountsAsAFullCell()
	{
		PolygonDef square = new PolygonDef();
		square.addVertex(new Vec2(1, 1));
		square.addVertex(new Vec2(0, 0));
		square.addVertex(new Vec2(1, 0));
		square.addVertex(new Vec2(0, 1));
		assertTrue(EditorCombiner.isFullSquare(square));
		
		PolygonDef slope = new PolygonDef();
		slope.addVertex(new Vec2(0, 0));
		slope.addVertex(new Vec2(0, 1));
		slope.addVertex(new Vec2(1, 1));
		slope.addVertex(new Vec2(1, 0.5f));
		assertFalse(EditorCombiner.isFullSquare(slope));
	}
}
