/*
 * Fills a read-only preview with the snippet designer's code for the "OBJC" language, highlighted
 * in the C++ style, as soon as the page is constructed. load reformats the first element of the
 * code array with jastyle, stores the result back into that element and passes the array to
 * SnippetsWriter. SnippetsWriter builds an actor or scene template from it, depending on the
 * model. A formatting exception is logged and leaves the raw code in place, so the preview still
 * appears unformatted.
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
public final class ObjectiveCPreviewPage extends JPanel
{
	private ISnippet model;
	private SnippetDesignTab tab;
	
	private RSyntaxTextArea editor;
	
	public ObjectiveCPreviewPage(SnippetDesignTab tab, ISnippet model)
	{
		this.tab = tab;
		this.model = model;

		setLayout(new BorderLayout());
		editor = new RSyntaxTextArea();
		editor.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_CPLUSPLUS);
		
		editor.setEditable(false);
		
		RTextScrollPane scroller = new RTextScrollPane(editor);
		IAppWidgetFactory.makeIAppScrollPane(scroller);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		editor.setBorder(BorderFactory.createEmptyBorder());
		
		add(scroller, BorderLayout.CENTER);
		
		// The constructor calls load, so the tab must already give access to a snippet designer at
		// this point.
		load();
	}
	
	public void load()
	{
		load("OBJC");
	}

	public void load(String language)
	{
		String[] outputCode = tab.getSnippetDesigner().getCode(language);
		
		try
		{
			ASFormatter formatter = new ASFormatter();
			// Breaking brackets and blocks, deleting empty lines and padding operators turn
			// "if(a==b){c();}" into separate lines with "a == b" spaced out.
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
				// Each line the formatter yields is written with two tab characters in front, e.g.
				// "c();" becomes "\t\tc();".
				out.println("\t\t" + formatter.nextLine().toString());
			}
			
			out.flush();
			out.close();
			in.close();
			
			// The formatted text overwrites element 0 of the array from getCode. The remaining
			// elements are passed to the template as they came.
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
