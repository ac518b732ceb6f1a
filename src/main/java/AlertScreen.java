import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/** A styled alert: the message and an OK command; OK goes to the listener. */
public final class AlertScreen extends FormScreen {
    /**
     * This is the same object as Commands.okCommand, so either compares equal with ==.
     */
    public static final Command okCommand = Commands.okCommand;
    /** Display time in ms; -2 = until dismissed. */
    public int timeout;

    public AlertScreen(String title, String text, Image img, Style style) {
        super(title, style);
        addItem(new TextItem(null, text));
        addCommand(okCommand);
    }
}
