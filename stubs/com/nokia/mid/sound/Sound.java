package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia sound API, which no registry serves. There is no sound device
 * here, so nothing is heard, but a Sound keeps its gain and state, so that a run can see what is
 * playing.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int gain = 255;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        if (type != FORMAT_TONE && type != FORMAT_WAV) {
            throw new IllegalArgumentException("Unsupported sound format " + type);
        }
    }

    /**
     * loop is the number of times to play, 0 for ever.
     */
    public void play(int loop) {
        // loop is ignored; unlike Nokia's, playing never ends by itself.
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public void setGain(int gain) {
        this.gain = Math.max(0, Math.min(255, gain));
    }

    public int getGain() {
        return gain;
    }

    public int getState() {
        return state;
    }
}
