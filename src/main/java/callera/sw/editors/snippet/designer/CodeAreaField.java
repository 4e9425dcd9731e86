/*
 * Puts a syntax-highlighting code editor with autocompletion inside a block as one of its fields,
 * at a fixed size. Text edits mark the attached EditArea dirty. Mouse presses, drags and releases
 * on the panel's own area are converted to another component's coordinates and passed on, so the
 * block can still be dragged. The panel paints at one third opacity while its block is commented,
 * and the field value is read and written as the editor's plain text.
 */
package callera.sw.editors.snippet.designer;

import com.explodingpixels.macwidgets.IAppWidgetFactory;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import callera.sw.editors.snippet.code.SnippetCoder;
import callera.sw.util.EscapeChars;
import callera.sw.util.Util;

public class CodeAreaField 
extends JPanel 
implements FocusListener, MouseListener, MouseMotionListener, DocumentListener, AbstractField
{
	/**
	 * Public mutable statics; each field reads them once in its constructor, so a later change
	 * only affects fields created afterwards.
	 */
	public static int WIDTH = 420;
	public static int HEIGHT = 190;
	
	//Extra height on Windows, applied once for the class
	static
	{
		if(Util.isWindows())
		{
			// Runs once at class load, making the height 220 on Windows instead of 190.
			HEIGHT += 30;
		}
	}
	
	public static final int RIGHT_PADDING = 4;

	private EditArea editArea;
	private Block parentBlock;
	private RSyntaxTextArea editor;
		
	/**
	 * Shared by all instances; SRC_OVER at 0.33 draws the panel at one third opacity.
	 */
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f);	
	private String oldText;
	
	public CodeAreaField(EditArea editArea, Block parent)
	{
		this.editArea = editArea;
		this.parentBlock = parent;
		
		editor = new RSyntaxTextArea();
		// The completion provider and renderer come from SnippetCoder, and the delays and window
		// sizes below are in milliseconds and pixels.
		editor.setSyntaxEditingStyle("text/actionscript");	
		
		CompletionProvider provider = SnippetCoder.createCompletionProvider();		
		AutoCompletion ac = new AutoCompletion(provider);
		ac.setListCellRenderer(new SnippetCoder.MyRenderer());
		ac.setShowDescWindow(true);
		ac.setParameterAssistanceEnabled(true);
		ac.setAutoActivationEnabled(true);
		ac.setAutoActivationDelay(200);
		ac.setDescriptionWindowSize(400, 220);
		ac.setChoicesWindowSize(400, 220);
		ac.install(editor);
	
		RTextScrollPane scroller = new RTextScrollPane(editor);
		IAppWidgetFactory.makeIAppScrollPane(scroller);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		editor.setBorder(BorderFactory.createEmptyBorder());
		
		setLayout(new BorderLayout());
		add(scroller, BorderLayout.CENTER);
		
		// Fully transparent and non-opaque so the block's own shape shows around the editor.
		setBackground(new Color(0,0,0,0));
		setOpaque(false);
		setBorder(null);
		
		Dimension d = new Dimension(WIDTH, HEIGHT);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		
		// Listening on the document rather than on key events means programmatic setText calls
		// also reach insertUpdate and removeUpdate.
		editor.getDocument().addDocumentListener(this);
		
		addMouseListener(this);
		addMouseMotionListener(this);
		
		editor.addFocusListener(this);
		
		if(Util.isWindows())
		{
        	setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		}
		
        else
        {
        	setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        }        	
	}
	
	public void focusGained(FocusEvent e)
	{
		// Captures the text only at the first focus gain; later focus events leave it unchanged.
		if(oldText == null)
		{
			oldText = editor.getText();
		}
	}
	
	public void focusLost(FocusEvent e)
	{
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
	    // The composite is saved and restored so the reduced alpha does not leak into later
	    // painting with the same Graphics.
	    Composite composite = ((Graphics2D) g).getComposite();
	    
		if(parentBlock.isCommented())
	    {
			((Graphics2D) g).setComposite(alpha);
	    }
	    
		super.paintComponent(g);
		
	    ((Graphics2D) g).setComposite(composite);
	}
	
	public void mouseMoved(MouseEvent e)
	{
	}
	
	public void mouseDragged(MouseEvent e)
	{		
		// With an edit area attached the converted event goes to it; otherwise the block's ghost
		// adapters receive it in the block's coordinates. Only events on the panel itself arrive
		// here, not those on the editor.
		if(editArea != null)
		{
			editArea.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, editArea));
		}
		
		else
		{
			parentBlock.getGhostMotionAdapter().mouseDragged(SwingUtilities.convertMouseEvent(this, e, parentBlock));
		}
	}
	
	public void mousePressed(MouseEvent e)
	{		
		if(editArea != null)
		{		
			editArea.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, editArea));
		}
		
		else
		{
			parentBlock.getGhostComponentAdapter().mousePressed(SwingUtilities.convertMouseEvent(this, e, parentBlock));
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		if(editArea != null)
		{
			editArea.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, editArea));
		}
		
		else
		{
			parentBlock.getGhostComponentAdapter().mouseReleased(SwingUtilities.convertMouseEvent(this, e, parentBlock));
		}
	}
	
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void disableField()
	{
		editor.setEnabled(false);
		editor.setEditable(false);
	}

	public void setTo(Block parent, AbstractField source)
	{
		// Text is copied only from another CodeAreaField; other field types leave this editor
		// unchanged.
		if(source instanceof CodeAreaField)
		{
			CodeAreaField field = (CodeAreaField) source;		
			editor.setText(field.getFieldValue());
		}
	}
	
	public void setEditArea(EditArea area)
	{
		editArea = area;
	}
	
	public void insertUpdate(DocumentEvent e)
	{
		if(editArea != null)
		{
			// Both insertions and removals mark the area dirty, so a setText, which removes and
			// then inserts, can mark it twice; with no edit area attached nothing is recorded.
			editArea.markDirty();
		}
	}

	public void removeUpdate(DocumentEvent e)
	{
		if(editArea != null)
		{
			editArea.markDirty();
		}
	}
	
	/**
	 * Plain-text documents fire this only for attribute changes, which do not alter the field
	 * value.
	 */
	public void changedUpdate(DocumentEvent e)
	{
	}

	public String getFieldValue()
	{
		return editor.getText();
	}

	public void setFieldValue(Object val) 
	{					
		// val must be non-null; the text is unescaped from XML before display, and the document
		// listener then marks an attached edit area dirty.
		editor.setText(EscapeChars.fromXML(val.toString())); 
	}
}
