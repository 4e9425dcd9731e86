/*
 * Describes a span of code as inclusive line and column bounds and tests whether a position falls
 * inside it.
 */
package callera.sw.editors.snippet.designer;

public class CodeRange 
{
    private int startLine, endLine;
    private int startCol, endCol;

    public CodeRange(int startLine, int endLine)
    {
        setRange(startLine, endLine);
    }

    public CodeRange(int line, int startCol, int endCol)
    {
        setRange(line, startCol, endCol);
    }

    /**
     * The second value is stored directly as the end line, and every column from 1 to
     * Integer.MAX_VALUE is covered.
     */
    public void setRange(int startLine, int numLines)
    {
        endCol = Integer.MAX_VALUE;
        startCol = 1;

        this.startLine = startLine;
        endLine = numLines;
    }

    public void setRange(int line, int startCol, int endCol)
    {
        this.startLine = line;
        this.endLine = line;
        this.startCol = startCol;
        this.endCol = endCol;
    }

    public int getStartLine()
    {
        return startLine;
    }

    public int getEndLine()
    {
        return endLine;
    }

    public int getStartCol()
    {
        return startCol;
    }

    public int getEndCol()
    {
        return endCol;
    }

    public void setStartLine(int line)
    {
        startLine = line;
    }

    public void setEndLine(int line)
    {
        endLine = line;
    }

    public void setStartCol(int col)
    {
        startCol = col;
    }

    public void setEndCol(int col)
    {
        endCol = col;
    }

    public boolean contains(int line, int col)
    {
        if(line >= startLine && line <= endLine)
        {
            if(col >= startCol && col <= endCol)
                return true;
        }

        return false;
    }
}
