/*
 * Attaches a DropTarget to a component, and when asked to every child it holds at the time of the
 * call. The target's listener swaps the component's border during a drag and turns a drop into a
 * single call on the Listener. handle tries the data flavors in a fixed order: file list, URI
 * list, HTML, then plain text, and it stops at the first one that yields something. The two custom
 * flavors are built once in a static block. If that fails they stay null and are skipped.
 */
package callera.sw.app.doc;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;

import callera.sw.util.debug.Debug;

/**
 * Lets files (and text or HTML, such as an image dragged from a web page) be dropped on a
 * component. While something is dragged over it, the component shows the given border. With
 * recursive set, every component inside a container takes drops too.
 * 
 * Files come as a file list, or on Linux desktops as a text/uri-list of file: URIs. Anything else
 * that can be read as text is handed over as a string with its MIME type ("text/html" or
 * "text/plain").
 */
public class FileDrop
{
	public interface Listener
	{
		public void filesDropped(File[] files);
		
		public void stringDropped(String s, String type);
	}
	
	/**
	 * Null if the static block failed to make them, which handle checks before using them.
	 */
	private static DataFlavor uriListFlavor;
	private static DataFlavor htmlFlavor;
	
	static
	{
		try
		{
			uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
			htmlFlavor = new DataFlavor("text/html;class=java.lang.String");
		}
		
		catch(ClassNotFoundException e)
		{
			Debug.error(e);
		}
	}
	
	private final Border dragBorder;
	private final Listener listener;
	private Border normalBorder;
	
	public FileDrop(Component c, Border dragBorder, boolean recursive, Listener listener)
	{
		this.dragBorder = dragBorder;
		this.listener = listener;
		
		makeDropTarget(c, recursive);
	}
	
	private void makeDropTarget(Component c, boolean recursive)
	{
		// The DropTarget registers itself on c when it is constructed, so the object does not need
		// to be kept.
		new DropTarget(c, new DropTargetAdapter()
		{
			@Override
			public void dragEnter(DropTargetDragEvent e)
			{
				// The drag is accepted as a copy when any of its flavors is a file list or text,
				// and only then does the border change.
				if(isDragOk(e.getCurrentDataFlavors()))
				{
					showDragBorder(c);
					e.acceptDrag(DnDConstants.ACTION_COPY);
				}
				
				else
				{
					e.rejectDrag();
				}
			}
			
			@Override
			public void dragExit(DropTargetEvent e)
			{
				// Puts back the border that was saved at dragEnter.
				restoreBorder(c);
			}
			
			public void drop(DropTargetDropEvent e)
			{
				// The border is restored first, so it returns to normal even if reading the data
				// fails.
				restoreBorder(c);
				
				try
				{
					// The drop must be accepted before getTransferData is used. dropComplete then
					// reports whether the listener received anything.
					e.acceptDrop(DnDConstants.ACTION_COPY);
					boolean done = handle(e.getTransferable());
					e.dropComplete(done);
				}
				
				catch(Exception ex)
				{
					Debug.error(ex);
					e.dropComplete(false);
				}
			}
		});
		
		// Components added later are not covered, because the walk only sees the children present
		// now.
		if(recursive && c instanceof Container)
		{
			for(Component child : ((Container) c).getComponents())
			{
				makeDropTarget(child, true);
			}
		}
	}
	
	private static boolean isDragOk(DataFlavor[] flavors)
	{
		for(DataFlavor f : flavors)
		{
			// Any text flavor counts, so text/uri-list and text/html drags are let in as well.
			if(f.isFlavorJavaFileListType() || f.isFlavorTextType() || f.equals(DataFlavor.stringFlavor))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Hands the dropped data to the listener. Returns false if nothing in it could be read.
	 */
	@SuppressWarnings("unchecked")
	public boolean handle(Transferable t) throws Exception
	{
		// The order matters: a file list wins over the same files given as a URI list, and HTML
		// wins over the plain text of the same drop.
		if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
		{
			List<File> files = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
			listener.filesDropped(files.toArray(new File[files.size()]));
			return true;
		}
		
		if(uriListFlavor != null && t.isDataFlavorSupported(uriListFlavor))
		{
			File[] files = filesFromURIList((String) t.getTransferData(uriListFlavor));
			
			// A URI list with no file: entries falls through to the text flavors, so a dragged web
			// link arrives as a string.
			if(files.length > 0)
			{
				listener.filesDropped(files);
				return true;
			}
		}
		
		if(htmlFlavor != null && t.isDataFlavorSupported(htmlFlavor))
		{
			listener.stringDropped((String) t.getTransferData(htmlFlavor), "text/html");
			return true;
		}
		
		if(t.isDataFlavorSupported(DataFlavor.stringFlavor))
		{
			listener.stringDropped((String) t.getTransferData(DataFlavor.stringFlavor), "text/plain");
			return true;
		}
		
		return false;
	}
	
	/**
	 * The local files named by the file: URIs of a text/uri-list (one a line, # starts a comment).
	 */
	public static File[] filesFromURIList(String data)
	{
		ArrayList<File> files = new ArrayList<File>();
		
		// Splits on LF or CRLF, the line ends that the uri-list format uses.
		for(String line : data.split("\r?\n"))
		{
			line = line.trim();
			
			if(line.length() == 0 || line.startsWith("#") || !line.startsWith("file:"))
			{
				continue;
			}
			
			try
			{
				// new File(URI) throws for URIs with a host, query or fragment. Such lines are
				// logged and skipped.
				files.add(new File(new URI(line)));
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}
		}
		
		return files.toArray(new File[files.size()]);
	}
	
	private void showDragBorder(Component c)
	{
		if(c instanceof JComponent && dragBorder != null)
		{
			JComponent jc = (JComponent) c;
			// normalBorder is shared by every target this FileDrop made, and each dragEnter
			// overwrites it with the border of the component being entered.
			normalBorder = jc.getBorder();
			jc.setBorder(dragBorder);
		}
	}
	
	private void restoreBorder(Component c)
	{
		if(c instanceof JComponent && dragBorder != null)
		{
			((JComponent) c).setBorder(normalBorder);
		}
	}
}
