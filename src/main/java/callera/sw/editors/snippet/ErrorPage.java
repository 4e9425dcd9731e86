/*
 * Shows the result of checking a snippet in a read-only text area, with a bottom bar holding one
 * button that runs the check again. load builds a source template for the snippet in the given
 * language (AS3 by default) and keeps it in cacheSource for getText. It then clears the area and
 * starts a BuildOneTask, which is given this page as its output panel. The area changes only
 * through clearText, setOutputText and appendOutputText, and each of them turns editing on just
 * long enough to change the text.
 */
package callera.sw.editors.snippet;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import callera.core.engine.snippet.ISnippet;
import callera.sw.app.tasks.BuildOneTask;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;

@SuppressWarnings("serial")
public final class ErrorPage extends JPanel implements SnippetOutputPanel
{
	private ISnippet model;
	private SnippetDesignTab tab;
	
	private JTextArea editor;
	/**
	 * Holds the last generated template. It starts empty, so getText returns "" before the first
	 * load, and every load replaces it whatever the text area currently shows.
	 */
	private String cacheSource;
	
	public ErrorPage(SnippetDesignTab tab, ISnippet model)
	{
		this.tab = tab;
		this.model = model;
		
		cacheSource = "";
		
		setLayout(new BorderLayout());
		editor = new JTextArea();
		editor.setEditable(false);
		
		JScrollPane scroller = UI.createScrollPane(editor);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		editor.setBorder(BorderFactory.createEmptyBorder());
		
		add(scroller, BorderLayout.CENTER);
		add(createToolbar(), BorderLayout.SOUTH);
	}
	
	public void load()
	{
		load("AS3");
	}

	public void load(String language)
	{
		String[] java = tab.getSnippetDesigner().getCode(language);
		
		// Actor snippets and scene snippets get different templates from SnippetsWriter. Both
		// calls take the class name, the language and the designer's code array.
		if(model.isActor())
		{
			cacheSource = SnippetsWriter.createActorTemplateFromDesign(model.getClassname(), language, java);
		}
		
		else
		{
			cacheSource = SnippetsWriter.createSceneTemplateFromDesign(model.getClassname(), language, java);
		}
		
		// The area is emptied before the task is created, so output from this check starts on a
		// blank area.
		clearText();
		CalleraWorker worker = new BuildOneTask(tab.getDocument(), model, false, this);
		worker.execute();
	}
	private JPanel createToolbar()
	{
		PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		
		GroupButton button = new GroupButton(4);
		button.setText(LanguagePack.get().get("sb.run.check"));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The button always checks in the default language, not the language last passed
				// to load.
				load();
			}
		});
		
		bottomBar.add(Box.createVerticalStrut(35));
		bottomBar.add(button);
		bottomBar.add(Box.createHorizontalGlue());
		
		return bottomBar;
	}

	@Override
	public void refreshVariablesPane()
	{
	}

	@Override
	public String getText() 
	{
		return cacheSource;
	}

	@Override
	public void clearText() 
	{
		editor.setEditable(true);
		editor.setText("");
		editor.setEditable(false);
	} 

	@Override
	public void setOutputText(String text) 
	{
		editor.setEditable(true);
		editor.setText(text);
		editor.setEditable(false);
	}

	@Override
	public void appendOutputText(String text) 
	{
		editor.setEditable(true);
		editor.append(text);
		// Putting the caret at the end after each append keeps the newest output in view.
		editor.setCaretPosition(editor.getDocument().getLength());
		editor.setEditable(false);
	} 
}
