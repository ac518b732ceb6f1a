/*
 * Shared Command instances used by every screen, each with its label, type and priority, so
 * handlers can compare a received command against these constants. The upper-case names are
 * aliases for the same objects, so a check against either name matches. YES is confirmCommand,
 * while NO and CANCEL both use cancelCommand, and PREVIOUS_PAGE is the SCREEN-typed Back rather
 * than the BACK-typed one.
 */
import javax.microedition.lcdui.Command;

/**
 * Breaks out the app's command instances.
 *
 */
public interface Commands {
	// system commands
	Command backCommand = new Command("Back", Command.BACK, 1);
	Command backAltCommand = new Command("Back", Command.SCREEN, 1);
	Command okCommand = new Command("OK", Command.OK, 2);
	// standard app commands
	Command selectCommand = new Command("Select", Command.OK, 1);
	/**
	 * Home and Close this Menu share priority 32, just below Exit at 33.
	 */
	Command homeCommand = new Command("Home", Command.ITEM, 32);
	Command exitCommand = new Command("Exit Application", Command.ITEM, 33);
	Command clearCommand = new Command("Clear", Command.ITEM, 1);
	Command deleteCommand = new Command("Delete", Command.SCREEN, 2);
	Command saveCommand = new Command("Save", Command.SCREEN, 2);
	Command searchCommand = new Command("Search", Command.OK, 1);
	Command needHelpCommand = new Command("Need Help?", Command.HELP, 10);
	Command confirmCommand = new Command("Confirm", Command.ITEM, 1);
	Command cancelCommand = new Command("Cancel", Command.CANCEL, 10);
	Command yesCommand = new Command("Yes", Command.ITEM, 1);
	Command noCommand = new Command("No", Command.CANCEL, 10);
	Command setCommand = new Command("Set", Command.ITEM, 5);
	Command resetCommand = new Command("Reset", Command.ITEM, 5);
	Command aboutCommand = new Command("About", Command.SCREEN, 5);
	Command refreshAlertsCommand = new Command("Refresh Alerts", Command.SCREEN, 4);
	Command editAlertsCommand = new Command("Edit Alerts", Command.ITEM, 10);
	Command closeMenuCommand = new Command("Close this Menu", Command.ITEM, 32);
	Command showByDistanceCommand = new Command("Show by distance (3)", Command.ITEM, 20);
	Command showAlphabeticalCommand = new Command("Show alphabetically (3)",
		Command.ITEM, 20);

	// special-case commands
	Command doNothingCommand = new Command("DO NOTHING", Command.SCREEN, 99);

	// upper-case names used by PageDisplay and MapView
	Command EXIT = exitCommand;
	Command BACK = backCommand;
	Command HELP = needHelpCommand;
	Command SELECT = selectCommand;
	Command HOME = homeCommand;
	Command CLOSE_MENU = closeMenuCommand;
	Command OK = okCommand;
	Command CANCEL = cancelCommand;
	Command YES = confirmCommand;
	Command NO = cancelCommand;
	Command PREVIOUS_PAGE = backAltCommand;
	Command OPEN = new Command("Open", Command.ITEM, 1);
	Command NEXT_ITEM = new Command("Next", Command.ITEM, 1);
	Command PREVIOUS_ITEM = new Command("Previous", Command.ITEM, 1);

	boolean flag = new Boolean(true).booleanValue();
}
