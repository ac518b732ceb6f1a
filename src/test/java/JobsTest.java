/*
 * Drives the running MIDlet through whole user jobs and checks what each screen shows. Each test
 * walks the menus with Emu's select, option, type and key helpers, waits for text to appear on the
 * displayed FormCanvas, and then checks screen text or static state on MainView and
 * RequestQueueThread. Emu.start launches the local server and the MIDlet once per JVM. The @Before
 * hook returns to the main menu in Chicago, so every job starts from the same screen. Jobs run in
 * name order and share one running app and its record stores, so static settings, login state and
 * the pending alert list carry over from one job to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test a job: the real MIDlet, driven by its items and keys, against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
	/**
	 * Emu.start returns the running app when there is one, so this class and ProtocolRulesTest can
	 * share a JVM without starting the MIDlet twice.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	/** Each job starts at the main menu, in Chicago. */
	@Before
	public void home() throws Exception {
		// Emu.home shows the main menu, but it leaves the location wherever the previous job put
		// it.
		Emu.home();
		// The location is reset only when its name differs. The update runs on the event thread,
		// so the wait for the new header row makes sure the main menu already shows it before the
		// job begins.
		if (!"Chicago".equals(Emu.app.currentLocation.name)) {
			Emu.ui(() -> Emu.app.updateLocation(new Address("Chicago", 41.882, -87.6278, "State & Madison", "Chicago", "IL", "", "US"), false));
			Emu.waitFor("I'm @: Chicago");
		}
	}

	static void search(String keyword) throws Exception {
		// When this first select does not bring up the Find: field, the check below selects the
		// Find Places row again on whatever page is now shown.
		Emu.select("Find Places");
		if (Emu.screen().indexOf("Find:") < 0) {
			Emu.select("Find Places");
		}
		Emu.type("Find:", keyword);
		Emu.select("Search");
	}

	@Test
	public void job01MainMenuRowsOpenTheirPagesAndCrumbsLeadBack() throws Exception {
		// The whole menu is compared, one label or text per line. The leading space belongs to the
		// location row's own text.
		assertEquals(" I'm @: Chicago\nMy Radar\nSet My Location\nFind Places\nMy Account\nSettings\nAbout\n", Emu.screen());
		Emu.select("My Account");
		Emu.select("Log In");
		Emu.find("Automatic login");
		// On each sub-page, selecting My Account and then Main Menu follows the crumb items back
		// up the chain of pages.
		Emu.select("My Account");
		Emu.find("History");
		Emu.select("Main Menu");
		final Item row = Emu.find("Find Places");
		// Focus goes to Find Places first. UP then moves it to the row above, Set My Location, and
		// FIRE opens that page, which holds the ZIP / Postal code row.
		Emu.ui(() -> Emu.current().setFocus(row));
		Emu.key(Canvas.UP);
		Emu.key(Canvas.FIRE);
		Emu.find("ZIP / Postal code");
	}

	@Test
	public void job02SetMyLocationByZipEmptyFormAndAmbiguousAddress() throws Exception {
		// This job covers three geocoding outcomes: a ZIP that resolves to one place, an empty
		// form that gives the fill-in message, and a street that matches several addresses.
		Emu.select("Set My Location");
		Emu.select("ZIP / Postal code");
		Emu.type("ZIP / Postal code:", "60201");
		Emu.select("Done");
		Emu.find("I'm @: 60201");
		// The check also reads the coordinates, not only the header text, so the place the ZIP
		// resolved to must really have reached currentLocation.
		assertEquals(42.0546, Emu.app.currentLocation.latitude, 1e-4);

		Emu.select("Set My Location");
		Emu.select("Street address");
		Emu.select("Done");
		Emu.waitFor("You must fill in some information");
		// Selecting the message dismisses it and returns to the street form.
		Emu.select("You must fill in");
		Emu.find("Street:");

		Emu.type("Street:", "Main St");
		Emu.select("Done");
		Emu.waitFor("Main St, Springfield, MA 01103");
		assertTrue(Emu.screen().indexOf("Main St, Evanston, IL 60202") >= 0);
		// Picking one of the listed candidates makes it the location, and its full text then shows
		// in the header.
		Emu.select("Main St, Springfield, MO 65806");
		Emu.find("I'm @: Main St, Springfield, MO 65806");

		Emu.select("Set My Location");
		Emu.select("Enter cross-streets");
		Emu.select("Done");
		Emu.waitFor("You must fill in some information");
	}

	@Test
	public void job03PreviousLocationsAreRenamedDeletedAndSet() throws Exception {
		// Setting Springfield first gives the previous-locations list an entry besides Chicago, so
		// that entry can be renamed and deleted.
		Emu.ui(() -> Emu.app.updateLocation(new Address("Springfield", 39.78, -89.64, "", "Springfield", "IL", "62701", "US"), false));
		Emu.select("Set My Location");
		Emu.select("Previous locations set");
		// This first visit only checks that the Main Menu crumb leads back. The second visit edits
		// the list.
		Emu.select("Main Menu");
		Emu.waitFor("My Radar");
		Emu.select("Set My Location");
		Emu.select("Previous locations set");
		Emu.option("Springfield", "Edit");
		// The rename goes through the Location Name field and its OK option, and the entry then
		// shows as Capital.
		Emu.type("Location Name:", "Capital");
		Emu.option("Location Name:", "OK");
		Emu.option("Capital", "Delete");
		Emu.waitFor("Chicago");
		assertFalse(Emu.screen().indexOf("Capital") >= 0);
		// Once Capital is deleted, Chicago remains, and selecting it sets it as the location
		// again.
		Emu.select("Chicago");
		Emu.find("I'm @: Chicago");
	}

	@Test
	public void job04FindPlacesListsDistanceAndDirection() throws Exception {
		search("coffee");
		// The block is compared whole, so the result order, the rounding to two decimals and the
		// compass letters all matter.
		Emu.waitFor("Click on any for details:\nState Street Coffee (0.04 mi N)\nWabash Bean Cafe (0.11 mi SE)\n");
		Emu.select("Main Menu");
		search("sushi");
		// A keyword with no matches gives a message naming the keyword and the search radius.
		Emu.find("Nothing matching \"sushi\" within 20 mi");
	}

	@Test
	public void job05PlaceDetailsWithNextAndGeoInfo() throws Exception {
		search("coffee");
		Emu.select("State Street Coffee");
		Emu.waitFor("State Street Coffee\n0.04 mi N\n(312) 555-0101\n");
		Emu.find("Espresso bar with pastries");
		// The emulator's Message listener gathers the texts it shows. The loop then waits up to
		// 200 × 50 ms, about 10 seconds, for one of them to hold the place's URL.
		final StringBuffer asked = new StringBuffer();
		org.microemu.app.ui.Message.addListener((level, title, text, t) -> asked.append(text));
		Emu.option("State Street Coffee", "View Webpage...");
		for (int i = 0; asked.indexOf("http://example.com/statestreetcoffee") < 0; i++) {
			assertTrue(i < 200);
			Thread.sleep(50);
		}
		// Next Location [1] moves the same details page to the next search result.
		Emu.option("State Street Coffee", "Next Location [1]");
		Emu.waitFor("Wabash Bean Cafe\n0.11 mi SE\n");
		// The second place has no webpage, so View Webpage... must be missing from its options.
		assertFalse(Emu.options("Wabash Bean Cafe").indexOf("View Webpage...") >= 0);
		Emu.option("Wabash Bean Cafe", "Geo Info");
		Emu.find("41.88");
	}

	@Test
	public void job06MapZoomPanAndBack() throws Exception {
		search("coffee");
		Emu.select("State Street Coffee");
		Emu.waitFor("Description:");
		Emu.option("State Street Coffee", "Show on Map");
		MapView map = Emu.map();
		Location before = map.getCursorPlace(false);
		Emu.key(Canvas.RIGHT);
		// The loop waits for getCursorPlace to return a different object, which marks that the
		// RIGHT key has moved the cursor. Moving right must raise the longitude.
		for (int i = 0; map.getCursorPlace(false) == before; i++) {
			assertTrue(i < 200);
			Thread.sleep(50);
		}
		assertTrue(map.getCursorPlace(false).longitude > before.longitude);
		// FIRE moves the cursor onto the place's marker, drawn at the map's own scale
		Emu.key(Canvas.FIRE);
		// The cursor can take several repaints to reach the marker. The loop allows 40 × 50 ms, or
		// 2 seconds, for the latitude to land within 1e-4.
		for (int i = 0; Math.abs(map.getCursorPlace(false).latitude - 41.8826) > 1e-4; i++) {
			assertTrue("cursor at " + map.getCursorPlace(false).latitude, i < 40);
			Thread.sleep(50);
		}
		assertEquals(-87.6276, map.getCursorPlace(false).longitude, 1e-4);
		double scale = map.scale;
		// Zooming in must lower scale. Zooming out straight after must double the zoomed-in scale
		// exactly, since the delta is 0.
		Emu.command(MainView.zoomInCommand);
		double zoomedIn = map.scale;
		assertTrue(zoomedIn < scale);
		Emu.command(MainView.zoomOutCommand);
		assertEquals(zoomedIn * 2, map.scale, 0);
		// Map requests must end before Back, or their answers could arrive on the details page.
		Emu.settle();
		Emu.command(MainView.mapBackCommand);
		Emu.find("State Street Coffee");
		// a place the server cannot map still shows the map page, with the error drawn on it
		Emu.ui(() -> Emu.app.showLocation(new Location(1, "Off the map", 95, 0)));
		assertTrue(Emu.map() != map);
		Emu.home();
		// the map is zoomed out enough to show a place farther away than half the view
		search("irish");
		Emu.select("Lake Street Pub");
		Emu.waitFor("Description:");
		Emu.option("Lake Street Pub", "Show on Map");
		map = Emu.map();
		// The latitude offset of 0.0037 degrees × 111319.49 metres per degree gives about 412 m.
		// Dividing by scale × 0.0002645833 turns that into pixels, which must stay under half the
		// map height.
		assertTrue((41.8857 - 41.882) * 111319.49 / (map.scale * 0.0002645833) < map.mapHeight / 2);
	}

	@Test
	public void job07DirectionsToAPlace() throws Exception {
		search("coffee");
		Emu.select("Wabash Bean Cafe");
		Emu.waitFor("Description:");
		Emu.option("Wabash Bean Cafe", "Directions to...");
		// Totals come first, then the numbered steps ending at the place. Any change in rounding
		// or wording breaks the match.
		Emu.waitFor("Total Distance: 0.15 mi\nTotal Time: 0.45 min.\n1: Start at Chicago and head south (0.07 mi).\n"
				+ "2: Turn left and head east (0.08 mi).\n3: Arrive at Wabash Bean Cafe.\n");
	}

	/**
	 * Only the login form is filled in and submitted here. Callers check the outcome themselves.
	 */
	static void login(String user, String password) throws Exception {
		Emu.home();
		Emu.select("My Account");
		Emu.select("Log In");
		Emu.type("User ID:", user);
		Emu.type("Password:", password);
		Emu.select("Login");
	}

	@Test
	public void job08AlertsRescanThenPickACategory() throws Exception {
		// no alerts yet: a new location shows the offer to find places
		Emu.ui(() -> Emu.app.updateLocation(Emu.app.currentLocation, false));
		Emu.select("My Radar");
		Emu.find("Click here now!");
		login("alice", "wonderland");
		// Alerts go straight into RequestQueueThread's pending list under numeric ids, without
		// passing through the UI.
		RequestQueueThread.addParam(109, "Gas Stations");
		RequestQueueThread.addParam(101, "Coffee");
		Emu.home();
		Emu.select("My Radar");
		Emu.select("Re-scan");
		Emu.select("Options");
		// Nothing is marked here, so Back leaves Edit Alerts without the removal prompt that job09
		// meets.
		Emu.select("Edit Alerts");
		Emu.find("Click a search item to mark it for removal");
		Emu.option("Done", "Back");
		Emu.select("Coffee");
		// Picking Coffee shows only that category's results, so Gas Stations must not appear.
		Emu.waitFor("Coffee\nClick on any for details:\nState Street Coffee (0.04 mi N)\n");
		assertFalse(Emu.screen().indexOf("Gas Stations") >= 0);
	}

	@Test
	public void job09EditAlertsMarksAndConfirmsRemoval() throws Exception {
		RequestQueueThread.addParam(109, "Gas Stations");
		RequestQueueThread.addParam(101, "Coffee");
		// far from every place: the scan finds nothing and offers the alerts to edit
		Emu.ui(() -> Emu.app.updateLocation(new Location("f", 1, "Far", 10.0, 10.0), false));
		Emu.select("My Radar");
		Emu.select("Re-scan");
		// Select marks Coffee, Back brings up the confirmation, and selecting it removes the
		// marked alert.
		Emu.option("Click here now!", "Edit Alerts");
		Emu.option("Coffee", "Select");
		Emu.option("Done", "Back");
		Emu.select("Press \"Yes\" to remove");
		Emu.find("Click here now!");
		// pendingParams holds IndexedText entries, and the one left must be Gas Stations.
		assertEquals(1, RequestQueueThread.pendingParams.size());
		assertEquals("Gas Stations", ((IndexedText) RequestQueueThread.pendingParams.get(0)).text);
		// leaving by the crumb asks too, and Cancel keeps the marked alert and leaves a working page
		Emu.option("Click here now!", "Edit Alerts");
		Emu.option("Gas Stations", "Select");
		Emu.select("Main Menu");
		// Cancel on the prompt reached by the crumb keeps the marked alert, so the list still
		// holds one entry.
		Emu.option("Press \"Yes\" to remove", "Cancel");
		Emu.find("Click here now!");
		assertEquals(1, RequestQueueThread.pendingParams.size());
	}

	@Test
	public void job10LoginKeepsTheSessionKeyAndAWrongPasswordShowsTheServersMessage() throws Exception {
		// A wrong password shows the server's own message text.
		login("alice", "nope");
		Emu.waitFor("Invalid user ID or password.");
		// The Default user with an empty password logs in. The session key arrives later, so the
		// loop polls for it for up to 10 seconds.
		login("Default", "");
		Emu.find("Log In");
		for (int i = 0; MainView.sessionInfo.getSessionKey() == null; i++) {
			assertTrue(i < 200);
			Thread.sleep(50);
		}
		assertTrue(MainView.sessionInfo.isLoggedIn());

		// with "Automatic login" checked, the next start logs in by itself
		Emu.select("Log In");
		// Set checks Automatic login before logging in, so the login is kept for the next start.
		Emu.option("Automatic login", "Set");
		login("alice", "wonderland");
		restartAfterExit();
		for (int i = 0; MainView.sessionInfo.getSessionKey() == null; i++) {
			assertTrue(i < 200);
			Thread.sleep(50);
		}
		Emu.select("My Account");
		Emu.select("Log In");
		// After the restart, the stored user ID fills the form.
		assertEquals("alice", ((TextField) Emu.find("User ID:")).text);
		assertTrue(MainView.autoLogin.checked);

		// unchecked, it keeps nothing: no login at start
		Emu.option("Automatic login", "Reset");
		login("alice", "wonderland");
		restartAfterExit();
		// Start-up requests must finish first, or the logged-out check could pass too early.
		Emu.settle();
		assertFalse(MainView.sessionInfo.isLoggedIn());
		Emu.select("My Account");
		Emu.select("Log In");
		assertEquals("Default", ((TextField) Emu.find("User ID:")).text);
	}

	static void restartAfterExit() throws Exception {
		// Pending requests end before the exit. Selecting the confirmation message carries out the
		// exit, and Emu.restart then waits for a new MainView instance.
		Emu.settle();
		Emu.home();
		Emu.option("My Radar", "Exit Application");
		Emu.select("Please confirm you want to exit");
		Emu.restart();
	}

	@Test
	public void job11SettingsAreConfirmedAndSentAndSwitchToMetric() throws Exception {
		Emu.select("Settings");
		Emu.option("Metric units (km)", "Set");
		// Selecting this row toggles it, and the check after saving expects the setting to be
		// false.
		Emu.select("Sound on for alerts");
		Emu.type("Range (miles) to look for favorites:", "5.0");
		Emu.select("Save");
		// Save asks for confirmation, and selecting the message confirms it.
		Emu.select("To save your changes");
		Emu.find("Log In");
		assertFalse(MainView.alertSoundSetting.getValue());
		assertEquals(5.0f, MainView.favoritesRangeSetting.getValue(), 0);
		Emu.home();
		search("coffee");
		// The place shown as 0.04 mi in job04 must now show as 0.07 km.
		Emu.find("State Street Coffee (0.07 km N)");
	}

	@Test
	public void job12AboutHelpAndExitWithSavedState() throws Exception {
		Emu.select("About");
		Emu.find("Application version: 3.1.16");
		Emu.home();
		Emu.option("My Radar", "Need Help?");
		Emu.find("Help");
		Emu.select("Sipfinder");
		// Evanston is set just before the exit, so after the restart it can only come back from
		// what was stored.
		Emu.ui(() -> Emu.app.updateLocation(new Address("Evanston", 42.0546, -87.6942, "", "Evanston", "IL", "60201", "US"), false));
		Emu.option("My Radar", "Exit Application");
		Emu.select("Please confirm you want to exit");
		assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof MainView);
		Emu.restart();
		// The sound setting and the alert list left by earlier jobs must survive the restart.
		assertFalse(MainView.alertSoundSetting.getValue());
		assertTrue(RequestQueueThread.pendingParams.size() > 0);
		Emu.find("I'm @: Evanston");
	}
}
