/*
 * Drains one process output stream on its own thread, so the child process is not held up by an
 * unread pipe. Each line is logged. It can also be kept in an in-memory buffer and passed to a
 * per-line callback. Callers start the thread and must join it before reading getOutput.
 * SoundGobbler reads a sound-conversion stream instead, turning percentage markers into progress
 * messages on the task and logging all other lines.
 */
package callera.sw.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import callera.sw.app.tasks.SoundConvertTask;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

public final class StreamGobbler extends Thread
{
    private InputStream stream;
    private String type;
    private boolean retain;
    /**
     * Starts empty and grows only when retain is true, so a non-retaining gobbler always reports
     * "".
     */
    private String output = "";
    private StreamRunnable runnable;
    
    public StreamGobbler(InputStream stream, String type)
    {
        this(stream, type, false, null);
    }
    
    public StreamGobbler(InputStream stream, String type, boolean retain)
    {
        this(stream, type, retain, null);
    }
    
    public StreamGobbler(InputStream stream, String type, boolean retain, StreamRunnable runnable)
    {
        this.stream = stream;
        this.type = type;
        this.retain = retain;
        this.runnable = runnable;        
    }
    
    @Override
    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(stream);
            BufferedReader br = new BufferedReader(isr);
            
            String line = null;
            
            // readLine blocks until a line or end-of-stream arrives, so the loop ends only when
            // the process closes the stream.
            while((line = br.readLine()) != null)
            {
            	Debug.log("<COMMAND> " + line);
                if(retain)
                {
                	// Every kept line is followed by "\n", so non-empty output always ends with a
                	// newline.
                	output += line + "\n";
                }
                
                if(runnable != null)
                {
                	runnable.run(line);
                }
            }
        }
        
        catch(IOException ioe)
        {
            Debug.error(ioe);
        }
    }

    /**
     * Read this after join(); while the thread is still running, the text may be incomplete.
     */
    public String getOutput()
    {
        return this.output;
    }
    
    // -------------------------------------------------------------------------------------------------------------------------
    
    public static final class SoundGobbler extends Thread
    {
        private InputStream stream;
        private SoundConvertTask task;
        
        public SoundGobbler(InputStream stream, SoundConvertTask task)
        {
            this.stream = stream;
            this.task = task;
        }
        
        @Override
        public void run()
        {
            try
            {
                InputStreamReader isr = new InputStreamReader(stream);
                BufferedReader br = new BufferedReader(isr);
                
                String line = null;
                                
                while((line = br.readLine()) != null)
                {
                    // The '%' search starts after '[', so "[45%] done" yields "45" as the message
                    // argument. A line with no '[', or no '%' after it, is logged as is.
                    int start = line.indexOf('[');
                    int end = line.indexOf('%', start + 1);
                    
                    if(start != -1 && end != -1)
                    {
                        line = line.substring(start + 1, end);
                        task.updateProgress(LanguagePack.get().get("sound.import2", new String[] {line}));
                    }
                    
                    else
                    {
                        Debug.log(line);
                    }
                }
            }
            
            catch(IOException ioe)
            {
                Debug.error(ioe);
            }
        }
    }
    
    /**
     * The gobbler thread calls run once per line, in arrival order, and not on the caller's
     * thread.
     */
    public interface StreamRunnable
    {
    	public abstract void run(String line);
    }
}
