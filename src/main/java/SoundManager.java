/*
 * Holds the game's sounds in static fields and plays them through ResourceManager helpers.
 * loadSounds fills the fields: eight clips come from resource files via
 * ResourceManager.createSound, and seven tone tracks are built as Sound2 objects from the static
 * byte arrays with Sound.FORMAT_TONE. The play methods then hand a chosen field to
 * ResourceManager.playSound or playSoundWithVolume. Some are gated by the static soundEnabled or
 * musicEnabled flags, while the volume-taking ones play whenever called. Because startAll and most
 * play methods dereference the static fields without null checks, loadSounds must have returned
 * true before they run, or a NullPointerException follows.
 */
import com.nokia.mid.sound.Sound;

public class SoundManager
{

    /**
     * Only sets the per-instance paused flag; every sound field and setting is static and shared
     * across all instances.
     */
    public SoundManager()
    {
        paused = false;
    }

    /**
     * Loads in a fixed order and returns false at the first clip for which createSound yields
     * null. Fields assigned before that point keep their new clips, while later ones keep their
     * previous value, which is null on a first call. Each createSound call gets its own size
     * argument alongside the path.
     */
    public static boolean loadSounds()
    {
        bankClip = ResourceManager.createSound("/res/bank.wav", 1286);
        if(bankClip == null)
            return false;
        bellClip = ResourceManager.createSound("/res/mem_Bell.wav", 4348);
        if(bellClip == null)
            return false;
        clockClip = ResourceManager.createSound("/res/mem_Clock.wav", 3052);
        if(clockClip == null)
            return false;
        drumClip = ResourceManager.createSound("/res/mem_Drum.wav", 3380);
        if(drumClip == null)
            return false;
        duckClip = ResourceManager.createSound("/res/mem_Duck.wav", 3460);
        if(duckClip == null)
            return false;
        hornClip = ResourceManager.createSound("/res/mem_Horn.wav", 2277);
        if(hornClip == null)
            return false;
        rocketClip = ResourceManager.createSound("/res/mem_Rocket.wav", 3276);
        if(rocketClip == null)
            return false;
        sawClip = ResourceManager.createSound("/res/mem_Saw.wav", 4708);
        if(sawClip == null)
            return false;
        triangleClip = ResourceManager.createSound("/res/mem_Triangle.wav", 2516);
        if(triangleClip == null)
            return false;
        // The tone tracks are built only after all eight file clips have loaded. Each gets its
        // matching static byte array and the tone format constant.
        melody = new Sound2(melodyData, Sound.FORMAT_TONE);
        if(melody == null)
            return false;
        bassTrack = new Sound2(bassData, Sound.FORMAT_TONE);
        if(bassTrack == null)
            return false;
        leadTrack = new Sound2(leadData, Sound.FORMAT_TONE);
        if(leadTrack == null)
            return false;
        altTrack = new Sound2(altData, Sound.FORMAT_TONE);
        if(altTrack == null)
            return false;
        bonusTrack = new Sound2(bonusData, Sound.FORMAT_TONE);
        if(bonusTrack == null)
            return false;
        jingleTrack = new Sound2(jingleData, Sound.FORMAT_TONE);
        if(jingleTrack == null)
            return false;
        warnTrack = new Sound2(warnData, Sound.FORMAT_TONE);
        if(warnTrack == null)
            return false;
        ambientClip = new Sound2(ambientData, Sound.FORMAT_TONE);
        if(ambientClip == null)
            return false;
        bankClip.getPlayerState();
        return true;
    }

    /**
     * Touches every loaded sound except bankClip, melody, leadTrack and altTrack, and returns true
     * whenever it finishes. Any field still null from a failed or skipped loadSounds throws here.
     */
    public static boolean startAll()
    {
        bellClip.getPlayerState();
        clockClip.getPlayerState();
        drumClip.getPlayerState();
        duckClip.getPlayerState();
        hornClip.getPlayerState();
        rocketClip.getPlayerState();
        sawClip.getPlayerState();
        triangleClip.getPlayerState();
        ambientClip.getPlayerState();
        bassTrack.getPlayerState();
        bonusTrack.getPlayerState();
        jingleTrack.getPlayerState();
        warnTrack.getPlayerState();
        return true;
    }

