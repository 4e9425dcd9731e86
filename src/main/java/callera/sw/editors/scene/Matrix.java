/*
 * A grid addressed as (col, row), with one list per row, that can grow by inserting columns or
 * rows. A single built-in cursor walks a rectangle of cells. Call gridOp, colOp or rowOp first,
 * then loop hasNext and next, reading getOpX and getOpY for the cell just returned. Starting
 * another op resets that shared cursor.
 */
package callera.sw.editors.scene;

import java.util.ArrayList;

// A grid of values stored as a list of rows
class Matrix<T>
{
	ArrayList<ArrayList<T>> m;
	int cols;
	int rows;
	
	public Matrix(int cols, int rows)
	{
		this.cols = cols;
		this.rows = rows;
		
		m = new ArrayList<ArrayList<T>>();
		ArrayList<T> a = new ArrayList<T>();
		
		for(int i = 0; i < cols; i++)
		{
			a.add(null);
		}
		
		for(int i = 0; i < rows; i++)
		{
			// Each row is its own shallow copy of the null-filled template, so no two rows share a
			// list.
			m.add((ArrayList) a.clone());
		}
	}
	
	public T get(int col, int row)
	{
		return m.get(row).get(col);	
	}
	
	public void set(int col, int row, T t)
	{
		m.get(row).set(col, t);
	}
	
	public void addColumn(int pos)
	{
		cols++;
		for(int i = 0; i < rows; i++)
		{
			m.get(i).add(pos, null);
		}
	}
	
	public void addRow(int pos)
	{
		rows++;
		ArrayList<T> a = new ArrayList<T>();
		
		for(int i = 0; i < cols; i++)
		{
			a.add(null);
		}
		
		m.add(pos, a);
	}
	
	public ArrayList<T> readMatrix()
	{
		ArrayList<T> toReturn = new ArrayList<T>();
		
		for(int i = 0; i < rows; i++)
		{
			toReturn.addAll(m.get(i));
		}
		
		return toReturn;
	}
	
	public ArrayList<T> readCol(int pos)
	{
		ArrayList<T> toReturn = new ArrayList<T>();
		
		for(int i = 0; i < rows; i++)
		{
			toReturn.add(m.get(i).get(pos));
		}
		
		return toReturn;
	}
	
	public ArrayList<T> readRow(int pos)
	{
		ArrayList<T> toReturn = new ArrayList<T>();
		
		toReturn.addAll(m.get(pos));
		
		return toReturn;
	}
	
	private int beginX = -1;
	private int beginY = -1;
	private int x = -1;
	private int y = -1;
	private int w = -1;
	private int h = -1;
	
	/**
	 * Clips the rectangle to the grid, stores w and h as last offsets, and primes the cursor one
	 * cell left of the start. For example, with 5 columns, beginX 3 and w 4, w is clipped to 2, so
	 * columns 3 and 4 are visited. Non-positive sizes return early and keep the previous cursor.
	 */
	public void gridOp(int beginX, int beginY, int w, int h)
	{
		if(w <= 0 || h <= 0)
		{
			return;
		}
		
		if(beginX + w > cols)
		{
			w = cols - beginX;
		}
		
		if(beginY + h > rows)
		{
			h = rows - beginY;
		}
		
		this.beginX = beginX;
		this.beginY = beginY;
		this.x = beginX - 1;
		this.y = beginY;
		this.w = w - 1;
		this.h = h - 1;
	}
	
	/**
	 * Prepares iteration over the given column.
	 */
	public void colOp(int pos)
	{
		gridOp(pos, 0, 1, rows);
	}
	
	/**
	 * Prepares iteration over the given row.
	 */
	public void rowOp(int pos)
	{
		gridOp(0, pos, cols, 1);
	}
	
	public boolean hasNext()
	{
		return !(cols <= 0 || rows <= 0 || w < 0 || h < 0 || (x >= beginX + w && y >= beginY + h));
	}
	
	public T next()
	{
		x++;
		
		if(x > beginX + w)
		{
			x = beginX;
			y++;
		}
		
		return m.get(y).get(x);
	}
	
	public int getOpX()
	{
		return x;
	}
	
	public int getOpY()
	{
		return y;
	}
	
	public String toString()
	{
		String s = "";
		
		for(ArrayList<T> curList : m)
		{
			s += curList + "\n";
		}
		
		return s;
	}
}
