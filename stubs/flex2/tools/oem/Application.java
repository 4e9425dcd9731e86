// Stand-in for the Flex SDK's flex2.tools.oem.Application (the Flash compiler is not served by
// any registry). It does NO real ActionScript compilation: compile checks each .as file of the
// main file and the source paths for unbalanced (), [], {} and unclosed comments or strings and
// reports those through the Logger as errors; build then writes a minimal valid SWF (an empty
// one-frame movie of the configured player version) to the output file. The game code itself
// is not in that SWF.
package flex2.tools.oem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Application
{
	private static final String STATE_HEADER = "flex2.tools.oem stand-in state";
	/**
	 * Every report uses this single code, while the Flex compiler gives each kind of error its own
	 * number.
	 */
	private static final int SYNTAX_ERROR = 1084;
	
	private File mainFile;
	private File output;
	private Logger logger;
	private ProgressMeter progressMeter;
	private Configuration configuration;
	
	public Application(File mainFile)
	{
		this.mainFile = mainFile;
	}
	
	public void setOutput(File output)
	{
		this.output = output;
	}
	
	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}
	
	public void setProgressMeter(ProgressMeter progressMeter)
	{
		this.progressMeter = progressMeter;
	}
	
	public Configuration getDefaultConfiguration()
	{
		return new Configuration();
	}
	
	public void setConfiguration(Configuration configuration)
	{
		this.configuration = configuration;
	}
	
	/**
	 * Checks the sources, then writes the SWF. Returns the SWF's length in bytes, or 0 when a
	 * source has errors or there is no output file.
	 */
	public long build(boolean incremental) throws IOException
	{
		// The incremental flag is ignored, so each build rechecks every source; the Flex SDK
		// reuses its previous compilation when it is true.
		if(compile(incremental) != 1 || output == null)
		{
			return 0;
		}
		
		byte[] swf = createSWF(configuration != null ? configuration.getTargetPlayerMajor() : 9);
		
		if(output.getParentFile() != null)
		{
			output.getParentFile().mkdirs();
		}
		
		try(OutputStream out = new FileOutputStream(output))
		{
			out.write(swf);
		}
		
		return swf.length;
	}
	
	/**
	 * Checks every source file; returns 1 when none has errors, 0 otherwise.
	 */
	protected int compile(boolean incremental)
	{
		if(progressMeter != null)
		{
			progressMeter.start();
		}
		
		List<File> sources = collectSources();
		int errors = 0;
		
		if(mainFile == null || !mainFile.isFile())
		{
			report(mainFile, 0, 0, "Main source file not found.", "");
			errors++;
		}
		
		for(int i = 0; i < sources.size(); i++)
		{
			errors += check(sources.get(i));
			
			if(progressMeter != null)
			{
				progressMeter.percentDone((i + 1) * 100 / sources.size());
			}
		}
		
		if(progressMeter != null)
		{
			progressMeter.end();
		}
		
		return errors == 0 ? 1 : 0;
	}
	
	/**
	 * Writes only a header line and the output path, not the compiled state that the Flex SDK
	 * saves for later incremental builds.
	 */
	public void save(OutputStream out) throws IOException
	{
		String state = STATE_HEADER + "\n" + (output != null ? output.getPath() : "") + "\n";
		out.write(state.getBytes(StandardCharsets.UTF_8));
	}
	
	public void load(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		
		// Only the header is checked and nothing is restored, whereas the Flex SDK's load brings
		// back the saved compilation.
		if(!bytes.toString(StandardCharsets.UTF_8.name()).startsWith(STATE_HEADER))
		{
			throw new IOException("Not a saved compiler state.");
		}
	}
	
	//---
	
	private List<File> collectSources()
	{
		Set<File> files = new LinkedHashSet<File>();
		
		if(mainFile != null && mainFile.isFile())
		{
			files.add(mainFile.getAbsoluteFile());
		}
		
		if(configuration != null)
		{
			for(File dir : configuration.getSourcePath())
			{
				collect(dir, files);
			}
		}
		
		return new ArrayList<File>(files);
	}
	
	private static void collect(File dir, Set<File> files)
	{
		File[] children = dir.listFiles();
		
		if(children == null)
		{
			return;
		}
		
		for(File child : children)
		{
			if(child.isDirectory())
			{
				collect(child, files);
			}
			
			else if(child.getName().endsWith(".as"))
			{
				files.add(child.getAbsoluteFile());
			}
		}
	}
	
	/**
	 * Reports unbalanced brackets and unclosed comments or strings; returns how many it reported.
	 */
	private int check(File file)
	{
		// Only the first problem in a file is reported, where the Flex compiler can report many
		// errors per file.
		String text;
		
		try
		{
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		
		catch(IOException e)
		{
			report(file, 0, 0, "Unable to read source file: " + e.getMessage(), "");
			return 1;
		}
		
		String[] lines = text.split("\n", -1);
		Deque<int[]> open = new ArrayDeque<int[]>();
		int line = 1;
		int column = 0;
		
		for(int i = 0; i < text.length(); i++, column++)
		{
			char c = text.charAt(i);
			
			if(c == '\n')
			{
				line++;
				column = -1;
			}
			
			else if(c == '\\')
			{
				i++;
				column++;
			}
			
			else if(c == '/' && i + 1 < text.length() && text.charAt(i + 1) == '/')
			{
				while(i + 1 < text.length() && text.charAt(i + 1) != '\n')
				{
					i++;
				}
			}
			
			else if(c == '/' && i + 1 < text.length() && text.charAt(i + 1) == '*')
			{
				int end = text.indexOf("*/", i + 2);
				
				if(end == -1)
				{
					report(file, line, column, "Syntax error: comment is not closed.", lines[line - 1]);
					return 1;
				}
				
				for(int j = i; j < end + 2; j++)
				{
					if(text.charAt(j) == '\n')
					{
						line++;
						column = 0;
					}
					
					else
					{
						column++;
					}
				}
				
				i = end + 1;
				column--;
			}
			
			else if(c == '"' || c == '\'')
			{
				int j = i + 1;
				
				while(j < text.length() && text.charAt(j) != c && text.charAt(j) != '\n')
				{
					j += text.charAt(j) == '\\' ? 2 : 1;
				}
				
				if(j >= text.length() || text.charAt(j) != c)
				{
					report(file, line, column, "Syntax error: A string literal must be terminated before the line break.", lines[line - 1]);
					return 1;
				}
				
				column += j - i;
				i = j;
			}
			
			else if(c == '(' || c == '[' || c == '{')
			{
				open.push(new int[] {c, line, column});
			}
			
			else if(c == ')' || c == ']' || c == '}')
			{
				char expected = c == ')' ? '(' : (c == ']' ? '[' : '{');
				
				if(open.isEmpty() || open.peek()[0] != expected)
				{
					report(file, line, column, "Syntax error: unexpected '" + c + "'.", lines[line - 1]);
					return 1;
				}
				
				open.pop();
			}
		}
		
		if(!open.isEmpty())
		{
			int[] first = open.peek();
			report(file, first[1], first[2], "Syntax error: '" + (char) first[0] + "' is not closed.", lines[first[1] - 1]);
			return 1;
		}
		
		return 0;
	}
	
	private void report(File file, int line, int column, String text, String source)
	{
		if(logger != null)
		{
			logger.log(new SourceMessage(file == null ? "" : file.getPath(), line, column, text), SYNTAX_ERROR, source);
		}
	}
	
	private static class SourceMessage implements Message
	{
		private String path;
		private int line;
		private int column;
		private String text;
		
		SourceMessage(String path, int line, int column, String text)
		{
			this.path = path;
			this.line = line;
			this.column = column;
			this.text = text;
		}
		
		public String getLevel()
		{
			return ERROR;
		}
		
		public String getPath()
		{
			return path;
		}
		
		public int getLine()
		{
			return line;
		}
		
		public int getColumn()
		{
			return column;
		}
		
		@Override
		public String toString()
		{
			return path + "(" + line + "): col: " + column + " Error: " + text;
		}
	}
	
	//--- SWF
	
	/**
	 * An empty 550x400 movie of one frame at 30 frames per second with a white background.
	 */
	static byte[] createSWF(int version)
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		
		writeRect(body, 0, 550 * 20, 0, 400 * 20);
		writeUI16(body, 30 << 8);
		writeUI16(body, 1);
		
		// FileAttributes (69): ActionScript 3
		writeTagHeader(body, 69, 4);
		body.write(0x08);
		body.write(0);
		body.write(0);
		body.write(0);
		
		// SetBackgroundColor (9): white
		writeTagHeader(body, 9, 3);
		body.write(0xFF);
		body.write(0xFF);
		body.write(0xFF);
		
		// ShowFrame (1), End (0)
		writeTagHeader(body, 1, 0);
		writeTagHeader(body, 0, 0);
		
		byte[] rest = body.toByteArray();
		int length = 8 + rest.length;
		
		ByteArrayOutputStream swf = new ByteArrayOutputStream();
		swf.write('F');
		swf.write('W');
		swf.write('S');
		// The player major is written as the SWF version as it is; the Flex SDK maps the full
		// player version, so player 11.0 gets SWF version 13.
		swf.write(Math.max(1, Math.min(version, 255)));
		writeUI16(swf, length & 0xFFFF);
		writeUI16(swf, length >>> 16);
		swf.write(rest, 0, rest.length);
		
		return swf.toByteArray();
	}
	
	private static void writeUI16(ByteArrayOutputStream out, int value)
	{
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}
	
	private static void writeTagHeader(ByteArrayOutputStream out, int code, int length)
	{
		writeUI16(out, (code << 6) | length);
	}
	
	private static void writeRect(ByteArrayOutputStream out, int xMin, int xMax, int yMin, int yMax)
	{
		int max = Math.max(Math.max(Math.abs(xMin), Math.abs(xMax)), Math.max(Math.abs(yMin), Math.abs(yMax)));
		int bits = 32 - Integer.numberOfLeadingZeros(max) + 1;
		
		long acc = 0;
		int count = 0;
		int[] fields = {bits, xMin, xMax, yMin, yMax};
		int[] widths = {5, bits, bits, bits, bits};
		
		for(int f = 0; f < fields.length; f++)
		{
			for(int b = widths[f] - 1; b >= 0; b--)
			{
				acc = (acc << 1) | ((fields[f] >> b) & 1);
				count++;
				
				if(count == 8)
				{
					out.write((int) acc);
					acc = 0;
					count = 0;
				}
			}
		}
		
		if(count > 0)
		{
			out.write((int) (acc << (8 - count)));
		}
	}
}
