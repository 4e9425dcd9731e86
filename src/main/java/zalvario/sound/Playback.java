package zalvario.sound;

import zalvario.animation.Fixed;

/**
 * Controls playback of a single instance of a sound.
 * Controls the volume of the sound instance.
 */
public abstract class Playback {
    
    public final Fixed level;
    public final Fixed pan;
    
    
    public Playback(Fixed level, Fixed pan) {
        this.level = level;
        this.pan = pan;
    }
    
    
    public abstract int getSampleRate();
    
    
    public abstract int getFramePosition();
    
    
    public long getMicrosecondPosition() {
        // Multiplies before dividing so short positions keep their precision, in long so the
        // product cannot overflow int. For example, 22050 frames at 44100 Hz gives 500000
        // microseconds. A sample rate of zero throws ArithmeticException.
        return 1000000L * getFramePosition() / getSampleRate();
    }
    
    
    public void rewind() {
        setFramePosition(0);
    }
    
    
    public abstract void setFramePosition(int pos);
    
    
    public void setMicrosecondPosition(long pos) {
        // This is the inverse conversion: 500000 microseconds at 44100 Hz gives frame 22050. The
        // int cast truncates any fraction.
        setFramePosition((int)(pos * getSampleRate() / 1000000L));
    }
    
    
    /**
     * Pauses/resumes the sound.
     */
    public abstract void setPaused(boolean b);
    
    
    /**
     * Returns true if the sound is paused.
     */
    public abstract boolean isPaused();
    
    
    /**
     * Stops the sound.
     */
    public abstract void stop();
    
    
    /**
     * Returns true if this sound is finished.
     * Looping sounds that are still playing are never finished.
     */
    public abstract boolean isFinished();
    
    
}
