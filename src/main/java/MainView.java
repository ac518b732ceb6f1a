/*
 * Starts the application once: builds the settings, the request queue thread, one shared Form and
 * five page groups, then shows the main menu and may log in with saved credentials. Groups sit in
 * an array indexed by main menu row, so selectTab records the row in both tabIndex and form.id,
 * and openScreen asks that group to show its page. Location changes go through updateLocation,
 * which either queues a geocode or sets, records and sends the location. prepareExit writes the
 * settings, the alert parameters and both location lists, and both exit paths run it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the screen groups on one Form and switches between them.
 */
public class MainView extends MIDlet implements CommandListener {

	/** The one canvas every page draws into; id is the group on display. */
	public static class Form extends FormScreen {
		/**
		 * The number of the group on display; selectTab writes it together with MainView.tabIndex.
		 */
		public int id;

		public Form(String title) {
			super(title);
		}

		public int getId() {
			return id;
		}

		public Item getSelectedItem() {
			return getFocusedItem();
		}

		public void clearItems() {
			// Removes the last item on each pass until the menu is empty; an empty menu leaves the
			// loop at once.
			while (menu.size() > 0) {
				menu.removeItem(menu.size() - 1);
			}
		}
	}

	// settings, created by startApp
	public static SettingItem messageSetting, profileSetting;
	public static ToggleOption visibleSetting, inviteSetting, metricSetting, autoLogin;
	public static BoolPreference autoScanSetting, alertSoundSetting;
	public static FloatSetting favoritesRangeSetting, favoritesDistanceSetting;
	public static IntPreference peopleRefreshSetting, gpsRefreshSetting, maintenanceFlagsSetting;
	public static Preference countryCodeSetting, savedPasswordSetting, savedUserIdSetting;

	public static Command returnCommand = new Command("Make this my location", Command.ITEM, 6);
	public static Command zoomInCommand = new Command("Zoom in", Command.SCREEN, 1);
	public static Command zoomOutCommand = new Command("Zoom out", Command.SCREEN, 2);
	public static Command mapBackCommand = new Command("Back", Command.BACK, 1);

	public static PersonalPageScreen sessionInfo;
	public static StringBuffer logBuffer = new StringBuffer();
	public static String errorInfo = "";
	public static String newestVersion;

	public RequestQueueThread requestQueue;
	public Form form;
	public Location currentLocation, lastLocation;
	public MainViewBase home;
	public MenuScreen mainMenu;
	public MainApp radarScreen;
	public AddressScreen geocodeView;
	public MapScreen searchScreen;
	public AlertsScreen alertsScreen;
	public MainViewBase[] groups;
	public PersonalPageScreen accountView;
	public MapView mapView;
	public AddressController results;
	public String[] menuTitles;
	public Image[] icons;
	public String userId, password;
	public String statusText = "";
	public boolean statusUpdatePending, awaitingMyLocationGeocode, awaitingAddressGeocode;
	public Location[] ambiguousLocations;
	public ChoiceList ambiguousList;
	public int tabIndex;
	public boolean forceRefresh;

