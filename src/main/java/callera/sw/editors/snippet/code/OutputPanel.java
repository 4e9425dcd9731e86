/*
 * Text area for build output, shown in a bold 12-point Courier New font.
 */
package callera.sw.editors.snippet.code;

import java.awt.Font;

import javax.swing.JTextArea;

public final class OutputPanel extends JTextArea
{
    public OutputPanel()
    {
        super();
        
        setFont(new Font("Courier New", Font.BOLD, 12));        
    }    
}
