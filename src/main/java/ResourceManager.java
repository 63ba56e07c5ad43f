/*
 * Loads one named group of sprites from a packed resource file into static arrays and hands them
 * out by name; each loadGroup call replaces the previous group. While loading it publishes
 * loadProgress on a 0..256 scale, which the splash screen draws as a bar. It also keeps one
 * current sound, stopping it before another one plays.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceManager {

    /**
     * Maps a signed byte to 0..255, so -1 becomes 255.
     */
    public static final int unsignedByte(byte value) {
        return (value < 0) ? (value + 256) : value;
    }
   
    public static Sound2 currentSound = null;
    public static String[] currentNames;
    public static Sprite[] sprites;
    public static boolean[] loadedFlags;
    public static int loadedCount;
    public static int loadProgress;

    /**
     * The group index picks both the name row and the data file (0 game.dat, 1 loading.dat). The
     * old arrays are dropped and collected first, so the previous sprites can be freed before the
     * new ones load.
     */
    public static void loadGroup(int group, boolean callGC) {
        loadedCount = 0;
        loadedFlags = null;
        sprites = null;
        System.gc();
        currentNames = resourceNames[group];
        int resourcesLength = currentNames.length;
        loadedFlags = new boolean[resourcesLength];
        sprites = new Sprite[loadedFlags.length];
        String[] dataFiles = {"/res/game.dat", "/res/loading.dat"};
        InputStream in = null;
        try {
            in = "".getClass().getResourceAsStream(dataFiles[group]);
            DataInputStream dataInputStream = new DataInputStream(in);
            byte[] header = new byte[8];
            Sprite currentSprite = null;
            for (int i = 0; i < resourcesLength; i++) {
                if (resourcesLength > 1) {
                    // Example: group 0 has 37 names, so entry 18 gives 256 * 18 / 36 = 128. A
                    // one-entry group leaves the value unchanged.
                    loadProgress = 256 * i / (resourcesLength - 1);
                }

                int off = 0;
                int read;
                
                if (callGC) {
                    // refresh animation
                    HugoIceCave.refreshCanvas();
                }
                // Repeats partial reads until all 8 header bytes are in or the stream ends.
                do {
                    read = dataInputStream.read(header, off, header.length - off);
                    off += read;
                } while ((read != -1) && (off < header.length));
                // A header whose fourth byte is 17 starts a sprite: byte 2 is the frame count, and
                // bytes 4-5 and 6-7 are the big-endian width and height.
                if (unsignedByte(header[3]) == 17) {
                    int frameCount = unsignedByte(header[2]);
                    int width = (unsignedByte(header[4]) << 8) + unsignedByte(header[5]);
                    int height = (unsignedByte(header[6]) << 8) + unsignedByte(header[7]);
                    currentSprite = new Sprite();
                    currentSprite.frames = new Image[frameCount];
                    currentSprite.width = width;
                    currentSprite.height = height;
                    currentSprite.sequence = frameCount;
                    
                    int progress = 0;
                    if (resourcesLength > 1) {
                        // Per-frame step of the bar, in integer division: with 37 entries and 4
                        // frames it is 256 / 144 = 1, and larger counts give 0.
                        progress = 256 / ((resourcesLength - 1) * frameCount);
                    }
                    for (int j = 0; j < frameCount; j++) {
                        if (j > 1) {
                            loadProgress += progress;
                            if (callGC) {
                                // refresh animation
                                HugoIceCave.refreshCanvas();
                            }
                        }
                        // Each frame is preceded by its byte size as a big-endian 32-bit value.
                        int frameSize = (unsignedByte((byte) in.read()) << 24) + (unsignedByte((byte) in.read()) << 16) + (unsignedByte((byte) in.read()) << 8) + unsignedByte((byte) in.read());
                        byte[] frameData = new byte[frameSize];
                        int offset = 0;
                        do {
                            read = dataInputStream.read(frameData, offset, frameData.length - offset);
                            offset += read;
                        } while ((read != -1) && (offset < frameData.length));
                        
                        Image nativeImage = Image.createImage(frameData, 0, frameData.length);
                        
                        currentSprite.frames[j] = nativeImage;
                    }
                }

                loadedFlags[i] = false;
                // Sprites are stored by file position, so getSprite finds the right one only if
                // the name row lists them in file order. An entry that isn't a sprite record
                // stores the previous sprite again.
                sprites[loadedCount] = currentSprite;
                loadedCount++;
            }
            
            in.close();

        } catch (Exception e) {
            // Any read failure ends loading, and later entries stay null.
            e.printStackTrace();
        }
    }

    /**
     * Linear search of the current group's names; an unknown name gives null.
     */
    public static Sprite getSprite(String name) {
        int i = 0;
        for (; i < currentNames.length; i++) {
            if (name.equals(currentNames[i])) {
                break;
            }
        }
        if (i < currentNames.length) {
            if (!loadedFlags[i]) {
                loadedFlags[i] = true;
                return sprites[i];
            } else {
                return sprites[i];
            }
        }
        return null;
    }

    public static Sound2 createSound(String name, int size) {
        Sound2 sound = new Sound2();
        sound.load(name, size, Sound2.PLAY_LOOP);
        return sound;
    }
    
    /**
     * Stops the current sound first, so only one plays at a time; the volume is fixed at 200.
     */
    public static void playSound(Sound2 sound, int loop) {
        if (SoundManager.soundEnabled && sound != null) {
            if (currentSound != null) {
                stopSound(currentSound);
            }
            sound.setVolume(200);
            sound.play();

            currentSound = sound;
        }
    }

    public static void playSoundWithVolume(Sound2 sound, int loop, int volume) {
        if (SoundManager.soundEnabled && sound != null) {
            if (currentSound != null) {
                stopSound(currentSound);
            }
            sound.setVolume(volume);
            sound.play();
            currentSound = sound;
        }
    }

    /**
     * Stops only while sound is enabled, unlike stopMusic.
     */
    public static void stopSound(Sound2 sound) {
        if (SoundManager.soundEnabled) {
            sound.stop();
        }
    }

    public static void stopMusic() {
        if (currentSound != null) {
            currentSound.stop();
        }
    }
    
    /**
     * One row per group, in the order the group index and the data files use.
     */
    public static String[][] resourceNames = {
        {"splash_ITE_1.kspr", "splash_ITE_2.kspr", "splash_Kiloo.kspr", "back1.kspr", "back2.kspr", "back3.kspr",
            "gate_0.kspr", "guess_0.kspr", "hugo_idle.kspr", "hugo_move_backward.kspr", "hugo_move_forward.kspr",
            "hugo_move_left.kspr", "hugo_move_right.kspr", "mem.kspr",
            "pole1_0.kspr", "pole2_0.kspr", "pole3_0.kspr", "roll.kspr", "sack_0.kspr",
            "score_0.kspr", "stone_0.kspr", "stone_1.kspr", "vase.kspr", "cursor_1.kspr", "cursor_2.kspr",
            "logo_hugo.kspr", "logo_icecave.kspr", "exclamation.kspr", 
            "stone_shadow.kspr", "flame.kspr", "introBlink.kspr", "introBubble.kspr", 
            "introHugo.kspr", "introArrow.kspr", "introBank.kspr",
            "check.kspr",
            "xmaslogo.kspr",
        },
        {"loading.kspr"}
    };
    

    public static void runGc() {
        System.gc();
    }
    
    public ResourceManager() {
    }
    
}
