/*
 * Swing panel that plays, pauses, restarts and stops one MP3 clip held in memory, records
 * microphone input to a scratch WAV file, and lets the user mark the clip as music or a sound
 * effect. The clip bytes come from the model, from a game resource file, or from a
 * SoundConvertTask that calls back into callback with its counter. Each playback builds a fresh
 * MP3Player over the shared sound bytes and runs it on a new thread, so the player reference is
 * written and read across threads. A static lastPlayed reference lets a new playback stop the
 * panel that played last. Recording runs through the inner Recorder, and stopRecord hands the
 * finished file to the page.
 */
package callera.sw.editors.sound;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import callera.core.engine.sound.ISoundClip;
import callera.core.lib.G;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.app.tasks.SoundConvertTask;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.comp.DecoratedPanel;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.MessageDialog;

public class MusicPlayerPanel extends DecoratedPanel implements MusicConvertCallback
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Static, so every panel shares it; it goes up by one for each conversion started through
	 * loadNewSoundFromDisk.
	 */
	public static int counter = 0;
	
	private SoundPage page;
	private ISoundClip model;
	/**
	 * The panel whose playSound ran most recently; playSound stops it first, so starting a clip
	 * halts the previous one, even when it is this same panel.
	 */
	private static MusicPlayerPanel lastPlayed = null;
	
	private Recorder recorder;
	
	/**
	 * Set by playSound and cleared by stopSound; the play/pause handler reads it to choose between
	 * starting and pausing.
	 */
	private boolean isPlaying = false;
	private boolean isRecording = false;
	
	private final JToggleButton playPause = new JToggleButton();
	private final JToggleButton record = new JToggleButton();
	private final JButton stop = new JButton();
	private final JButton back = new JButton();
	private final JSlider volumeSlider = new JSlider();
	private final JSlider pitchSlider = new JSlider();
	private final JSlider positionSlider = new JSlider();
	private final JLabel   startLabel    = new JLabel("0:00");
	private final JLabel   endLabel      = new JLabel("-2:20");
	
	@SuppressWarnings("rawtypes")
	private JComboBox soundType;
	
	/**
	 * Replaced from the event thread and from worker threads; volatile lets the resume thread in
	 * pauseSound see the pausing thread set it to null.
	 */
	private volatile MP3Player player;
	
	/**
	 * The whole encoded clip; every new MP3Player reads from a fresh ByteArrayInputStream over
	 * these bytes, so replaying or restarting never rereads a file.
	 */
	private byte[] sound;
	
	//Frame to resume from after a pause
	private int lastFrame = 0;

	/**
	 * Stops playback, reads the file at url into sound, and builds a player over it; any read or
	 * decode failure is logged as an unrecognized format and leaves the previous player in place.
	 */
	public void loadNewSound(String url, String format)
	{
		stopSound();

		try
		{
			// A model with no type has no resource file to read, so loading stops before opening
			// one.
			if(model.getType() == null || model.getType().trim().equals(""))
			{
				Debug.log("Could not load sound due to unrecognized format (or blank file or is a new sound).");
				return;
			}
			
			try
			{
				sound = FileUtil.readFully(new FileInputStream(url));
				
				// Existing model bytes are kept; the file only fills an empty model, also where no
				// player can be made (no audio device).
				if(model.getBytes() == null)
				{
					model.setBytes(sound);
				}
				
				player = new MP3Player(new ByteArrayInputStream(sound));
			}

			//Come here if there's an unrecognized format (ex: blank file)
			catch(Exception e)
			{
				Debug.log("Could not load sound due to unrecognized format (or blank file or is a new sound).");
			}
		}
			
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
	
	/**
	 * Passes this panel to a SoundConvertTask for the chosen file and returns once the task has
	 * started; the converted sound reaches the panel later through callback.
	 */
	public void loadNewSoundFromDisk(File srcFile, String format)
	{
		stopSound();

		SoundConvertTask worker = new SoundConvertTask(this, srcFile.toString(), format);
		worker.execute();
		
		counter++;	
	}
	
	/**
	 * Loads the converted file for a finished task, but only builds a new player when the first
	 * MP3 frame has a constant bitrate and a supported frequency. The page is refreshed and sound
	 * replaced before these checks, so on rejection the page still sees the file and sound holds
	 * the rejected bytes while the old player stays stopped.
	 */
	public void callback(int taskCounter)
	{
		try
		{
			// For taskCounter 3 the file read is convert-3 followed by
			// SoundConvertTask.NATIVE_FORMAT in the scratch directory.
			String temp = Locations.getScratchDirectory() + "convert-" + taskCounter + SoundConvertTask.NATIVE_FORMAT;
			page.callbackRefresh(new File(temp));
			
			if(player != null)
			{
				player.stop();
			}

			sound = FileUtil.readFully(new FileInputStream(temp));
			Bitstream in = new Bitstream(new ByteArrayInputStream(sound));
			// Only the header of the first frame is inspected.
			Header header = in.readFrame();
			
			if (header.vbr())
		    {
    			new MessageDialog("Error", "MP3 can't have a variable bitrate.", "Reimport the sound after re-encoding with a fixed bitrate.");
		    	return;
		    }
		    		    	
		    // Accepts rates that are multiples of 11025: 44100 % 11025 = 0 passes, while 48000 %
		    // 11025 = 3900 shows the error dialog.
		    if(header.frequency() % 11025 != 0)
		    {
		        new MessageDialog("Error", "Unsupported Sound Frequency: " + header.frequency() + "Hz", "Only 44.1KHz, 22.05KHz or 11.025KHz are supported.");
		        return;
		    }
		    
			player = new MP3Player(new ByteArrayInputStream(sound));
		}
		
		catch(Exception e) 
		{
			Debug.error("Could not load sound due to unrecognized format (or blank file).");
			Debug.error(e);
		}
	}

	/**
	 * Reads the whole stream into sound and builds a player over it; createPlaybackPanel uses this
	 * when the model already holds bytes.
	 */
	public void loadNewSound(InputStream is, String format)
	{
		stopSound();
		
		// stopSound does nothing unless isPlaying is set, so an existing player is also stopped
		// directly here.
		if(player != null)
		{
			player.stop();
		}
		
		try
		{
			sound = FileUtil.readFully(is);
			player = new MP3Player(new ByteArrayInputStream(sound));
		}		
		
		catch(Exception e) 
		{
			Debug.error("Could not load sound due to unrecognized format (or blank file).");
			Debug.error(e);
		}
	}
	
	public MusicPlayerPanel(SoundPage page, ISoundClip model)
	{
		recorder = new Recorder();
		// page and model must be set before createPlaybackPanel runs below, because it loads the
		// clip from the model.
		this.page = page;
		this.model = model;
		
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		
		DialogPanel dPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		
		JLabel title = new JLabel("<html>" + HTML.biggerFont(lang.get("sound.play.title")) + "</html>");
		title.setForeground(Theme.TEXT_COLOR);

		dPanel.addGenericRow(title);
		dPanel.finishBlock();
		
		dPanel.addGenericRow(createPlaybackPanel());
		dPanel.finishBlock();
		
		dPanel.addFinalRow(new JLabel());
		
		add(dPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Styles the transport buttons, loads the clip, and wires every control; back and stop start
	 * disabled and only playSound enables them.
	 */
	public JPanel createPlaybackPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBackground(Theme.EDITOR_BG_COLOR);
		panel.setMinimumSize(new Dimension(1, 50));
		
		back.setIcon(Loader.loadIcon("res/sound/backward.png"));
		back.setRolloverEnabled(false);
		back.setBorderPainted(false);
		back.setContentAreaFilled(false);
		back.setBorder(BorderFactory.createEmptyBorder());
		
		stop.setIcon(Loader.loadIcon("res/sound/stop.png"));
		stop.setRolloverEnabled(false);
		stop.setBorderPainted(false);
		stop.setContentAreaFilled(false);
		stop.setBorder(BorderFactory.createEmptyBorder());
		
		playPause.setIcon(Loader.loadIcon("res/sound/start.png"));
		playPause.setRolloverEnabled(false);
		playPause.setSelectedIcon(Loader.loadIcon("res/sound/pause.png"));
		playPause.setBorderPainted(false);
		playPause.setContentAreaFilled(false);
		playPause.setBorder(BorderFactory.createEmptyBorder());
		
		try
		{
			// In-memory model bytes win over the file; otherwise a model with ID 12 and type mp3
			// loads resources/12.mp3 under the game location.
			if(model.getBytes() != null)
			{
				loadNewSound(new ByteArrayInputStream(model.getBytes()), model.getType().toUpperCase());
			}
			
			else
			{
				loadNewSound(Locations.getGameLocation(G.getGame()) + "/" + "resources" + "/" + model.getID() + "." + model.getType(), model.getType().toUpperCase());
			}
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		record.setIcon(Loader.loadIcon("res/sound/record.png"));
		record.setRolloverEnabled(false);
		record.setSelectedIcon(Loader.loadIcon("res/sound/stop.png"));
		record.setBorderPainted(false);
		record.setContentAreaFilled(false);
		record.setBorder(BorderFactory.createEmptyBorder());
		
		back.setEnabled(false);
		stop.setEnabled(false);
		
		record.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(isRecording)
				{
					stopRecord();
				}
				
				else
				{
					startRecord();
				}
			}
		});
		
		playPause.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(isPlaying)
				{
					pauseSound();
				}
				
				else
				{
					playSound();
				}	
			}
		});
		
		stop.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stopSound();
			}
		});
		
		// Restarts from the beginning: the current player is closed and a fresh one plays the
		// whole clip on its own thread, while isPlaying and the buttons stay as they are.
		back.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							if(player != null)
							{
								player.close();
							}
							player = new MP3Player(new ByteArrayInputStream(sound));
							player.play();
						}
						
						catch(Exception e)
						{
							Debug.error(e);
						}
					}
				}).start();
			}
		});
		
		volumeSlider.addChangeListener(new ChangeListener() 
		{   
			public void stateChanged(ChangeEvent e)
			{
				JSlider source = (JSlider) e.getSource();
				float volume = source.getValue();
			}
		});  
		
		volumeSlider.setPreferredSize(new Dimension(120, 20));
		volumeSlider.setMaximumSize(new Dimension(120, 20));
		
		pitchSlider.setPreferredSize(new Dimension(120, 20));
		pitchSlider.setMaximumSize(new Dimension(120, 20));
		
		pitchSlider.addChangeListener(new ChangeListener() 
		{
			public void stateChanged(ChangeEvent e)
			{
				JSlider source = (JSlider) e.getSource();
				float loc      = source.getValue();
			}
		});  
		
		pitchSlider.setMinorTickSpacing(10);
		pitchSlider.setSnapToTicks(true);
		
		panel.add(back);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(playPause);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(stop);
		panel.add(Box.createHorizontalStrut(25));
		panel.add(Box.createHorizontalStrut(20));
		panel.add(Box.createHorizontalGlue());
		
		JLabel l = new JLabel("Sound Type:");
		l.setForeground(Theme.TEXT_COLOR);
		
		panel.add(l);
		panel.add(Box.createHorizontalStrut(5));
		
		soundType = new JComboBox<String>(new String[] {"Music", "Sound Effect"});
		soundType.setPreferredSize(new Dimension(200,23));
		soundType.setMaximumSize(new Dimension(500,23));
		panel.add(soundType);
		// Index 0 ("Music") stands for a streamed clip and index 1 ("Sound Effect") for a
		// non-streamed one; the listener below writes the same mapping back to the model.
		soundType.setSelectedIndex(model.isStream() ? 0 : 1);
		soundType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				model.setStream(soundType.getSelectedIndex() == 0);
			}
		});
		
		panel.add(Box.createHorizontalGlue());
		
		GroupButton edit = new GroupButton(0);
		edit.setText("Edit in External Editor");
		edit.disableEtching();
		edit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0) 
			{
				ExternalAppLauncher.sendToSoundEditor(MusicPlayerPanel.this, model, page);
			}
		});
		
		panel.add(edit);
		
		// The 50-pixel-high rigid area keeps the row at the height also given as the panel's
		// minimum size.
		panel.add(Box.createRigidArea(new Dimension(1,50)));
		return panel;
	}
	
	public JPanel createMainPanel()
	{
		DecoratedPanel panel = new DecoratedPanel();
		panel.setBackground(Theme.LIGHT_BG_COLOR.brighter());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		positionSlider.setValue(0);
		
		positionSlider.setPreferredSize(new Dimension(120, 20));
		positionSlider.setMaximumSize(new Dimension(120, 20));
		
		startLabel.setForeground(Theme.TEXT_COLOR);
		endLabel.setForeground(Theme.TEXT_COLOR);
		
		startLabel.setAlignmentX(.5f);
		positionSlider.setAlignmentX(.5f);
		endLabel.setAlignmentX(.5f);
		
		panel.add(startLabel);
		panel.add(positionSlider);
		panel.add(endLabel);
		
		return panel;
	}
	
	/**
	 * Playback is stopped and the transport buttons disabled before recording; if the recorder
	 * cannot open a line, it clears isRecording itself and re-enables play.
	 */
	public void startRecord()
	{
		Debug.log("Start Recording...");
		stopSound();
		playPause.setEnabled(false);
		stop.setEnabled(false);
		back.setEnabled(false);
		isRecording = true;
		recorder.startRecording();
	}
	
	/**
	 * Does nothing unless recording. It stops the recorder, waits for the file size to settle,
	 * then re-enables play and gives the recording file to the page; stop and back stay disabled.
	 */
	public void stopRecord()
	{
		if(isRecording)
		{
			Debug.log("End Recording...");
			recorder.stopRecording();
			
			//Wait until the recorded file stops growing
			long fileSize = 0;
			
			long oldFileSize = new File(recorder.soundLoc).length();
								
			// Exits once two reads agree: with a 1000-byte file, old=1000 and size=0 differ, then
			// old=0 and size=1000 differ, then both are 1000 and the loop ends. If the file is
			// empty at the start, the loop does not run.
			while(fileSize != oldFileSize)
			{
				oldFileSize = fileSize;
				fileSize = new File(recorder.soundLoc).length();
			}
			
			try 
			{
				// Pauses 50 ms and yields after the size settles, before the file is used; an
				// interrupt here is only logged.
				Thread.sleep(50);
			} 
			
			catch (Exception e) 
			{
				Debug.error(e);
			}
			
			Thread.yield();
			
			isRecording = false;
			playPause.setEnabled(true);
			
			page.refreshSoundData(new File(recorder.soundLoc));
		}
	}

	/**
	 * Starts playback from the beginning on a new thread, leaving the event thread free, then
	 * marks the panel as playing and the last one played.
	 */
	public void playSound()
	{				
		if(lastPlayed != null)
		{
			lastPlayed.stopSound();
		}

		try
		{
			player = new MP3Player(new ByteArrayInputStream(sound));
		}		
		
		catch(Exception e) 
		{
			Debug.error(e);
		}
		
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					player.play();
				}
				catch(Exception e)
				{
					Debug.error(e);
				}
			}
		}).start();

		isPlaying = true;
		stop.setEnabled(true);
		back.setEnabled(true);
		lastPlayed = this;
		
		Debug.log("Play sound: " + isPlaying);
		
		float loc = volumeSlider.getValue();
		loc = pitchSlider.getValue();
	}
	
	/**
	 * Chooses its branch from the toggle's selection, which the click has already flipped, not
	 * from isPlaying, which a pause leaves set. The first click while playing deselects the toggle
	 * and pauses; the next click finds it selected and resumes from lastFrame.
	 */
	public void pauseSound()
	{
		if(playPause.isSelected())
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Spins until the pausing thread has stopped the old player and cleared
						// the reference, so the resumed player does not overlap it.
						while(player != null) {}
						player = new MP3Player(new ByteArrayInputStream(sound));
						// Plays from the saved frame through to the end of the clip.
						player.play(lastFrame, Integer.MAX_VALUE);
					}
					catch(Exception e)
					{
						Debug.error(e);
					}
				}
			}).start();
		}
		
		else
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// The frame reached after stopping becomes the resume point, and the null
						// reference releases the resume thread's wait.
						player.stop();
						Debug.log("Last Frame Decoded: " + player.currFrame);
						lastFrame = player.currFrame;
						player = null;
					}
					catch(Exception e)
					{
						Debug.error(e);
					}
				}
			}).start();
		}
	
		
	}
	
	/**
	 * A no-op unless playing. It closes the player on a background thread and resets the controls,
	 * deselecting the toggle so the next click plays again; lastFrame is not reset.
	 */
	public void stopSound()
	{
		Debug.log("Stop sound: " + isPlaying);
		
		if(!isPlaying)
		{
			return;
		}
		
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					if(player != null)
					{
						player.close();
					}
				}
				
				catch(Exception e)
				{
					Debug.error(e);
				}
			}
		}).start();
		
		stop.setEnabled(false);
		isPlaying = false;
		playPause.setSelected(false);
		back.setEnabled(false);
	}
	
	/**
	 * Captures line input on its own thread: startRecording opens the line, creates a scratch file
	 * and starts run, which writes the WAV file until stopRecording closes the line.
	 */
	class Recorder implements Runnable
	{
		private AudioFileFormat.Type fileType = AudioFileFormat.Type.WAVE;
		/**
		 * 44.1 kHz signed 16-bit little-endian stereo: each frame is 2 channels × 2 bytes = 4
		 * bytes, so one second of recording is 44100 × 4 = 176400 bytes.
		 */
		private AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100.0f, 16, 2, 4, 44100.0f, false);
		
		private TargetDataLine mic;
		public Thread thread;
		public String soundLoc;
		private File soundFile;
		public AudioInputStream sound;

		/**
		 * Finds the first missing name among record0.wav, record1.wav and so on in the scratch
		 * directory and creates that file. It returns null on an I/O error or when the result is
		 * not a regular file.
		 */
		private File writeNewFile()
		{
			File file        = null;
			String fileName  = ""; 
			
			try
			{
				while(true)
				{
					// This local counter hides MusicPlayerPanel.counter, which stays untouched; it
					// restarts at 0 on each outer pass.
					int counter = 0;
					while(true)
					{
						fileName = Locations.getScratchDirectory()
								+ "record"
								+ counter
								+ ".wav";
						
						// Set on every probe, so it ends up naming the file that is finally
						// created.
						soundLoc = fileName;
						
						file = new File(fileName);
						
						if(!file.exists())
						{
							break;
						}
						
						counter++;
					}
					
					// createNewFile returns false when the name has been taken since the exists
					// check, and the search then starts again.
					if(file.createNewFile())
						break;
				}
				
				if(!file.isFile())
				{
					Debug.error("File not created: " + file.getName());
					return null;
				}
				
				return file;
			}
			
			catch(IOException e)
			{
				Debug.error(e);
				return null;
			}
		}

		/**
		 * Opens the capture line with its default buffer size and starts the writing thread. An
		 * unsupported line is only logged; the getLine call then fails and the catch resets the
		 * panel's recording state and buttons.
		 */
		public synchronized void startRecording()
		{
			DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
			 
			if(!AudioSystem.isLineSupported(info))
			{
				Debug.error("Line not supported " + info);
			}
			
			try
			{
				mic = (TargetDataLine) AudioSystem.getLine(info);
				mic.open(format, mic.getBufferSize());
			}
			
			catch(LineUnavailableException | IllegalArgumentException e)
			{
				Debug.error("Line not available " + e);
				isRecording = false;
				playPause.setEnabled(true);
				record.setSelected(false);
				return;
			}
							
			soundFile = writeNewFile();
			thread = new Thread(this);
			thread.start();
		}
		
		/**
		 * stopRecord calls this only while isRecording is set, which a failed start clears, so mic
		 * has been opened. Closing the line ends the stream that run is writing from.
		 */
		public synchronized void stopRecording()
		{
			mic.drain();
			mic.stop();
			mic.close();
			
			thread = null;
		}
		
		/**
		 * Starts capture and writes the line's stream to soundFile as WAV; I/O errors are only
		 * logged.
		 */
		public void run()
		{
			sound = new AudioInputStream(mic);
			mic.start();
			
			try 
			{    
				AudioSystem.write(sound, fileType, soundFile);
			} 
			
			catch (IOException e) 
			{
				Debug.log(e);
			}   
		}
	}	
}
