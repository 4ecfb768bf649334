/*
 * Static device description strings and three shared fonts; the fonts start null and must be
 * assigned before MenuScreen paints.
 */
import javax.microedition.lcdui.Font;

public class UiAppConstants {

    public static String deviceName = "emulator";
    public static String phoneMake = "nokia";
    public static String platformName = "emulator";
    public static byte fontSizeIndex = 3;
    
    public static boolean useSmallFonts = true;

	public static Font smallFont;
	public static Font menuFont;
	public static Font largeFont;

}
