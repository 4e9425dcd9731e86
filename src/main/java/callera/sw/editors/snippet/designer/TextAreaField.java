/*
 * Provides a fixed-size, multi-line text field for a Block, built as a transparent panel around a
 * wrapping JTextArea. Mouse presses, drags and releases are converted to the edit area's
 * coordinates and forwarded there; if no edit area is attached, they go to the parent block's
 * ghost adapters. Each insertion or removal marks the edit area dirty and becomes a TextChange in
 * the designer's undo manager. Consecutive edits in the same direction merge into one step, and
 * the field paints at reduced opacity while its block is commented.
 */
package callera.sw.editors.snippet.designer;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

import callera.sw.loc.LanguagePack;
import callera.sw.util.EscapeChars;
import callera.sw.util.UI;

public class TextAreaField extends JPanel implements FocusListener, MouseListener, MouseMotionListener, DocumentListener, AbstractField
{	
	public static final int WIDTH = 250;
	public static final int HEIGHT = 60;
	public static final int RIGHT_PADDING = 4;

	public Font font = new Font("Verdana", Font.PLAIN, 10);
	public Color fontColor = new Color(50, 50, 50);
	private EditArea editArea;
	private Block parentBlock;
	
	private JTextArea textField;
	
	/**
	 * Composite applied in paintComponent while the parent block is commented, so the field draws
	 * at about one-third opacity.
	 */
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f);
	
	/**
	 * The text as it stood before the next change. It is null until focus is first gained, and
	 * undo and redo keep it in step with the restored text.
	 */
	private String oldText;
	
	public TextAreaField(EditArea editArea, Block parent)
	{
		this.editArea = editArea;
		this.parentBlock = parent;
		
		// The requested rows and columns do not set the final size, because the panel's fixed
		// dimensions limit what the scroll pane gets.
		textField = new JTextArea(10, 3);				
		textField.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		textField.setLineWrap(true);
		textField.setWrapStyleWord(true);
		
		JScrollPane scroll = UI.createScrollPane(textField);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);		
		scroll.setMinimumSize(new Dimension(WIDTH, HEIGHT));
		
		setLayout(new BorderLayout());
		add(scroll, BorderLayout.CENTER);
		
		// The transparent colour and the non-opaque flag together let the block underneath show
		// around the text area.
		setBackground(new Color(0,0,0,0));
		setOpaque(false);
		setBorder(null);
						
		if(LanguagePack.usingEasternLanguage())
		{
			font = new Font("Arial Unicode MS", Font.PLAIN, 12);
		}
				
		setFont(font);		
		setForeground(fontColor);
		
		// Setting the same preferred, minimum and maximum size keeps layouts from resizing the
		// field.
		Dimension d = new Dimension(WIDTH, HEIGHT);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		
		textField.getDocument().addDocumentListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		textField.addFocusListener(this);
	}
	
	public void focusGained(FocusEvent e)
	{
		// Records the baseline text only on the first focus; later focus changes keep the value
		// that the document listeners maintain.
		if(oldText == null)
		{
			oldText = textField.getText();
		}
	}
	
	public void focusLost(FocusEvent e)
	{	
	}

	public void paintComponent(Graphics g)
	{
		// The original composite is saved and restored afterwards, so the reduced opacity applies
		// only to this component's own painting.
		Composite composite = ((Graphics2D)g).getComposite();
		
		if(parentBlock.isCommented())
		{
			((Graphics2D)g).setComposite(alpha);
		}
		
		super.paintComponent(g);
		
		((Graphics2D)g).setComposite(composite);
	}
	
	public void mouseMoved(MouseEvent e)
	{
	}
	
	public void mouseDragged(MouseEvent e)
	{
		if(editArea != null)
		{
			// The event is converted to edit-area coordinates so that dragging over the field
			// behaves like dragging the block itself.
			editArea.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, editArea));
		}
		
		else
		{
			parentBlock.getGhostMotionAdapter().mouseDragged(SwingUtilities.convertMouseEvent(this, e, parentBlock));
		}
	}
	
	public void mouseClicked(MouseEvent e)
	{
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

	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}	

	public void disableField()
	{
		textField.setEnabled(false);
		textField.setEditable(false);
	}
	
	/**
	 * Copies text only when the source is another TextAreaField; any other field type is ignored.
	 * Because setText fires document events, this also records undo edits when an edit area is
	 * attached.
	 */
	public void setTo(Block parent, AbstractField f)
	{
		if(f instanceof TextAreaField)
		{
			TextAreaField field = (TextAreaField) f;
			textField.setText(field.getFieldValue());
		}
	}
	
	public void setEditArea(EditArea area)
	{
		editArea = area;
	}

	/**
	 * For example, if oldText is "ab" and a "c" is typed, this builds TextChange("ab", "abc",
	 * false). It is committed only when a designer exists and a baseline is known, and oldText
	 * then becomes "abc".
	 */
	public void insertUpdate(DocumentEvent e) 
	{
		if(editArea != null)
		{
			editArea.markDirty();
			
			TextChange edit = new TextChange(oldText, textField.getText(), false);
			
			SnippetDesigner d = editArea.getParentPanel();
						
			if(d != null && oldText != null)
			{						
				d.getUndoManager().commitEdit(edit);
			}
			
			oldText = textField.getText();
		}
	}

	public void removeUpdate(DocumentEvent e)
	{
		if(editArea != null)
		{
			editArea.markDirty();
			
			// The erased flag is true here, so removals merge only with other removals and never
			// with insertions.
			TextChange edit = new TextChange(oldText, textField.getText(), true);
			oldText = textField.getText();
		
			SnippetDesigner d = editArea.getParentPanel();
						
			if(d != null && oldText != null)
			{						
				d.getUndoManager().commitEdit(edit);
			}
		}
	}

	public void changedUpdate(DocumentEvent e)
	{
	}
	
	public String getFieldValue()
	{
		return textField.getText();
    }
	
	public void setFieldValue(Object val)
	{
		// The stored value is XML-escaped text, so it is unescaped before it is shown.
		textField.setText(EscapeChars.fromXML(val.toString()));
	}
	
	/**
	 * Records one text transition of this field for undo. The UndoManager offers each new edit to
	 * the last one through addEdit, so typing "a", "b", "c" in a row becomes a single edit from
	 * the original text to "abc" that one undo reverts.
	 */
	public class TextChange extends AbstractUndoableEdit 
	{		
        String oldText;
        String newText;     
        boolean textErased;
        /**
         * Used in addEdit so that only edits from the same field instance are merged.
         */
        TextAreaField outer = TextAreaField.this;
        
        public TextChange(String oldText, String newText, boolean textErased) 
        {
            this.oldText = oldText;
            this.newText = newText;
            this.textErased = textErased;
        }
        
        public void undo()
        {         
            // The superclass call enforces the undo/redo state and throws if undo is not currently
            // allowed.
            super.undo();
           
            // The listener is detached during setText so that restoring text does not record a new
            // edit; afterwards oldText is synced so the next edit starts from the restored text.
            textField.getDocument().removeDocumentListener(outer);
            textField.setText(oldText);
            textField.getDocument().addDocumentListener(outer);
           
            TextAreaField.this.oldText = oldText;
        }

        public void redo() 
        {             
        	super.redo();
        	
        	textField.getDocument().removeDocumentListener(outer);
            textField.setText(newText);
            textField.getDocument().addDocumentListener(outer);
            
            TextAreaField.this.oldText = newText;
        }
        
        /**
         * An absorbed edit only extends newText, so oldText keeps the state from before the whole
         * run. Returning false makes the manager store the new edit as a separate step.
         */
        public boolean addEdit(UndoableEdit anEdit) 
		{
        	if (anEdit instanceof TextChange) 
        	{
        		TextChange edit = (TextChange)anEdit;
        		
	            if((outer == edit.outer) && (textErased == edit.textErased))
	            {
	            	this.newText = edit.newText;
	            	return true;
	            }
        	}
            
            return false;
        }   
    }
}
