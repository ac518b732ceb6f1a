/*
 * Builds the fonts and styles once in a static block, assigning one Style object to many names, so
 * a change to that object shows under every name that shares it. It also holds the display set at
 * start-up, the current canvas and animator, and a cache of images by URL. styleFor picks the form
 * style by screen name, loadImage reads through the cache, and show makes a screen current.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The style sheet (several names share one Style) and the display state of the UI.
 */
public final class Strings {
    /**
     * Set by MainView.startApp; show and the screen size methods need it.
     */
    public static Display display;
    public static FormCanvas currentCanvas;
    public static Animator animator;
    public static int scrollBarColor = 0x666666;
    /**
     * Images kept by URL for the whole run; only loadImage with cache set adds to it.
     */
    private static final Hashtable images = new Hashtable();

    private static Style formStyle;
    public static Style defaultStyle, bodyStyle, aboutTextStyle, spacerStyle, separatorStyle, distanceStyle,
            phoneStyle, summaryStyle, stepStyle, labelStyle, clickHeader, iconStyle, audioIconStyle, headerText;
    public static Style boldStyle, headerStyle, headingStyle, titleLabel;
    public static Style italicStyle, tickerStyle;
    public static Style title, titleStyle;
    public static Style buttonStyle, loginButtonText, rescanStyle, optionsStyle, promptStyle, itemStyle,
            menuItemText, locationItemText, gpsStyle, addressListText, linkStyle, crumbStyle;
    public static Style commandStyle, markerStyle;
    public static Style fieldStyle, inputStyle;
    public static Style adIcon, adIconOther, partnerIconA, partnerIconD, plainIcon;
    public static Style focusedStyle;
    public static Style alertStyle;

    static {
        Font plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // The form style is also the alert style; the form name stays private and is reached
        // through styleFor.
        alertStyle = formStyle = new Style("form", plain, 0, 0, 0, null, null, null, null);
        // key 16: colour of the soft-key bar
        defaultStyle = bodyStyle = aboutTextStyle = spacerStyle = separatorStyle = distanceStyle = phoneStyle
                = summaryStyle = stepStyle = labelStyle = clickHeader = iconStyle = audioIconStyle = headerText
                = new Style("default", plain, 0, 0, 2, null, null, new int[] {16}, new Object[] {new Integer(0xDDDDDD)});
        boldStyle = headerStyle = headingStyle = titleLabel = new Style("bold", bold, 0, 0, 2, null, null, null, null);
        italicStyle = tickerStyle = new Style("italic",
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), 0x444444, 0, 2, null, null, null, null);
        // full width (0x400), centred (0x3)
        title = titleStyle = new Style("title", bold, 0xFFFFFF, 0x403, 2,
                new ColorFill(new ColorSource(0x003399)), null, null, null);
        buttonStyle = loginButtonText = rescanStyle = optionsStyle = promptStyle = itemStyle = menuItemText
                = locationItemText = gpsStyle = addressListText = linkStyle = crumbStyle
                = new Style("link", plain, 0x0033CC, 0, 2, null, null, null, null);
        commandStyle = markerStyle = new Style("command", plain, 0, 0, 2,
                new ColorFill(new ColorSource(0xE0E0E0)), null, null, null);
        fieldStyle = inputStyle = new Style("field", plain, 0, 0, 2, null, new BorderFrame(0x888888, 1), null, null);
        // key 6: the icon's URL
        adIcon = adIconOther = partnerIconA = partnerIconD = new Style("adicon", plain, 0, 0, 2, null, null,
                new int[] {6}, new Object[] {"/ec_icon_16.png"});
        plainIcon = new Style("icon", plain, 0, 0, 2, null, null, new int[] {6}, new Object[] {"/directions_blank.png"});
        focusedStyle = new Style("focused", plain, 0xFFFFFF, 0, 2, new FilledRoundRect(0x3366CC, 6, 6), null, null, null);
    }

    private Strings() {
    }

    /** The style of a screen by its name ("form", "list"), else the default style. */
    public static Style styleFor(FormCanvas canvas) {
        String name = canvas.getName();
        // A null name matches neither string and gets the default style.
        return "form".equals(name) || "list".equals(name) ? formStyle : defaultStyle;
    }

    public static Image loadImage(String url, boolean cache) throws IOException {
        Image image = (Image) images.get(url);
        // A cached image is returned even when cache is false; a miss loads from the resource
        // path, and a failed load throws IOException to the caller.
        if (image == null) {
            image = Image.createImage(url);
            if (cache) {
                images.put(url, image);
            }
        }
        return image;
    }

    public static void show(Display display, Displayable screen) {
        display.setCurrent(screen);
    }
}
