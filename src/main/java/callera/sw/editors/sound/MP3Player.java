/*
 * Extends the JLayer AdvancedPlayer and counts frames in both overridden frame steps, so currFrame
 * tracks the stream position whether frames are played or skipped. Both constructors install an
 * empty playback listener. stop absorbs the failure that occurs when a finished player is stopped.
 */
package callera.sw.editors.sound;

import java.io.InputStream;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.advanced.AdvancedPlayer;
import javazoom.jl.player.advanced.PlaybackEvent;
import javazoom.jl.player.advanced.PlaybackListener;

/**
 * Plays an MP3 stream and counts the frames it passes, so playback can be paused and later
 * resumed from the same frame with play(currFrame, Integer.MAX_VALUE).
 */
public class MP3Player extends AdvancedPlayer
{
	/**
	 * The number of frames decoded or skipped so far, counted from the start of the stream. After
	 * stop() it is the frame to resume from.
	 */
	public volatile int currFrame = 0;
	
	public MP3Player(InputStream stream) throws JavaLayerException
	{
		super(stream);
		init();
	}
	
	public MP3Player(InputStream stream, AudioDevice device) throws JavaLayerException
	{
		super(stream, device);
		init();
	}
	
	/**
	 * AdvancedPlayer.stop() reports to its listener without checking for one, so a listener is
	 * always set.
	 */
	private void init()
	{
		setPlayBackListener(new PlaybackListener()
		{
			public void playbackFinished(PlaybackEvent e)
			{
			}
		});
	}
	
	@Override
	protected boolean decodeFrame() throws JavaLayerException
	{
		boolean decoded = super.decodeFrame();
		
		if(decoded)
		{
			// Only frames the decoder actually handled are counted; at end of stream decodeFrame
			// returns false and the count stops.
			currFrame++;
		}
		
		return decoded;
	}
	
	@Override
	protected boolean skipFrame() throws JavaLayerException
	{
		boolean skipped = super.skipFrame();
		
		if(skipped)
		{
			// Skipped frames count too. For example, on a new player play(120, Integer.MAX_VALUE)
			// first skips 120 frames, bringing currFrame to 120 before decoding begins.
			currFrame++;
		}
		
		return skipped;
	}
	
	/**
	 * Stops playback; calling it on a player that already finished does nothing.
	 */
	@Override
	public void stop()
	{
		try
		{
			super.stop();
		}
		
		catch(NullPointerException e)
		{
			// The audio device is already released once playback has completed.
			close();
		}
	}
}