    /**
     * Uses the same arguments, 1 and 140, as the bass, bonus, jingle and lead methods. Like them,
     * it does not check soundEnabled.
     */
    public static void playWarning()
    {
        ResourceManager.playSoundWithVolume(warnTrack, 1, 140);
    }

    public static void pauseAll()
    {
    }

    /**
     * Delegates to playAmbient, so the soundEnabled gate applies here as well.
     */
    public static void startAmbient()
    {
        playAmbient();
    }

    public static void playAmbient()
    {
        if(soundEnabled)
            ResourceManager.playSound(ambientClip, 1);
    }

    public static void playBass()
    {
        ResourceManager.playSoundWithVolume(bassTrack, 1, 140);
    }

    public static void stopMelody()
    {
    }

    public static void stopBass()
    {
    }

    public static void stopLead()
    {
    }

    public static void playRandomTone()
    {
        // The mask applies to the random value alone, so the pitch is in 128..255.
        playPitch(1, 128 + (HugoIceCave.random.nextInt() & 0x7f));
    }

    public static void playTone()
    {
        playPitch(1, 128);
    }

    /**
     * Does nothing unless musicEnabled is set, making it the only method here that reads that
     * flag. With the flag on, true requests pitch 64 on channel argument 1, and false calls
     * stopTone.
     */
    public static void setTone(boolean flag)
    {
        if(musicEnabled)
            if(flag)
                playPitch(1, 64);
            else
                stopTone();
    }

    /**
     * Plays only when flag is true. A false flag does nothing, unlike playLead, which switches to
     * a second track.
     */
    public static void playBonus(boolean flag)
    {
        if(flag)
            ResourceManager.playSoundWithVolume(bonusTrack, 1, 140);
    }

    public static void playJingle()
    {
        ResourceManager.playSoundWithVolume(jingleTrack, 1, 140);
    }

    public static void stopBonus()
    {
    }

    public static void stopWarning()
    {
    }

    public static void stopAmbient()
    {
    }

    public static void playPitch(int i, int j)
    {
    }

    public static void stopTone()
    {
    }

    /**
     * Chooses between two tracks by flag. True plays leadTrack and false plays altTrack, both with
     * the arguments 1 and 140.
     */
    public static void playLead(boolean flag)
    {
        if(flag)
            ResourceManager.playSoundWithVolume(leadTrack, 1, 140);
        else
            ResourceManager.playSoundWithVolume(altTrack, 1, 140);
    }

    /**
     * The bank clip is skipped when sound is off or bankClip is still null, so this can be called
     * before loadSounds. The pitch request after it runs regardless of soundEnabled.
     */
    public static void playIntro()
    {
        if(soundEnabled && bankClip != null)
            ResourceManager.playSound(bankClip, 1);
        playPitch(1, 64);
    }

    /**
     * Maps an effect index to a clip: 0 rocket, 1 duck, 2 triangle, 3 horn, 4 bell, 5 saw, 6
     * clock, 7 drum. For example, playEffect(4) plays bellClip. Indexes of 8 or more return early.
     * Negative indexes match no case and also play nothing. Nothing plays while soundEnabled is
     * false.
     */
    public static void playEffect(int i)
    {
        if(!soundEnabled || i >= 8)
            return;
        switch(i)
        {
        case 0:
            ResourceManager.playSound(rocketClip, 1);
            break;

        case 1:
            ResourceManager.playSound(duckClip, 1);
            break;

        case 2:
            ResourceManager.playSound(triangleClip, 1);
            break;

        case 3:
            ResourceManager.playSound(hornClip, 1);
            break;

        case 4:
            ResourceManager.playSound(bellClip, 1);
            break;

        case 5:
            ResourceManager.playSound(sawClip, 1);
            break;

        case 6:
            ResourceManager.playSound(clockClip, 1);
            break;

        case 7:
            ResourceManager.playSound(drumClip, 1);
            break;
        }
    }

