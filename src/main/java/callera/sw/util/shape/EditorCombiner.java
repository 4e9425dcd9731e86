/*
 * processScene reads the grid size from the scene. collect then walks every layer and cell and
 * takes the tile's first shape when it is a polygon with at least three vertices. Unit squares
 * mark their cell as full, and other polygons are listed per cell. mergeFullCells turns the full
 * cells into pixel rectangles, and toScene scales the polygons of cells not marked full. The
 * result lists the rectangles first, then the remaining polygons row by row.
 */
package callera.sw.util.shape;

import java.util.ArrayList;

import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.Game;
import callera.core.physics.util.BaseShape;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.data.EditableTile;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.editors.scene.select.TileSelection;

/**
 * Builds a scene's terrain: the collision outlines of its tiles, in scene pixels. Tile shapes
 * are polygons inside the unit square of their cell (y down). Cells whose tile, in any layer,
 * is the full square are merged into as few rectangles as possible: runs along each row,
 * extended downwards while the rows below have the same run. Every other tile polygon is kept
 * on its own, unless its cell is already a full square. The tiles' own shapes are never
 * changed.
 */
public class EditorCombiner
{
	/**
	 * Lets slightly off values still match a corner; e.g. 0.99999 counts as 1.
	 */
	private static final float EPSILON = 0.0001f;
	
	public static ArrayList<BaseShape> processScene(Game game, EditorSceneModel model)
	{
		int cols = model.getModel().getWidthInTiles();
		int rows = model.getModel().getHeightInTiles();
		int tw = model.getTileWidth();
		int th = model.getTileHeight();
		
		boolean[][] full = new boolean[rows][cols];
		ArrayList<PolygonDef>[][] partial = collect(model, cols, rows, full);
		
		ArrayList<BaseShape> shapes = new ArrayList<BaseShape>();
		shapes.addAll(mergeFullCells(full, tw, th));
		
		for(int row = 0; row < rows; row++)
		{
			for(int col = 0; col < cols; col++)
			{
				// A full square in any layer covers the cell, so its partial polygons from other
				// layers are skipped.
				if(full[row][col] || partial[row][col] == null)
				{
					continue;
				}
				
				for(PolygonDef p : partial[row][col])
				{
					shapes.add(toScene(p, col, row, tw, th));
				}
			}
		}
		
		return shapes;
	}
	
	/**
	 * Marks the full-square cells and gathers, per cell, the other polygons found in any layer.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<PolygonDef>[][] collect(EditorSceneModel model, int cols, int rows, boolean[][] full)
	{
		ArrayList<PolygonDef>[][] partial = new ArrayList[rows][cols];
		
		for(Layer layer : model.getLayers())
		{
			for(int row = 0; row < rows; row++)
			{
				for(int col = 0; col < cols; col++)
				{
					TileSelection s = layer.getTileAt(col, row);
					PolygonDef p = (s == null) ? null : getPolygon(s.getTile());
					
					if(p == null)
					{
						continue;
					}
					
					if(isFullSquare(p))
					{
						// A full mark is never cleared; a partial tile in a later layer is still
						// listed here but dropped by processScene.
						full[row][col] = true;
					}
					
					else
					{
						if(partial[row][col] == null)
						{
							partial[row][col] = new ArrayList<PolygonDef>();
						}
						
						partial[row][col].add(p);
					}
				}
			}
		}
		
		return partial;
	}
	
	private static PolygonDef getPolygon(EditableTile tile)
	{
		if(tile == null)
		{
			return null;
		}
		
		// Only shape 0 of a tile counts; other shapes, and shapes that are not polygons, add no
		// terrain.
		ShapeEntry entry = tile.getShape(0);
		ShapeDef def = (entry == null) ? null : entry.getShape();
		
		if(def instanceof PolygonDef && ((PolygonDef) def).getVertexCount() >= 3)
		{
			return (PolygonDef) def;
		}
		
		return null;
	}
	
	/**
	 * true when the polygon is exactly the unit square, whatever its vertex order.
	 */
	static boolean isFullSquare(PolygonDef p)
	{
		if(p.getVertexCount() != 4)
		{
			return false;
		}
		
		boolean[] corners = new boolean[4];
		
		for(Vec2 v : p.getVertexList())
		{
			int cx = corner(v.x);
			int cy = corner(v.y);
			
			if(cx < 0 || cy < 0)
			{
				return false;
			}
			
			// The slot is cy*2+cx, so (0,0), (1,0), (0,1) and (1,1) fill slots 0 to 3. A repeated
			// corner leaves one slot false and fails the test.
			corners[cy * 2 + cx] = true;
		}
		
		return corners[0] && corners[1] && corners[2] && corners[3];
	}
	