	public void startApp() {
		// The platform calls startApp again when the MIDlet resumes from a pause; an existing form
		// means setup already ran, so it returns instead of starting a second request thread and
		// screen set.
		if (form != null) {
			return;
		}
		Strings.display = Display.getDisplay(this);
		messageSetting = new SettingItem("", "StatusMessage", "Status message:", 100, 0);
		profileSetting = new SettingItem("", "Profile", "Profile:", 200, 0);
		visibleSetting = new ToggleOption("", "Visible", "Visible to my friends", "true", "false");
		inviteSetting = new ToggleOption("", "Invitable", "Allow invitations", "true", "false");
		metricSetting = new ToggleOption("", "UseMetric", "Metric units (km)", "true", "false");
		autoLogin = new ToggleOption("", "AutoLogin", "Automatic login", "true", "false");
		visibleSetting.setChecked(false);
		inviteSetting.setChecked(false);
		metricSetting.setChecked(false);
		autoScanSetting = new BoolPreference("AutoScan", true);
		alertSoundSetting = new BoolPreference("AlertSound", true);
		favoritesRangeSetting = new FloatSetting("FavoritesRange", 2.0f);
		favoritesDistanceSetting = new FloatSetting("FavoritesDistance", 0.5f);
		peopleRefreshSetting = new IntPreference("PeopleRefresh", 600);
		gpsRefreshSetting = new IntPreference("GpsRefresh", 600);
		maintenanceFlagsSetting = new IntPreference("MaintenanceFlags", 0);
		countryCodeSetting = new Preference("CountryCode", "US");
		// the saved login is stored under the keys "UserName" (password) and "ServerUrl" (user ID)
		savedPasswordSetting = new Preference("UserName", "");
		savedUserIdSetting = new Preference("ServerUrl", "");
		Preference.loadAll();
		// Automatic login is switched on unless the request thread reports test mode, whatever it
		// held before.
		autoLogin.setChecked(!RequestQueueThread.isTestMode());
		requestQueue = new RequestQueueThread(this);
		requestQueue.start();
		// Created here because prepareExit saves it, so it must exist before any exit.
		RequestQueueThread.pendingParams = new ParamList(20, "alerts");
		form = new Form("Sipfinder");
		form.mainView = this;
		// Seven blank 19 by 15 images are made first so every slot is non-null.
		icons = new Image[7];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = Image.createImage(19, 15);
		}
		// Only slot 0 is replaced by the GPS image; if loading fails it stays blank.
		try {
			icons[0] = Image.createImage("/GpsGray.png");
		} catch (IOException e) {}
		// Rows 0 to 4 match the groups array below; rows 5 and 6 open pages of the account group,
		// as openScreen shows.
		menuTitles = new String[] {"I'm @", "Find Places", "Set My Location", "My Radar", "My Account", "Settings", "About"};
		home = new MainViewBase(this, 0, 0);
		mainMenu = new MenuScreen(home, null);
		// The home group's start page is the main menu, so onShow on group 0 falls back to it
		// while no page is current.
		home.startPage = mainMenu;
		radarScreen = new MainApp(this, 3, 0);
		geocodeView = new AddressScreen(this, 2, 0);
		searchScreen = new MapScreen(this, 1, 0);
		alertsScreen = new AlertsScreen(this, 4, 0);
		// The order must match the index each group got in its constructor, since openScreen looks
		// a group up by its menu row.
		groups = new MainViewBase[] {home, searchScreen, geocodeView, radarScreen, alertsScreen};
		// One account page object is shared by the instance field and the static sessionInfo.
		accountView = sessionInfo = alertsScreen.accountPage;
		mainMenu.buildMenu();
		showMainMenu();
		if (autoLogin.checked) {
			// userId and password keep the values sent, so the login answer can store them again
			// while auto login is on.
			requestQueue.sendLogin(userId = RequestQueueThread.getSavedUserId(), password = RequestQueueThread.getSavedPassword(), true);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		prepareExit();
	}

	/** Saves the settings, the alert list and the location lists. */
	public static void prepareExit() {
		// Settings first, then the alert parameters, then both location lists, which Location.save
		// always writes.
		Preference.saveAll();
		RequestQueueThread.pendingParams.save();
		Location.save();
	}

	public void exitApplication() {
		// Saves before stopping the request thread and telling the platform the MIDlet is gone.
		prepareExit();
		RequestQueueThread.requestStop();
		notifyDestroyed();
	}

	/** Commands of what MainView shows itself: the map, alerts, the ambiguous-address list. */
	public void commandAction(Command c, Displayable d) {
		if (c == Commands.exitCommand) {
			exitApplication();
		} else if (c == zoomInCommand) {
			mapView.zoomIn();
		} else if (c == zoomOutCommand) {
			mapView.zoomOut();
		} else {
			// Any command other than exit and zoom returns to the main form first; a choice in the
			// ambiguous list then sets the address at the selected index as my location, and next
			// or previous on the current results page goes to that page.
			show(form);
			if (d == ambiguousList) {
				updateLocation(ambiguousLocations[((ChoiceGroup) ambiguousList.menu).getSelectedIndex()], false);
			} else if (results != null && (c == results.nextCommand || c == results.prevCommand)) {
				results.commandAction2(c, null);
			}
		}
	}

	public void show(Displayable d) {
		Strings.show(Strings.display, d);
	}

	public void showHome() {
		show(form);
	}

	public void showMainMenu() {
		// Selects group 0 and redraws the main menu before the form is shown.
		selectTab(0);
		mainMenu.refresh();
		show(form);
	}

	/** Shows the group of a main menu row; 5 and 6 are pages of the account group. */
	public void openScreen(int id) {
		// Example: row 5 (Settings) selects group 4 and refreshes its settings page; row 3 selects
		// group 3 and lets it refresh its current or start page.
		if (id == 5) {
			selectTab(4);
			alertsScreen.settingsTab.refresh();
		} else if (id == 6) {
			selectTab(4);
			alertsScreen.aboutTab.refresh();
		} else {
			selectTab(id);
			groups[id].onShow();
		}
		show(form);
	}

