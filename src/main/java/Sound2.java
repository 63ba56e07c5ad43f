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

    public boolean load(final String s, final int n, final int playerHandle) {
        return true;
    }

    public boolean play() {
        return true;
    }

    public void stop() {
    }

    public void setVolume(final int n) {
    }

    public int getPlayerState() {
        return 1;
    }

    public static void initSounds() {
    }

    public Sound2() {
    }

    public Sound2(final byte[] array, final int n) {
    }
}
