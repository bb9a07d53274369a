/*
 * Holds shared static data: a small plain system font, three arrays indexed by the same sound slot
 * that give a name, a resource path and a MIME type, and keyBit, which turns a key code into flag
 * bits that can be ORed together.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

// Перевод кодов клавиш в битовые флаги
public class Fonts
{
    public static final Font normal = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    /**
     * The sound slots SoundPlayer plays: 0-2 the music of the three stage groups, 3 the menu music,
     * 4 the lesson cue, 5 the rank cue, 6 the game-over cue.
     */
    public static final String[] soundNames = { "alps", "ocean", "city", "menu", "lesson", "rank", "over" };

    /**
     * Slots 0-3 are MIDI files and 4-6 WAV files, matching soundTypes entry for entry.
     */
    public static final String[] soundFiles = { "/sound/alps.mid", "/sound/ocean.mid", "/sound/city.mid",
            "/sound/menu.mid", "/sound/lesson.wav", "/sound/rank.wav", "/sound/over.wav" };

    public static final String[] soundTypes = { "audio/midi", "audio/midi", "audio/midi", "audio/midi",
            "audio/x-wav", "audio/x-wav", "audio/x-wav" };
    
    public static final int keyBit(int keycode)
    {
        switch (keycode)
        {
            // Digit keys 0-9 get one bit each, 128 up to 65536, and star and pound take the next
            // two bits.
            case Canvas.KEY_NUM0:
                return 128;
                
            case Canvas.KEY_NUM1:
                return 256;
                
            case Canvas.KEY_NUM2:
                return 512;
                
            case Canvas.KEY_NUM3:
                return 1024;
                
            case Canvas.KEY_NUM4:
                return 2048;
                
            case Canvas.KEY_NUM5:
                return 4096;
                
            case Canvas.KEY_NUM6:
                return 8192;
                
            case Canvas.KEY_NUM7:
                return 16384;
                
            case Canvas.KEY_NUM8:
                return 32768;
                
            case Canvas.KEY_NUM9:
                return 65536;
                
            case Canvas.KEY_STAR:
                return 131072;
                
            case Canvas.KEY_POUND:
                return 262144;
                
            // Codes -1 to -5 get single bits 2 to 6, while -6, -7, -10 and -11 return several bits
            // at once, e.g. 524289 is bit 19 plus bit 0, so one press sets more than one flag.
            case -1:
                return 8;
                
            case -2:
                return 16;
                
            case -3:
                return 32;
                
            case -4:
                return 64;
                
            case -5:
                return 4;
                
            case -6:
                return 524289;
                
            case -7:
                return 4718594;
                
            case -10:
                return 1048577;
                
            case -11:
                return 6291458;
        }
        
        // Unlisted codes give 0, so they add nothing when ORed in.
        return 0;
    }
}
