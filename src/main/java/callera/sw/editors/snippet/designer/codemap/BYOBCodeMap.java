/*
 * Generates the full definition of a custom block's function: a signature built from the block
 * spec's field types and names, a return type, and a body marked ~. In AS3 and Haxe each field
 * becomes a typed parameter; in Objective-C the method takes one NSArray and unpacks each field
 * from it into a local. For a non-global block in an actor snippet, field 0 gets no parameter and
 * the body instead opens with a __Self variable bound to the actor.
 */
package callera.sw.editors.snippet.designer.codemap;

import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;
import callera.sw.data.CustomBlock;
import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.Definition;

public class BYOBCodeMap implements CodeMap
{
	/**
	 * Supplies the spec, name and global flag; model is read only to tell whether the snippet
	 * belongs to an actor.
	 */
	private CustomBlock customBlock;
	private ISnippet model;
	
	public BYOBCodeMap(CustomBlock cb, ISnippet s)
	{
		this.customBlock = cb;
		this.model = s;
	}
	
	public String getCode(Block b, String lang)
	{
		String result;
		
		if(lang.equals(CodeMap.AS3))
		{			
			String params = "";
			int counter = 0;
			
			for(Definition.Type type: customBlock.getSpec().fields)
			{
				// In an actor snippet a non-global block's first field is the actor itself, which
				// __Self covers, so it is skipped here.
				if (model.isActor() && !customBlock.isGlobal() && (counter == 0))
				{
					counter++;
					continue;
				}

				String paramName = IVariable.getFormalType(type.toString(), true);
				String varName = customBlock.getSpec().fieldNames[counter];
				
				// Names keep only letters and digits behind a __ prefix, so "move speed!" becomes
				// __movespeed; BYOBGetterCodeMap builds the same name to read the parameter.
				varName = "__" + varName.replaceAll("[^a-zA-Z0-9]", "");
													
				params += varName + ":" + paramName;
				
				// A comma follows every field but the last: with field names [actor, a, b] in a
				// non-global actor block this gives "__a:T, __b:T", each T coming from
				// getFormalType.
				if(counter < customBlock.getSpec().fields.length - 1)
				{
					params += ", ";
				}
				
				counter++;
			}
			
			// The header comment gets one "~ " for every field, skipped ones included.
			String throwaway = "";
			for(Definition.Type type: customBlock.getSpec().fields)
				throwaway += "~ ";
			
			String returnType = "void";
			
			returnType = IVariable.getFormalType(customBlock.getSpec().returnType.toString(), true);
			
			// Global blocks are declared static; the non-global actor case adds the __Self line
			// before the body.
			result = "\n\n/* Params are:" + 
					 throwaway + "*/\n" +
					 "public " + ((customBlock.isGlobal()) ? "static " : "") + "function " + customBlock.getName() + "(" + params + "):" + returnType + "\n" + 
					 "{\n" +
					 ((!customBlock.isGlobal() && model.isActor()) ? "var __Self:Actor = actor;\n" : "") +
					 "~\n" + 
					 "}";
		}
		
		else if(lang.equals(CodeMap.HX))
		{			
			String params = "";
			int counter = 0;
			
			for(Definition.Type type: customBlock.getSpec().fields)
			{
				if (model.isActor() && !customBlock.isGlobal() && (counter == 0))
				{
					counter++;
					continue;
				}

				String paramName = IVariable.getFormalType(type.toString(), CodeMap.HX, true);
				String varName = customBlock.getSpec().fieldNames[counter];
				
				varName = "__" + varName.replaceAll("[^a-zA-Z0-9]", "");
													
				params += varName + ":" + paramName;
				
				if(counter < customBlock.getSpec().fields.length - 1)
				{
					params += ", ";
				}
				
				counter++;
			}
			
			String throwaway = "";
			for(Definition.Type type: customBlock.getSpec().fields)
				throwaway += "~ ";
			
			String returnType = "void";
			
			returnType = IVariable.getFormalType(customBlock.getSpec().returnType.toString(), CodeMap.HX, true);
			
			result = "\n\n/* Params are:" + 
					 throwaway + "*/\n" +
					 "public " + ((customBlock.isGlobal()) ? "static " : "") + "function " + customBlock.getName() + "(" + params + "):" + returnType + "\n" + 
					 "{\n" +
					 ((!customBlock.isGlobal() && model.isActor()) ? "var __Self:Actor = actor;\n" : "") + 
					 "~\n" + 
					 "}";
		}
		
		else
		{
			String params = "";
			int counter = 0;
			
			for(Definition.Type type: customBlock.getSpec().fields)
			{
				if (model.isActor() && !customBlock.isGlobal() && (counter == 0))
				{
					counter++;
					continue;
				}

				String paramName = IVariable.getFormalType(type.toString(), "OBJC", true);
				String varName = customBlock.getSpec().fieldNames[counter];
				
				varName = "__" + varName.replaceAll("[^a-zA-Z0-9]", "");
				
				// Snippets that skip no field raise the index for this statement only, so
				// field 0 reads args index 0. In an actor behavior field 1 reads index 0.
				if(!model.isActor() || customBlock.isGlobal())
					counter++;
				
				// Numbers and booleans arrive boxed in the array, so they are unboxed with
				// floatValue or boolValue; other types are cast from the array element directly.
				if(type == Definition.Type.NUMBER)
				{
					params += paramName + " " + varName + " = (" + paramName + ") [[args objectAtIndex:" + (counter-1) + "] floatValue];" + "\n";
				}
				else if(type == Definition.Type.BOOLEAN)
				{
					params += paramName + " " + varName + " = (" + paramName + ") [[args objectAtIndex:" + (counter-1) + "] boolValue];" + "\n";
				}
				else
				{
					params += paramName + " " + varName + " = (" + paramName + ") [args objectAtIndex:" + (counter-1) + "];" + "\n";
				}
				
				// Undoing the temporary raise lets the newline test and the loop's own increment
				// see the true field index again.
				if(!model.isActor() || customBlock.isGlobal())
					counter--;
				
				if(counter < customBlock.getSpec().fields.length - 1)
				{
					params += "\n";
				}
				
				counter++;
			}
			
			String throwaway = "";
			for(Definition.Type type: customBlock.getSpec().fields)
				throwaway += "~ ";
			
			String returnType = "void";
			
			returnType = IVariable.getFormalType(customBlock.getSpec().returnType.toString(), "OBJC", true);
			
			// Primitive return types are declared as NSNumber*, matching CustomBlockCodeMap, which
			// unboxes such results with floatValue or boolValue at the call site.
			if (returnType.equals("float") || returnType.equals("int") || returnType.equals("BOOL"))
			{
				returnType = "NSNumber*";
			}
			
			// Global blocks become class methods (+), others instance methods (-), each taking all
			// fields as one NSArray named args.
			result = "\n\n/* Params are:" + 
					 throwaway + "*/\n" +
					 ((customBlock.isGlobal()) ? "+ " : "- ") + "( " + returnType + ") " + customBlock.getName() + ":(NSArray*)args\n" + 
					 "{\n" +
					 ((!customBlock.isGlobal() && model.isActor()) ? "Actor* __Self = mActor;\n" : "") + 
					 params + 
					 "~\n" + 
					 "}";
		}
		
		return result;
	}
}
