package callera.sw.editors.snippet;

/**
 * Displays the output text of a snippet.
 */
public interface SnippetOutputPanel 
{		
	public void clearText();
	
	public void setOutputText(String text);
	
	public void appendOutputText(String text);
	
	public void refreshVariablesPane();
	
	public String getText();
}