	public void selectTab(int i) {
		tabIndex = form.id = i;
	}

	public int getCurrentScreen() {
		return tabIndex;
	}

	public void showAlert(String message) {
		AlertScreen alert = new AlertScreen("Alert", message, null, Strings.alertStyle);
		alert.setCommandListener(this);
		show(alert);
	}

	public void showError(String message) {
		// Errors pile up in errorInfo, one per line, for the whole run, besides being shown in an
		// alert.
		errorInfo += message + "\n";
		showAlert(message);
	}

	public void showStatus(String message) {
		statusText = message;
		ScreenHost.showMessage(message);
		ScreenHost.setVisible(true);
	}

	public void setLocation(Location l) {
		currentLocation = l;
		// Before the main menu form exists there is nothing to refresh, so only the field changes.
		if (mainMenu.mainMenuForm != null) {
			refreshHome();
		}
	}

	/** Sets my location; an address without coordinates is geocoded first. */
	public void updateLocation(Location l, boolean refresh) {
		// An address at 0,0 counts as having no coordinates; it is sent to be geocoded and the
		// method ends, with the flag marking that a my-location geocode is outstanding.
		if (l instanceof Address && !l.hasCoordinates()) {
			awaitingMyLocationGeocode = true;
			requestQueue.geocodeLocation(l, true);
			return;
		}
		setLocation(l);
		// The location goes into the previous-locations list (slot 0) before it is sent, then the
		// radar page is marked for a rescan.
		Location.lists[0].add(l);
		requestQueue.sendSetMyLocation(null, l, true);
		radarScreen.alertsPage.markRescan();
	}

	public void setMyLocation(Location l) {
		updateLocation(l, true);
	}

	public void setAddressLocation(Location l) {
		updateLocation(l, false);
	}

	public void onMyLocationSet(ServerRequest r) {
		refreshHome();
	}

	public void showLocation(Location l) {
		// With results cleared, getResultCount returns 0 and next or previous are no longer
		// forwarded.
		results = null;
		mapView = new MapView(this, l, null, l);
		mapView.setCommandListener(this);
	}

	public void showMap(PointOfInterest p) {
		// The current page of the selected group must be an AddressController, else the cast
		// fails; keeping it lets commandAction forward next and previous to that page.
		results = (AddressController) groups[tabIndex].currentPage;
		mapView = new MapView(this, currentLocation, new Location[] {p}, p);
		mapView.setCommandListener(this);
	}

	public void showMap(MapView m) {
		show(m);
	}

	public int getResultCount() {
		return results == null ? 0 : results.locations.length;
	}

	public static float getPixelScale() {
		return 1.0f;
	}

	public static int getScreenWidth() {
		// Reads the size of whatever displayable is current, so one must have been set.
		return Strings.display.getCurrent().getWidth();
	}

	public static int getScreenHeight() {
		return Strings.display.getCurrent().getHeight();
	}

	/** The device id (digits only: it is sent unencoded). */
	public static String getDeviceKey() {
		// Reads the IMEI system property; when the device does not provide it the key is "0".
		String imei = System.getProperty("com.nokia.IMEI");
		return imei == null ? "0" : imei;
	}

	/** @return the total memory in MB */
	public static double availableMemory() {
		// Divides bytes by 1048576, 2 to the 20th; for example 2097152 bytes gives 2.0.
		return Runtime.getRuntime().totalMemory() / 1048576.0;
	}

	public static boolean isNewVersionAvailable() {
		// False while no newest version is known; true only when it differs from the version
		// string written here.
		return newestVersion != null && !newestVersion.equals("3.1.16");
	}

	public static String getNewestVersion() {
		return newestVersion;
	}

	/** The application variant; 1 has a search box on the alerts page. */
	public int getMode() {
		return 0;
	}

	public void markRepaint(FormCanvas c) {
		c.repaint();
	}

	public void refreshScreen() {
		form.repaint();
	}

	public void refreshHome() {
		// The location menu is rebuilt every time; the main menu is redrawn only while group 0 is
		// on display.
		mainMenu.rebuildLocationMenu(currentLocation);
		if (tabIndex == 0) {
			mainMenu.refresh();
		}
	}

	public void onMediaStopped() {
		ScreenHost.setVisible(false);
		show(form);
	}
}
