/*
 * Callback that receives a command along with the item it was invoked on.
 */
import javax.microedition.lcdui.Command;

public interface CommandHandler {
    void commandAction2(Command aCommand, Item menuItem);
}
