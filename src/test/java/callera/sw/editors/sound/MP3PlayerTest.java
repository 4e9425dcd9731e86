package callera.sw.editors.sound;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import javazoom.jl.player.NullAudioDevice;

/**
 * The player the sound editor plays, pauses and resumes with: it counts frames from the start of
 * the stream, so a paused position resumes where it stopped.
 */
class MP3PlayerTest
{
	/** Silent MPEG-1 layer III frames, 128 kbit/s mono at 44.1 kHz. */
	static byte[] silence(int frames)
	{
		int length = 144 * 128000 / 44100;
		byte[] data = new byte[frames * length];
		
		for(int i = 0; i < frames; i++)
		{
			data[i * length] = (byte) 0xFF;
			data[i * length + 1] = (byte) 0xFB;
			data[i * length + 2] = (byte) 0x90;
			data[i * length + 3] = (byte) 0xC0;
		}
		
		return data;
	}
	
	@Test
	void playCountsFramesAndResumesFromThem() throws Exception
	{
		byte[] sound = silence(12);
		
		MP3Player player = new MP3Player(new ByteArrayInputStream(sound), new NullAudioDevice());
		player.play(5);
		assertEquals(5, player.currFrame);
		player.stop();
		
		MP3Player resumed = new MP3Player(new ByteArrayInputStream(sound), new NullAudioDevice());
		resumed.play(5, Integer.MAX_VALUE);
		assertEquals(12, resumed.currFrame);
		
		// stopping a player that has finished is harmless
		resumed.stop();
	}
}
