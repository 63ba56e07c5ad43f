import java.io.DataInputStream;

import com.nokia.mid.sound.Sound;

public class Sound2 {
    public int playerHandle;
    public boolean looping;
    public int volume;
    public byte[] data;
    public static final int PLAY_ONCE = 1;
    public static final int PLAY_LOOP = 2;
    public static SoundHolder[] soundCache = new SoundHolder[8];
    public static SoundHolder[] playingCache = new SoundHolder[8];
    public static int cacheCount = 0;
    public static int loadedCount = 0;

    /**
     * Reads the size bytes of the WAV resource name into data and makes a WAV Sound of them;
     * returns false when the resource cannot be read.
     */
    public boolean load(final String name, final int size, final int playerHandle) {
        this.playerHandle = playerHandle;
        try {
            final DataInputStream in = new DataInputStream(name.getClass().getResourceAsStream(name));
            final byte[] bytes = new byte[size];
            in.readFully(bytes);
            in.close();
            data = bytes;
        } catch (Exception ex) {
            return false;
        }
        ++loadedCount;
        addSound(Sound.FORMAT_WAV);
        return true;
    }

    public boolean play() {
        final SoundHolder holder = findSound();
        if (holder == null) {
            return false;
        }
        // The Nokia loop count: 0 plays for ever.
        holder.sound.play(looping ? 0 : 1);
        return true;
    }

    public void stop() {
        final SoundHolder holder = findSound();
        if (holder != null) {
            holder.sound.stop();
        }
    }

    /**
     * n is a gain on the Nokia 0..255 scale.
     */
    public void setVolume(final int n) {
        volume = n;
        final SoundHolder holder = findSound();
        if (holder != null) {
            holder.sound.setGain(n);
        }
    }

    public int getPlayerState() {
        final SoundHolder holder = findSound();
        if (holder == null) {
            return Sound.SOUND_STOPPED;
        }
        return holder.sound.getState();
    }

    public static void initSounds() {
        soundCache = new SoundHolder[8];
        playingCache = new SoundHolder[8];
        cacheCount = 0;
        loadedCount = 0;
    }

    public Sound2() {
    }

    /**
     * format is the Nokia sound format of the bytes, 1 for ringing-tone data.
     */
    public Sound2(final byte[] bytes, final int format) {
        data = bytes;
        addSound(format);
    }

    /**
     * Keeps the Sound made of data in the shared cache, which grows when it is full.
     */
    private void addSound(final int format) {
        if (cacheCount == soundCache.length) {
            final SoundHolder[] grown = new SoundHolder[cacheCount << 1];
            System.arraycopy(soundCache, 0, grown, 0, cacheCount);
            soundCache = grown;
        }
        final SoundHolder holder = new SoundHolder();
        holder.audioData = data;
        holder.sound = new Sound(data, format);
        soundCache[cacheCount++] = holder;
    }

    /**
     * Returns the cached Sound that plays this object's bytes, or null before any were given.
     */
    private SoundHolder findSound() {
        for (int i = 0; i < cacheCount; i++) {
            if (soundCache[i].audioData == data) {
                return soundCache[i];
            }
        }
        return null;
    }
}
