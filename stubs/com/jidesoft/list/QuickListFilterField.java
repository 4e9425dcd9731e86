// Stand-in for JIDE's commercial com.jidesoft.list.QuickListFilterField: a text field whose text
// filters a FilterableListModel over the given ListModel (case-insensitive match of each
// element's text, anywhere or from the start, with optional * and ? wildcards), applied after
// the searching delay.
package com.jidesoft.list;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class QuickListFilterField extends JPanel
{
	private JTextField textField;
	private FilterableListModel<Object> displayListModel;
	private boolean fromStart;
	private boolean wildcardEnabled;
	private Timer timer;
	
	@SuppressWarnings("unchecked")
	public QuickListFilterField(ListModel<?> listModel)
	{
		super(new BorderLayout());
		
		displayListModel = new FilterableListModel<Object>((ListModel<Object>) listModel);
		textField = new JTextField();
		add(textField, BorderLayout.CENTER);
		
		timer = new Timer(200, e -> applyFilter());
		timer.setRepeats(false);
		
		textField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				textChanged();
			}
			
			public void removeUpdate(DocumentEvent e)
			{
				textChanged();
			}
			
			public void changedUpdate(DocumentEvent e)
			{
				textChanged();
			}
		});
	}
	
	public JTextField getTextField()
	{
		return textField;
	}
	
	public FilterableListModel<Object> getDisplayListModel()
	{
		return displayListModel;
	}
	
	public void setFromStart(boolean fromStart)
	{
		this.fromStart = fromStart;
		applyFilter();
	}
	
	public void setWildcardEnabled(boolean wildcardEnabled)
	{
		this.wildcardEnabled = wildcardEnabled;
		applyFilter();
	}
	
	/**
	 * Milliseconds between the last keystroke and filtering; 0 filters on every keystroke.
	 */
	public void setSearchingDelay(int delay)
	{
		timer.setInitialDelay(Math.max(0, delay));
	}
	
	private void textChanged()
	{
		if(timer.getInitialDelay() <= 0)
		{
			applyFilter();
		}
		
		else
		{
			timer.restart();
		}
	}
	
	private void applyFilter()
	{
		String text = textField.getText();
		
		if(text == null || text.isEmpty())
		{
			displayListModel.setFilter(null);
			return;
		}
		
		StringBuilder regex = new StringBuilder(fromStart ? "^" : "");
		
		for(char c : text.toCharArray())
		{
			if(wildcardEnabled && c == '*')
			{
				regex.append(".*");
			}
			
			else if(wildcardEnabled && c == '?')
			{
				regex.append('.');
			}
			
			else
			{
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		
		final Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
		displayListModel.setFilter(element -> element != null && pattern.matcher(element.toString()).find());
	}
}
