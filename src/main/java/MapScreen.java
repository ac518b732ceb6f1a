/*
 * Creates the map section's controllers and links them in a chain: search, map, nearby places,
 * then address. Each controller is constructed with the previous one and given a back-reference to
 * the next. resume reopens the current page, defaulting to the search screen.
 */
import javax.microedition.lcdui.Command;

/**
 * Contains map-related screens: map display, places display and address display.
 *
 */
public final class MapScreen extends MainViewBase {

	public SearchScreen2 locationController;
	public NearbyLocationsScreen placesController;
	public AddressController addressController;
	public MapController mapController;

	public Command directionsToCommand;
	public Command directionsFromCommand;

	public MapScreen(MainView view, int index, int flags) {
		super(view, index, flags);
		new Object();

		// initialize map screens
		locationController = new SearchScreen2(this, null);
		mapController = new MapController(this, locationController);
		// The map controller starts inactive.
		mapController.active = false;
		locationController.detailsScreen = mapController;
		placesController = new NearbyLocationsScreen(this, mapController);
		mapController.placesScreen = placesController;
		addressController = new AddressController(this, placesController);
		placesController.parentScreen = addressController;

		startPage = locationController;

		new Command("Show on Map",
			Command.ITEM, 1);
		directionsToCommand = new Command("Directions to...",
			Command.ITEM, 2);
		directionsFromCommand = new Command(
			"Directions from...", Command.ITEM, 3);
		new Command("Call...", Command.ITEM, 4);
		new Command("View Webpage...",
			Command.ITEM, 5);
	}


	
	
	public final void resume() {
  	// Before any page has been shown, resume opens the search screen.
  	if (currentPage == null) { currentPage = locationController; }
		currentPage.refresh();
	}

}