	private static int corner(float f)
	{
		if(Math.abs(f) < EPSILON)
		{
			return 0;
		}
		
		if(Math.abs(f - 1) < EPSILON)
		{
			return 1;
		}
		
		return -1;
	}
	
	/**
	 * Greedy rectangle cover of the full cells, top to bottom and left to right.
	 */
	static ArrayList<PolygonDef> mergeFullCells(boolean[][] full, int tw, int th)
	{
		ArrayList<PolygonDef> result = new ArrayList<PolygonDef>();
		int rows = full.length;
		int cols = rows == 0 ? 0 : full[0].length;
		boolean[][] used = new boolean[rows][cols];
		
		for(int row = 0; row < rows; row++)
		{
			int col = 0;
			
			while(col < cols)
			{
				// Cells already covered by a rectangle started on a higher row are skipped.
				if(!full[row][col] || used[row][col])
				{
					col++;
					continue;
				}
				
				int end = col;
				
				// Extends the run right over full, unused cells; e.g. full cells at columns 2, 3
				// and 4 give col 2 and end 4.
				while(end + 1 < cols && full[row][end + 1] && !used[row][end + 1])
				{
					end++;
				}
				
				int bottom = row;
				
				// Grows down only while the next row is full and unused across the whole run; e.g.
				// rows 1 and 2 full at 2-4 but row 3 only at 2-3 gives bottom 2.
				while(bottom + 1 < rows && isFreeRun(full, used, bottom + 1, col, end))
				{
					bottom++;
				}
				
				for(int r = row; r <= bottom; r++)
				{
					for(int c = col; c <= end; c++)
					{
						used[r][c] = true;
					}
				}
				
				// Uses the outer cell edges; e.g. columns 2 to 4 and rows 0 to 2 with 32x32 tiles
				// give x 64 to 160 and y 0 to 96.
				result.add(rectangle(col * tw, row * th, (end + 1) * tw, (bottom + 1) * th));
				col = end + 1;
			}
		}
		
		return result;
	}
	
	private static boolean isFreeRun(boolean[][] full, boolean[][] used, int row, int from, int to)
	{
		for(int c = from; c <= to; c++)
		{
			if(!full[row][c] || used[row][c])
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Same vertex order as the unit square of the default shapes: top left, bottom left, bottom
	 * right, top right.
	 */
	private static PolygonDef rectangle(float x0, float y0, float x1, float y1)
	{
		PolygonDef p = new PolygonDef();
		p.addVertex(new Vec2(x0, y0));
		p.addVertex(new Vec2(x0, y1));
		p.addVertex(new Vec2(x1, y1));
		p.addVertex(new Vec2(x1, y0));
		return p;
	}
	
	/**
	 * A copy of the cell's polygon scaled to the tile size and moved to the cell.
	 */
	private static PolygonDef toScene(PolygonDef p, int col, int row, int tw, int th)
	{
		PolygonDef copy = new PolygonDef(p);
		
		for(Vec2 v : copy.getVertexList())
		{
			// Cell units become pixels; e.g. vertex (0.5, 1) in column 3, row 2 with 32-pixel
			// tiles lands at (112, 96).
			v.x = (col + v.x) * tw;
			v.y = (row + v.y) * th;
		}
		
		return copy;
	}
}
