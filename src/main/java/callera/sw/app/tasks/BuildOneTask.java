/*
 * Checks one behavior in the background. It can first sync the behavior's attributes from
 * annotations in the output panel's source. It then writes every open behavior to disk, compiles
 * them all with BehaviorWriter and keeps only the messages whose file name matches this behavior's
 * class. doInBackground fills report and changedAttributes, and done shows the report; when
 * attributes changed, done also refreshes the variables pane and marks the document dirty. Any
 * exception during the work becomes the report text instead.
 */
package callera.sw.app.tasks;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.snippet.IVariable;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.snippet.SnippetOutputPanel;
import callera.sw.io.write.resource.BehaviorWriter;
import callera.sw.util.debug.Debug;

/**
 * Compiles the game's behaviors with the current text of the open ones and reports the errors of
 * one behavior on its output panel. With processAnnotations, the attributes declared in the
 * behavior's code are first read into the behavior.
 */
public class BuildOneTask extends CalleraWorker
{
	/**
	 * An attribute annotation and the field it marks, e.g.
	 * [Attribute(id="3", name="Speed", desc="How fast")] public var speed:Number = 4;
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("\\[Attribute\\(([^)]*)\\)\\]\\s*public\\s+var\\s+(\\w+)\\s*:\\s*(\\w+)(\\s*=\\s*([^;]+))?;");
	/**
	 * Matches key="value" pairs inside the annotation's parentheses; a value cannot contain a
	 * quote.
	 */
	private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
	
	private CalleraDoc doc;
	private BaseSnippet model;
	private boolean processAnnotations;
	private SnippetOutputPanel out;
	
	private String report = "";
	private boolean changedAttributes = false;
	
	public BuildOneTask(CalleraDoc doc, BaseSnippet model, boolean processAnnotations, SnippetOutputPanel out)
	{
		this.doc = doc;
		this.model = model;
		this.processAnnotations = processAnnotations;
		this.out = out;
	}
	
	@Override
	public Integer doInBackground()
	{
		// The status message is posted to the event thread rather than set from this worker.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setMessage("Checking " + model.getName() + "...");
			}
		});
		
		try
		{
			if(processAnnotations)
			{
				// Attributes are read before the behaviors are written and compiled.
				changedAttributes = readAnnotations(out.getText());
			}
			
			// Open documents may hold unsaved text, so they are written out first and the compile
			// sees the current code.
			BehaviorWriter.copyOpenedBehaviorsToDisk(G.getGame(), SW.get().getWorkspace().getAllOpenedDocuments());
			
			BehaviorWriter bw = BehaviorWriter.get();
			bw.compile();
			
			report = report(bw);
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			report = "Could not check " + model.getName() + ": " + e;
		}
		
		return 0;
	}
	
	/**
	 * The compiler messages for this behavior's class, or a line saying there are none.
	 */
	private String report(BehaviorWriter bw)
	{
		String name = model.getClassname();
		// Keeps only the simple class name: a.b.Walk gives Walk.
		name = name.substring(name.lastIndexOf('.') + 1);
		
		StringBuilder sb = new StringBuilder();
		
		if(bw.getCompileResults() != null)
		{
			for(BehaviorWriter.CompilerResult r : bw.getCompileResults())
			{
				// A message counts only when its file name, up to the first dot, equals that name,
				// so Walk.as matches Walk. Messages with no path are skipped.
				if(r.msg == null || r.msg.getPath() == null || !new File(r.msg.getPath()).getName().split("\\.")[0].equals(name))
				{
					continue;
				}
				
				sb.append("Line ").append(r.msg.getLine()).append(": ").append(r.msg.toString()).append("\n");
			}
		}
		
		return sb.length() == 0 ? model.getName() + ": no errors.\n" : sb.toString();
	}
	
	/**
	 * Adds or updates one attribute per annotation; true when any changed.
	 */
	boolean readAnnotations(String source)
	{
		if(source == null)
		{
			return false;
		}
		
		boolean changed = false;
		Matcher m = ATTRIBUTE.matcher(source);
		
		while(m.find())
		{
			// Group 1 is the annotation's parameters, group 2 the field name, group 3 its type and
			// group 5 the initial value if there is one. One pair of surrounding quotes is
			// stripped from the value, so = "Hi" gives Hi.
			String name = m.group(2);
			String type = typeOf(m.group(3));
			String value = m.group(5) == null ? "" : m.group(5).trim().replaceAll("^\"|\"$", "");
			
			String fullName = name;
			String desc = "";
			// -1 means no usable id; a non-numeric id also leaves it at -1.
			int ID = -1;
			
			Matcher p = PARAM.matcher(m.group(1));
			
			while(p.find())
			{
				if(p.group(1).equals("name"))
				{
					fullName = p.group(2);
				}
				
				else if(p.group(1).equals("desc"))
				{
					desc = p.group(2);
				}
				
				else if(p.group(1).equals("id"))
				{
					try
					{
						ID = Integer.parseInt(p.group(2));
					}
					
					catch(NumberFormatException e)
					{
						//given by the behavior below
					}
				}
			}
			
			// An existing attribute is found by id first, then by field name. When several share a
			// name, the last one in iteration order wins.
			BaseVariable old = ID == -1 ? null : model.getVariables().get(ID);
			
			if(old == null)
			{
				for(BaseVariable v : model.getVariables().values())
				{
					if(v.getName().equals(name))
					{
						old = v;
					}
				}
			}
			
			// When the type, display name and description are all unchanged, the attribute is left
			// alone; a new initial value on its own does not count as a change.
			if(old != null && old.getType().equals(type) && old.getDisplayName().equals(fullName) && old.getDescription().equals(desc))
			{
				continue;
			}
			
			if(old != null)
			{
				// A changed attribute is replaced under its old ID, so that ID stays the same.
				model.getVariables().remove(old.getID());
				ID = old.getID();
			}
			
			// A fresh ID is taken when none was found, or when the annotation's id is already held
			// by another attribute.
			if(ID == -1 || model.getVariables().containsKey(ID))
			{
				ID = model.nextVarID();
			}
			
			IVariable v = new IVariable(ID, model.getVariables().size(), name, fullName, desc, type, value, false, "");
			model.getVariables().put(ID, v);
			changed = true;
		}
		
		return changed;
	}
	
	/**
	 * The attribute type of an AS3 type name; "text" for any other.
	 */
	static String typeOf(String as3Type)
	{
		// Matching is case-sensitive, so "number" or "String" also gives "text".
		switch(as3Type)
		{
			case "Number": case "int": case "uint": return "number";
			case "Boolean": return "boolean";
			case "Actor": return "actor";
			case "ActorType": return "actortype";
			case "Array": return "list";
			case "Region": return "region";
			case "Scene": return "scene";
			case "SoundClip": return "sound";
			case "Font": return "font";
			default: return "text";
		}
	}
	
	@Override
	public void done()
	{
		super.done();
		
		out.setOutputText(report);
		
		if(changedAttributes)
		{
			// The pane and the dirty flag are updated only when readAnnotations changed something,
			// and the document may be null.
			out.refreshVariablesPane();
			
			if(doc != null)
			{
				doc.markAsDirty();
			}
		}
	}
}
