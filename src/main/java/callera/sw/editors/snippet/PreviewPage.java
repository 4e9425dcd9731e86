/*
 * Builds a read-only, ActionScript-highlighted preview of the snippet's generated "AS3" code when
 * the page is constructed. load asks the designer for the code array, formats element 0 with
 * jastyle using fixed bracket, blank-line and operator rules, and writes it back. It then renders
 * the array through the actor or scene template from SnippetsWriter. If formatting fails, the
 * error is logged and the code is shown unformatted. close drops the references to the model, tab
 * and text area.
 */
package callera.sw.editors.snippet;

import com.explodingpixels.macwidgets.IAppWidgetFactory;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.github.abrarsyed.jastyle.ASFormatter;
import com.github.abrarsyed.jastyle.ASStreamIterator;
import com.github.abrarsyed.jastyle.constants.EnumBracketMode;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

import callera.core.engine.snippet.ISnippet;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.util.debug.Debug;

@SuppressWarnings("serial")
public final class PreviewPage extends JPanel
{
	private ISnippet model;
	private SnippetDesignTab tab;
	
	private RSyntaxTextArea editor;
	
	public PreviewPage(SnippetDesignTab tab, ISnippet model)
	{
		this.tab = tab;
		this.model = model;

		setLayout(new BorderLayout());
		editor = new RSyntaxTextArea();
		editor.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_ACTIONSCRIPT);
		
		editor.setEditable(false);
		
		RTextScrollPane scroller = new RTextScrollPane(editor);
		IAppWidgetFactory.makeIAppScrollPane(scroller);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		editor.setBorder(BorderFactory.createEmptyBorder());
		
		add(scroller, BorderLayout.CENTER);
		
		// Loading here requires the tab's snippet designer to be ready before this page is
		// constructed.
		load();
	}
	
	public void load()
	{
		load("AS3");
	}

	public void load(String language)
	{
		String[] outputCode = tab.getSnippetDesigner().getCode(language);
		
		try
		{
			ASFormatter formatter = new ASFormatter();
			// With these modes, braces move to their own lines, blank lines disappear and
			// operators gain spaces, so "y=y+1;" becomes "y = y + 1;".
			formatter.setBracketFormatMode(EnumBracketMode.BREAK);
			formatter.setBreakClosingHeaderBlocksMode(true);
			formatter.setBreakClosingHeaderBracketsMode(true);
			formatter.setBreakElseIfsMode(true);
			formatter.setBreakOneLineBlocksMode(true);
			formatter.setDeleteEmptyLinesMode(true);
			formatter.setParensUnPaddingMode(true);
			formatter.setParensInsidePaddingMode(false);
			formatter.setParensOutsidePaddingMode(false);
			formatter.setBreakBlocksMode(true);
			formatter.setOperatorPaddingMode(true);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter out = new PrintWriter(
				new BufferedWriter(
					new OutputStreamWriter(
						baos
					)
				)
			);
			
			BufferedReader in = 
                new BufferedReader(
                		new InputStreamReader(
                		new ByteArrayInputStream(outputCode[0].getBytes()
                		)
                	)
                );
			
			ASStreamIterator streamIterator = new ASStreamIterator(in);
			formatter.init(streamIterator);
			
			while(formatter.hasMoreLines()) 
			{
				// Two tabs precede every formatted line, so "y = y + 1;" is stored as "\t\ty = y +
				// 1;".
				out.println("\t\t" + formatter.nextLine().toString());
			}
			
			out.flush();
			out.close();
			in.close();
			
			// Only the first element is replaced with formatted text, and this changes the array
			// that getCode returned.
			outputCode[0] = new String(baos.toByteArray());
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}

		String text;
		
		if(model.isActor())
		{
			text = SnippetsWriter.createActorTemplateFromDesign(model.getClassname(), language, outputCode);			
		}
		
		else
		{
			text = SnippetsWriter.createSceneTemplateFromDesign(model.getClassname(), language, outputCode);			
		}
		
		try
		{
			editor.setText(new String(text));
		}

		catch(Exception e)
		{
			
		}
	}

	public void close()
	{
		// After close, tab and editor are null, so any later call to load fails.
		model = null;
		tab = null;
		editor = null;
	}
}
