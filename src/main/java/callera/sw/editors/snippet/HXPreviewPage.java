/*
 * Shows a read-only, highlighted preview of the code the snippet designer generates for the "HAXE"
 * language, and fills it once when the page is built. load takes the designer's code array and
 * runs its first element through a jastyle formatter. It writes the formatted text back into that
 * element and wraps the whole array in an actor or scene template from SnippetsWriter. If
 * formatting throws, the error is logged and the unformatted code goes into the template instead.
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
public final class HXPreviewPage extends JPanel
{
	private ISnippet model;
	private SnippetDesignTab tab;
	
	private RSyntaxTextArea editor;
	
	public HXPreviewPage(SnippetDesignTab tab, ISnippet model)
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
		
		// Because the constructor loads, the tab's snippet designer must already exist when this
		// page is created.
		load();
	}
	
	public void load()
	{
		load("HAXE");
	}

	public void load(String language)
	{
		String[] outputCode = tab.getSnippetDesigner().getCode(language);
		
		try
		{
			ASFormatter formatter = new ASFormatter();
			// Brackets go on their own lines, one-line blocks and else-ifs are split, empty lines
			// are dropped and operators are padded, so "x=1;" comes out as "x = 1;".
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
                		new ByteArrayInputStream(
                			outputCode[0].getBytes()
                		)
                	)
                );
			
			ASStreamIterator streamIterator = new ASStreamIterator(in);
			formatter.init(streamIterator);
			
			while(formatter.hasMoreLines()) 
			{
				// Every formatted line gets two leading tabs, so "x = 1;" is written as "\t\tx =
				// 1;".
				out.println("\t\t" + formatter.nextLine().toString());
			}
			
			out.flush();
			out.close();
			in.close();
			
			// Only element 0 is formatted. Any other elements of the array reach the template
			// unchanged, and the array returned by getCode is changed in place.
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
}
