import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Main menu screen.
 *
 */
public final class MenuScreen extends PageDisplay {
	public MenuScreen(MainViewBase vb, PageDisplay p2){
		super(vb, p2);
		loadImages();
	}
	private void loadImages() {
		showText(MessageTemplates.format(2, new String[]{"Sipfinder"}));
		
		aboutScreen = new AboutScreen(viewHost, null);

		menuTitles = mainView.menuTitles;

		menuItems = new MenuItem[menuTitles.length];
		// If any image fails to load, four blank 19x15 images are made instead. Only the gray one
		// is kept, and it also becomes the initial gpsIcon.
		try {
			// these are 19x15
			Image.createImage("/GpsRed.png");
			Image.createImage("/GpsYellow.png");
			Image.createImage("/GpsGreen.png");
			grayGpsIcon = Image.createImage("/GpsGray.png");
		} catch (Exception e) {
			// fall back to blank 19x15 images
			try {
				Image.createImage(19, 15);
				Image.createImage(19, 15);
				Image.createImage(19, 15);
				grayGpsIcon = Image.createImage(19, 15);
			} catch (Exception e1) {}
		}
		gpsIcon = grayGpsIcon;
	}
	
	// Labels for the main menu
	public String[] menuTitles;
	
	private MenuItem[] menuItems;
	
	public Image grayGpsIcon;
	public Image gpsIcon;
	public ActionMenu mainMenuForm;
	private MenuItem imAtItem;

	
	// Ordering of the main menu items, by index
	public int[] menuOrder = new int[] {2, 3, 2, 1, 4, 5, 6};

	public final void buildMenu() {
		// Build array of commands for each item if there is an associated image
		for (int i = 0; i < menuItems.length; i++) {
			try {
				menuItems[i] = new MenuItem(menuTitles[i],
					mainView.icons[i],
					Strings.menuItemText);
				RequestQueueThread.log("MenuScreen.buildMenu menuItems initialized, item: " +
					i + ", icon index: " + i);
			} catch (Exception e) {
				System.err
					.println("There was a problem loading the menu images." + e);
				e.printStackTrace();
			}
		}
		// Runs after the loop so every MenuItem exists before the menu uses them.
		rebuildLocationMenu(mainView.currentLocation);
	}

	public AboutScreen aboutScreen;
	
	public final void commandAction2(Command c, Item item) {

		super.commandAction2(c, item);
		if (handled) return;
		if (Commands.aboutCommand == c) {
			aboutScreen.refresh();
		} else if (mainMenuForm.contains(item)) {
			if (c.equals(Commands.selectCommand)) {
				setPendingPage(item);
				int idx = mainMenuForm.indexOf(item);
				// the location item at index 0 opens screen 2
				if (idx == 0) {
					idx = 2;
				}
				mainView.openScreen(idx);
			}
		}
	}

	public final void onShow(MainView.Form form, int index) {
		// Ignores the given form and index, and shows the menu on mainView.form at menuIndex
		// instead.
		mainMenuForm.show(mainView.form, menuIndex);
		restore();
	}
	
	// how all the items from the menu are shown
	public final synchronized void rebuildLocationMenu(Location l) {
		mainMenuForm = new ActionMenu();
		mainMenuForm.owner = this;
		IconLabel header = new IconLabel("", logoImage, 3, "Mapweave", Strings.headerText);
		mainMenuForm.add(header, false);
		String imAtText = "";
		if (l != null) {
			imAtText = l.name;
		}
		imAtItem = new MenuItem(" I'm @: " + imAtText, gpsIcon, Strings.locationItemText);
		imAtItem.setMainCommand(Commands.selectCommand);
		imAtItem.addMenuCommand(Commands.exitCommand);
		imAtItem.addMenuCommand(Commands.aboutCommand);
		imAtItem.addMenuCommand(Commands.needHelpCommand);
		mainMenuForm.add(imAtItem, false, 0);
		
		// Starts at 1, so menuOrder[0] is never read. The Exit, About and Help commands are added
		// to the shared items again on every rebuild.
		for (int i = 1; i < menuItems.length; i++) {
			int row = menuOrder[i];
			MenuItem item = menuItems[row];
			item.setMainCommand(Commands.selectCommand);
			item.addMenuCommand(Commands.exitCommand);
			item.addMenuCommand(Commands.aboutCommand);
			item.addMenuCommand(Commands.needHelpCommand);
			// Find Places is hidden in mode 1, but it can still become the pending page when it
			// comes first in menuOrder.
			if (!item.text.equals("Find Places") || mainView.getMode() != 1) {
				mainMenuForm.add(item, false, row);
			}
			// the first listed item becomes the pending page
			if (i == 1) setPendingPage(item);
		}
	}
}