    /**
     * Read by playAmbient, playIntro and playEffect. As a static boolean it starts false, so those
     * stay silent until something sets it.
     */
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    public boolean paused;
    public static boolean muted;
    public static int level = 0;
    /**
     * Set by loadSounds. It is the only clip that playIntro null-checks before use.
     */
    public static Sound2 bankClip;
    public static Sound2 bellClip;
    public static Sound2 clockClip;
    public static Sound2 drumClip;
    public static Sound2 duckClip;
    public static Sound2 hornClip;
    public static Sound2 rocketClip;
    public static Sound2 sawClip;
    public static Sound2 triangleClip;
    public static Sound2 ambientClip;
    public static Sound2 melody;
    public static Sound2 bassTrack;
    public static Sound2 leadTrack;
    public static Sound2 altTrack;
    public static Sound2 bonusTrack;
    public static Sound2 jingleTrack;
    public static Sound2 warnTrack;
    /**
     * Each tone array is passed unchanged to a Sound2 constructor with Sound.FORMAT_TONE in
     * loadSounds. The final modifier fixes only the array reference, so the elements could still
     * be changed.
     */
    public static final byte melodyData[] = {
        2, 74, 58, 64, 4, 1, 19, 34, -78, -108, 
        81, -70, 24, -95, 74, 36, -35, 8, 64, -123, 
        10, 48, -125, 20, 110, -122, 98, 97, -122, -40, 
        81, -124, 88, -125, 44, 81, 106, 20, -119, 56, 
        16, -127, 70, 22, 97, -122, 16, 98, -54, 81, 
        70, -24, 98, -123, 40, -109, 116, 33, 2, 20, 
        40, -62, 12, 81, -70, 25, -119, -122, 27, 97, 
        70, 17, 98, 12, -79, 69, -88, 82, 36, -32, 
        66, 5, 24, -125, 112, 33, 4, -109, -95, 72, 
        -112, 98, -54, 81, 70, -24, 98, -123, 40, -109,
        116, 33, 2, 20, 40, -62, 12, 81, -70, 25, 
        -119, -122, 27, 97, 70, 44, -117, 16, 101, -117, 
        35, 69, 27, -119, -104, 16, -127, -122, 44, -115, 
        20, 110, 37, 24, 65, -117, 41, 69, 27, -95, 
        -118, 20, -94, 77, -48, -124, 8, 80, -93, 8, 
        49, 70, -24, 102, 38, 24, 109, -123, 24, -78,
        44, 81, -106, 44, -91, 9, -59, 70, -32, 66, 
        11, 40, -60, -105, -127, -120, 20, 98, -119, -48, 
        -92, 64, 0
    };
    public static final byte bassData[] = {
        2, 74, 58, 64, 4, 0, 41, 28, -93, 20, 
        45, 66, -108, 37, 68, -100, -95, -86, 24, -95, 
        106, 20, -95, 42, 32, -27, 13, 80, -59, 11, 
        80, -91, 9, 80, 0
    };
    public static final byte leadData[] = {
        2, 74, 58, 64, 4, 0, 39, 34, -125, 108, 
        33, 4, -108, -127, -86, 27, 97, -118, 26, 97, 
        8, 40, -115, 18, 109, -124, 32, -94, 116, 41, 
        16, 0
    };
    public static final byte altData[] = {
        2, 74, 58, 64, 4, 0, 25, 34, 73, -120, 
        54, -62, -44, 47, 18, -116, 49, 3, 48, 55, 
        66, -44, 42, -128, 0
    };
    public static final byte bonusData[] = {
        2, 74, 58, 64, 4, 0, 21, 34, -126, 48, 
        49, 2, -80, 73, 24, 16, -127, 56, 21, 64, 
        0
    };
    public static final byte jingleData[] = {
        2, 74, 58, 64, 4, 0, 31, 34, -126, 48, 
        49, 2, -112, 73, 24, 16, -126, 13, -64, -92, 
        10, -64, -92, 10, -64, -92, 0, 0
    };
    public static final byte warnData[] = {
        2, 74, 58, 64, 4, 0, 17, 34, -126, -108, 
        47, 67, 112, 41, 66, -12, 55, 64, 0
    };
    public static final byte ambientData[] = {
        2, 74, 58, 64, 4, 0, 23, 34, -126, -108, 
        43, 67, 20, 51, 67, 116, 57, 68, -109, -95, 
        72, -128, 0
    };

}
