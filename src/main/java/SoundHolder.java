/*
 * Pairs a Sound with its raw audio bytes; both start null.
 */
import com.nokia.mid.sound.Sound;


public class SoundHolder
{

    public SoundHolder()
    {
        sound = null;
        audioData = null;
    }

    public Sound sound;
    public byte audioData[];
}
