/*
 * Static logger. Every call builds a time-stamped line, prints it to standard out and appends it
 * to a UTF-8 log file opened lazily from the session's workspace. All writing goes through the
 * synchronized write, so lines from different threads never interleave. Lines that cannot reach
 * the file yet wait in pending and are written ahead of the next line that can, keeping their
 * order. getOutput adapts the logger to a PrintWriter, so stream output becomes log lines too.
 */
package callera.sw.util.debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import callera.sw.Session;
import callera.sw.util.Locations;

/**
 * Writes every message to standard out and to the log file of the day, logs/<yyyy-MM-dd>.log
 * under the workspace. Until a workspace is set, lines are kept in memory and written out once
 * the log file can be opened.
 */
public final class Debug
{
	/**
	 * Caps the buffer in characters. The check comes before appending, so the buffer can overshoot
	 * by one line, and later lines are dropped.
	 */
	private static final int MAX_PENDING = 64 * 1024;
	
	private static PrintWriter logWriter;
	private static String logPath;
	private static StringBuilder pending = new StringBuilder();
	/**
	 * Guards against re-entry on the same thread. Synchronized locks are reentrant, so a log call
	 * made while the file is being opened would otherwise recurse into getWriter.
	 */
	private static boolean busy = false;
	private static PrintWriter output;
	
	private Debug()
	{
	}
	
	public static void log(Object o)
	{
		write("" + o);
	}
	
	public static void debug(String s)
	{
		// Debug lines appear only when the program was started with -debug.
		if(Session.isDebugMode())
		{
			write("[DEBUG] " + s);
		}
	}
	
	public static void error(Object o)
	{
		write("[ERROR] " + o);
	}
	
	/**
	 * Logs String.format(format, args) as an error.
	 */
	public static void error(String format, Object... args)
	{
		write("[ERROR] " + String.format(format, args));
	}
	
	public static void error(Throwable t)
	{
		if(t == null)
		{
			write("[ERROR] null");
			return;
		}
		
		StringWriter sw = new StringWriter();
		// The full stack trace is logged as one message, and trim removes the trailing newline
		// that printStackTrace adds.
		t.printStackTrace(new PrintWriter(sw));
		write("[ERROR] " + sw.toString().trim());
	}
	
	/**
	 * Returns the logs folder of the current workspace, creating it if needed.
	 */
	public static String getLogLocation()
	{
		String ws = Session.instance().getWorkspaceDir();
		String loc = ws + Locations.getFolderPrefix(ws) + "logs/";
		new File(loc).mkdirs();
		
		return loc;
	}
	
	/**
	 * Today's date as yyyy-MM-dd, the name of today's log file without its extension.
	 */
	public static String getFilenameForToday()
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
	
	/**
	 * Closes the current log file so the next line opens the file of the day under the
	 * (possibly changed) workspace.
	 */
	public static synchronized void newLogger()
	{
		closeLog();
	}
	
	/**
	 * A writer whose lines go to the log.
	 */
	public static synchronized PrintWriter getOutput()
	{
		if(output == null)
		{
			// With autoflush set, println writes the line ending and then flushes, so each println
			// becomes one log line. flush skips an empty buffer, so nothing is logged twice.
			output = new PrintWriter(new Writer()
			{
				private StringBuilder line = new StringBuilder();
				
				public void write(char[] cbuf, int off, int len)
				{
					for(int i = off; i < off + len; i++)
					{
						// Each newline ends a line and logs it. Carriage returns are dropped, so
						// Windows line endings leave no stray characters.
						if(cbuf[i] == '\n')
						{
							flush();
						}
						
						else if(cbuf[i] != '\r')
						{
							line.append(cbuf[i]);
						}
					}
				}
				
				public void flush()
				{
					if(line.length() > 0)
					{
						log(line.toString());
						line.setLength(0);
					}
				}
				
				public void close()
				{
					flush();
				}
			}, true);
		}
		
		return output;
	}
	
	private static synchronized void write(String msg)
	{
		String line = new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + msg;
		System.out.println(line);
		
		// Opening the log asks the session for the workspace, which may log in turn.
		if(busy)
		{
			queue(line);
			return;
		}
		
		busy = true;
		
		try
		{
			PrintWriter w = getWriter();
			
			if(w == null)
			{
				queue(line);
			}
			
			else
			{
				if(pending.length() > 0)
				{
					// Buffered lines go first, so the file keeps the order in which lines were
					// logged.
					w.print(pending);
					pending.setLength(0);
				}
				
				w.println(line);
				w.flush();
			}
		}
		
		catch(Throwable t)
		{
			// Any failure, including one from opening the file, keeps the line for a later attempt
			// instead of throwing to the caller.
			queue(line);
		}
		
		finally
		{
			busy = false;
		}
	}
	
	private static void queue(String line)
	{
		if(pending.length() < MAX_PENDING)
		{
			pending.append(line).append(System.lineSeparator());
		}
	}
	
	private static PrintWriter getWriter() throws Exception
	{
		String ws = Session.instance().getWorkspaceDir();
		
		// No workspace yet: nothing is written beside the program.
		if(ws.trim().equals(""))
		{
			return null;
		}
		
		String path = ws + Locations.getFolderPrefix(ws) + "logs/" + getFilenameForToday() + ".log";
		
		// The path holds today's date, so a new day or a workspace change closes the old file and
		// opens a new one.
		if(logWriter == null || !path.equals(logPath))
		{
			closeLog();
			
			File f = new File(path);
			f.getParentFile().mkdirs();
			// Opened in append mode, so a restart on the same day adds to the existing file.
			logWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8"));
			logPath = path;
		}
		
		return logWriter;
	}
	
	private static void closeLog()
	{
		if(logWriter != null)
		{
			logWriter.close();
		}
		
		logWriter = null;
		logPath = null;
	}
}
