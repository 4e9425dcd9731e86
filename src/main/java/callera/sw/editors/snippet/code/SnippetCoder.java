/*
 * Builds a behavior's code editor panel in two steps. The constructor lays out a toolbar of check,
 * refresh and API buttons whose actions report to the SnippetPanel, and setEditor later adds the
 * syntax text area with word completion. Until setEditor runs, text kept from an earlier session
 * stands in for the editor's content in getText. The completion list mixes fixed ActionScript
 * words with every call name found in the blocks' generated AS3 code. close detaches the panel
 * from the document and the actions and drops the editor.
 */
package callera.sw.editors.snippet.code;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionCellRenderer;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import callera.core.engine.base.BaseSnippet;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.editors.snippet.designer.Definitions;
import callera.sw.editors.snippet.designer.codemap.CodeMap;
import callera.sw.lnf.Theme;

/**
 * The code area of a code-mode behavior: the text area with completion of ActionScript words and
 * of the engine calls the blocks use, and the check, refresh and API actions, which go to the
 * behavior's SnippetPanel.
 */
@SuppressWarnings("serial")
public class SnippetCoder extends JPanel
{
	/**
	 * Fixed completion words; "for each" is one entry even though it has a space.
	 */
	private static final String[] KEYWORDS =
	{
		"break", "case", "class", "const", "continue", "default", "else", "extends", "false", "for", "for each",
		"function", "if", "implements", "import", "in", "is", "new", "null", "override", "package", "private",
		"protected", "public", "return", "static", "super", "switch", "this", "true", "var", "void", "while",
		"Array", "Boolean", "int", "Number", "Object", "String", "uint", "Math", "Actor", "Region", "Scene"
	};
	
	/**
	 * An identifier followed directly by "(". In "a.getX(1) + foo (2)" it finds "getX", but not
	 * "foo", because of the space.
	 */
	private static final Pattern CALL = Pattern.compile("([A-Za-z_]\\w*)\\(");
	
	private SnippetPanel panel;
	/**
	 * Text from an earlier session of the tab, cleared once it has been put into the editor.
	 */
	private String cachedData;
	
	private RSyntaxTextArea editor;
	private RTextScrollPane scroller;
	
	private SAction checkAction, refreshAction, apiAction;
	
	public SnippetCoder(SnippetPanel panel, SnippetCodeTab tab, BaseSnippet model, String cachedData)
	{
		this.panel = panel;
		this.cachedData = cachedData;
		
		setLayout(new BorderLayout());
		setOpaque(false);
		
		checkAction = Actions.getAction("sb.run.check").getCopy();
		// Each action reports to the SnippetPanel, which handles check, refresh and API.
		checkAction.setListener(panel);
		refreshAction = Actions.getAction("sb.run.refresh").getCopy();
		refreshAction.setListener(panel);
		apiAction = Actions.getAction("sb.help.javadoc").getCopy();
		apiAction.setListener(panel);
		
		JPanel bar = new JPanel();
		bar.setBackground(Theme.APP_COLOR);
		bar.setLayout(new BoxLayout(bar, BoxLayout.X_AXIS));
		bar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		bar.add(new JButton(checkAction));
		bar.add(Box.createHorizontalStrut(5));
		bar.add(new JButton(refreshAction));
		// The glue pushes the API button to the right edge while check and refresh stay on the
		// left.
		bar.add(Box.createHorizontalGlue());
		bar.add(new JButton(apiAction));
		
		add(bar, BorderLayout.NORTH);
	}
	
	/**
	 * Shows the text area; text kept from an earlier session of the tab replaces what was read.
	 */
	public void setEditor(RSyntaxTextArea editor, RTextScrollPane scroller)
	{
		this.editor = editor;
		this.scroller = scroller;
		
		if(cachedData != null)
		{
			editor.setText(cachedData);
			// Cleared so getText now reads the editor and the old text is not applied twice.
			cachedData = null;
		}
		
		editor.setCaretPosition(0);
		// Dropping the edit history after loading keeps the loaded text from being undone.
		editor.discardAllEdits();
		// The panel starts listening only after the history is cleared, so it hears user edits and
		// not the load.
		editor.getDocument().addUndoableEditListener(panel);
		
		AutoCompletion ac = new AutoCompletion(createCompletionProvider());
		ac.setListCellRenderer(new MyRenderer());
		ac.setAutoActivationEnabled(true);
		// The list pops up by itself 300 ms after typing pauses.
		ac.setAutoActivationDelay(300);
		ac.install(editor);
		
		add(scroller, BorderLayout.CENTER);
		// The scroller is added after the panel may already be on screen, so the layout is redone.
		revalidate();
	}
	
	public RSyntaxTextArea getEditor()
	{
		return editor;
	}
	
	public String getText()
	{
		// Before setEditor this gives the kept text or ""; after close, with both fields null, it
		// gives "".
		return editor != null ? editor.getText() : (cachedData == null ? "" : cachedData);
	}
	
	public void mountMenu(JMenu menu)
	{
		// RTextArea's shared actions act on the text area that has focus, not only on this editor.
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.UNDO_ACTION)));
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.REDO_ACTION)));
		menu.addSeparator();
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.CUT_ACTION)));
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.COPY_ACTION)));
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.PASTE_ACTION)));
		menu.add(new JMenuItem(RTextArea.getAction(RTextArea.SELECT_ALL_ACTION)));
		menu.addSeparator();
		menu.add(new JMenuItem(checkAction));
		menu.add(new JMenuItem(refreshAction));
	}
	
	/**
	 * ActionScript words and every engine call named in the AS3 code of the blocks.
	 */
	public static CompletionProvider createCompletionProvider()
	{
		DefaultCompletionProvider provider = new DefaultCompletionProvider();
		// A TreeSet drops repeated names and sorts them case-sensitively, so capitalized words
		// such as "Array" come before lower-case ones.
		TreeSet<String> words = new TreeSet<String>();
		
		for(String k : KEYWORDS)
		{
			words.add(k);
		}
		
		for(Definition d : Definitions.get().values())
		{
			if(d.codeGenerator == null)
			{
				continue;
			}
			
			String code = null;
			
			try
			{
				// Called without a block; a generator that throws without one is skipped, as is
				// one that returns null.
				code = d.codeGenerator.getCode(null, CodeMap.AS3);
			}
			
			catch(Exception e)
			{
				//a code map that needs a block
			}
			
			if(code == null)
			{
				continue;
			}
			
			Matcher m = CALL.matcher(code);
			
			while(m.find())
			{
				words.add(m.group(1));
			}
		}
		
		for(String w : words)
		{
			provider.addCompletion(new BasicCompletion(provider, w));
		}
		
		return provider;
	}
	
	public void close()
	{
		if(editor != null)
		{
			// The panel is detached before the editor is dropped, so the document no longer
			// reports to it.
			editor.getDocument().removeUndoableEditListener(panel);
		}
		
		checkAction.removeListener(panel);
		refreshAction.removeListener(panel);
		apiAction.removeListener(panel);
		
		removeAll();
		// After this, getText returns the kept text or "", and setEditor must run again before the
		// editor is used.
		editor = null;
		scroller = null;
		panel = null;
	}
	
	/**
	 * Shows completions in the editor's font on the theme's colours.
	 */
	public static class MyRenderer extends CompletionCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus)
		{
			Component c = super.getListCellRendererComponent(list, value, index, selected, hasFocus);
			
			if(value instanceof Completion)
			{
				// The list shows each completion's replacement text, the inserted word itself, in
				// place of the default cell text.
				setText(((Completion) value).getReplacementText());
			}
			
			return c;
		}
	}
}
