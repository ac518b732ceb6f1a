/*
 * Lets the user pick a location by one of several routes and passes the result to a
 * LocationCallback through accept followed by onComplete. buildStartForm builds the start menu.
 * Choosing an entry there opens an address form in one of four modes, or a list of stored
 * locations, or accepts the current or last viewed location at once. commandAction2 sends each
 * command to the handler for whichever form holds the item. Submitted address values are kept in
 * static strings shared by every instance, so a later address form can refill its fields from
 * them. Bit 2 of requestFlags switches the start menu to the directions-endpoint layout.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class LocationProducer extends PageDisplay implements CommandListener, CommandHandler {
    public LocationCallback locationSink;
    /**
     * Set to STATE_ADDRESS by buildAddressForm. For any other value, handleAddressCommand throws
     * instead of reading the fields.
     */
    public int state = 0;
    /**
     * Last submitted address values, shared across instances and initially empty.
     * handleAddressCommand writes them on submit, and the Previous Address command copies them
     * back into the fields.
     */
    public static String nameText = "";
    public static String streetText = "";
    public static String street1Text = "";
    public static String street2Text = "";
    public static String cityText = "";
    public static String stateText = "";
    public static String countryText = "";
    public static String zipText = "";
    /**
     * Mode values decide which fields buildAddressForm lays out and which fields
     * handleAddressCommand reads. MODE_STREET is the default.
     */
    private final int MODE_STREET = 0;
    private final int MODE_ZIP = 1;
    private final int MODE_CITY_STATE = 2;
    private final int MODE_CROSS_STREETS = 3;
    public int mode = MODE_STREET;
    /**
     * Bit flags: FLAG_IS_DIRECTIONS_BEG selects the directions menu, and FLAG_IS_DIRECTIONS_END,
     * toggled by setFlagActive and clearFlagActive, selects the heading wording there.
     */
    public int requestFlags;
    private static final int FLAG_IS_DIRECTIONS_BEG = 2;
    private static final int FLAG_IS_DIRECTIONS_END = 4;
    public boolean hasInternalGps = false;
    public boolean hasExternalGps = false;
    public ActionMenu startForm;
    public ActionMenu addressForm;
    public ActionMenu previousLocationsForm;
    public ActionMenu namePopup;
    /**
     * The form onShow displays. When it is null or the start form, onShow rebuilds the start form
     * first.
     */
    public ActionMenu currentForm;
    private final int STATE_ADDRESS = 5;
    public Command editCommand;
    public Command cancelNameCommand;
    public Command doneCommandAddress;
    public Command previousAddressCommand;
    public TextField streetField;
    public TextField street1Field;
    public TextField street2Field;
    public TextField cityField;
    public TextField stateField;
    public TextField countryField;
    public TextField zipField;
    public TextField nameField;
    public TextItem doneItem;
    public TextItem setLocationItem;
    /**
     * The start-menu entry chosen last. onShow focuses it again when the start form is redisplayed
     * and still contains it.
     */
    public Item pendingItem = null;
    public NestedScreen adjustScreen;
    public String gpsUnavailableText;
    /**
     * Position and type id of the stored location being renamed, saved when the name popup opens
     * and read when OK is pressed. editSlot is 0 for previous locations and 1 for places viewed.
     */
    public int editIndex;
    public int editSlot;
    public Image gpsImage;

    public MenuItem streetAddressItem;
    public MenuItem lastPlaceItem;
    public MenuItem currentLocationItem;

    public MenuItem turnOnGpsItem;
    public MenuItem previousLocationsItem;
    public MenuItem placesViewedItem;
    public MenuItem zipItem;
    public MenuItem middleOfCityItem;
    public MenuItem crossStreetsItem;
    public MenuItem onMapItem;
    public MenuItem geoDetailsItem;
    public MenuItem gpsUnavailableItem;

    /**
     * Uses zero flags, giving the ordinary location-adjust menu rather than the directions one.
     */
    public LocationProducer(MainViewBase mv, PageDisplay ap, LocationCallback locationCallback) {
        this(mv, ap, locationCallback, 0);
    }


    public LocationProducer(MainViewBase mv, PageDisplay ap, LocationCallback locationCallback, int requestFlags) {
        super(mv, ap);
        // Each instance makes its own commands. The handlers compare commands by identity, so
        // these exact objects must be the ones attached to items.
        editCommand = new Command("Edit", Command.ITEM, 2);
        cancelNameCommand = new Command("Cancel", Command.ITEM, 2);
        doneCommandAddress = new Command("Done", Command.OK, 1);
        previousAddressCommand = new Command("Previous Address", Command.ITEM, 5);        
        locationSink = locationCallback;
        requestFlags = requestFlags;
 
		// Menu items are created once and reused by every rebuild, because handleStartCommand
		// identifies the chosen entry by comparing object identity.
		streetAddressItem = new MenuItem("   Street address", null, Strings.itemStyle);
		lastPlaceItem = new MenuItem("   Last place viewed", null, Strings.itemStyle);
		currentLocationItem = new MenuItem("   Your current location", null, Strings.itemStyle);
		MenuItem gpsViaBTItem = new MenuItem("   GPS (via Bluetooth)", null, Strings.itemStyle);
		turnOnGpsItem = new MenuItem("   Turn on GPS", null, Strings.itemStyle);
		previousLocationsItem = new MenuItem("   Previous locations set", null, Strings.itemStyle);
		placesViewedItem = new MenuItem("   Places viewed", null, Strings.itemStyle);
		zipItem = new MenuItem("   ZIP / Postal code", null, Strings.itemStyle);
		middleOfCityItem = new MenuItem("   Middle of a City", null, Strings.itemStyle);
		crossStreetsItem = new MenuItem("   Enter cross-streets", null, Strings.itemStyle);
		onMapItem = new MenuItem("   On a map", null, Strings.itemStyle);
		geoDetailsItem = new MenuItem("   Geo details", null, Strings.itemStyle);
		setLocationItem = new TextItem(null, "Set My Location", Strings.titleStyle);
		setLocationItem.setSelectCommand(Commands.backCommand);
		setLocationItem.addCommand(Commands.selectCommand);
		setLocationItem.addCommand(Commands.exitCommand);
		gpsImage = mainView.icons[0];
		gpsUnavailableText = "GPS unavailable";
		gpsUnavailableItem = new MenuItem("", gpsUnavailableText, gpsImage, Strings.gpsStyle);

        text = "";
        this.crumbTitle = "Location Adjust";
        new SearchScreen(viewHost, this);
    }

    /**
     * Builds a fresh start menu on every call and makes it the current form. Entries that depend
     * on stored data appear only when that data exists: a positive countByType(0) adds previous
     * locations, and a positive countLocations(true) adds last place and places viewed.
     */
    private void buildStartForm() {
        startForm = new ActionMenu(515L);
        startForm.defaultCommand = Commands.selectCommand;
        startForm.clear();
        startForm.owner = this;
        addCrumbs(startForm, minIndex, this);
        // Masks out the directions bit; the branch runs only when that bit is set in requestFlags.
        if (FLAG_IS_DIRECTIONS_BEG == (requestFlags & FLAG_IS_DIRECTIONS_BEG)) {
            TextItem ti;
            if ((requestFlags & FLAG_IS_DIRECTIONS_END) == FLAG_IS_DIRECTIONS_END)
                ti = new TextItem(null, "Set your starting location:", Strings.labelStyle);
            else
                ti = new TextItem(null, "Set your ending location:", Strings.labelStyle);
            startForm.append(ti, false);
            startForm.append(currentLocationItem, true);
      		if (Location.countLocations(true) > 0)
	            startForm.append(lastPlaceItem, true);
            startForm.append(streetAddressItem, true);
			if (Location.countByType(0) > 0)
	            startForm.append(previousLocationsItem, true);
      		if (Location.countLocations(true) > 0)
 	            startForm.append(placesViewedItem, true);
        } else {
        	// The header shows the current location's name, or nothing after the prefix when there
        	// is no current location.
        	String currentLocationString = "";
        	Location l = mainView.currentLocation;
        	if (l != null)
        		currentLocationString = l.name;
            TextItem ti = new TextItem(null, " I'm @: " + currentLocationString, Strings.gpsStyle);
            startForm.append(ti, false);

            startForm.append(gpsUnavailableItem);

            ti = new TextItem(null, "Location Adjust:", Strings.labelStyle);
            startForm.append(ti, false);

            ti = new TextItem(null, "Set your location at:", Strings.labelStyle);
            ti = new TextItem(null, "A new location");

            startForm.append(zipItem, true);
            startForm.append(streetAddressItem, true);
            startForm.append(crossStreetsItem, true);
            startForm.append(middleOfCityItem, true);
			if (Location.countByType(0) > 0 || Location.countLocations(true) > 0) {
	            ti = new TextItem(null, "An old location");
	   			if (Location.countByType(0) > 0)
	   	            startForm.append(previousLocationsItem, true);
	      		if (Location.countLocations(true) > 0)
	 	            startForm.append(placesViewedItem, true);
			}
            ti = new TextItem(null, "View my location:", Strings.labelStyle);
            startForm.append(ti, false);
            startForm.append(onMapItem, true);
            startForm.append(geoDetailsItem, true);
            // Initial focus goes to the ZIP entry, the first of the new-location options.
            pendingPage = zipItem;
        }

        currentForm = startForm;
    }

    /**
     * Recreates all fields on every call, so they start empty apart from country. newLocation
     * stays true only when the stored name, street, city, state and zip are all empty. Only when
     * it is false does each field get the Previous Address command.
     */
    private void buildAddressForm(int formMode) {
        boolean newLocation = true;
        mode = formMode;
        if (nameText.length() > 0 || streetText.length() > 0 || cityText.length() > 0 ||
            stateText.length() > 0 || zipText.length() > 0)
            newLocation = false;

        addressForm = new ActionMenu(515L);
        addressForm.owner = this;
        addressForm.clear();
        addCrumbs(addressForm, minIndex, this);
        addressForm.append(setLocationItem, false);

        streetField = new TextField("Street:", "", 50, 0, Strings.fieldStyle);
        streetField.addCommand(doneCommandAddress);
        if (!newLocation)
            streetField.addCommand(previousAddressCommand);

        street1Field = new TextField("Street1:", "", 50, 0, Strings.fieldStyle);
        street1Field.addCommand(doneCommandAddress);
        if (!newLocation)
            street1Field.addCommand(previousAddressCommand);

        street2Field = new TextField("Street2:", "", 50, 0, Strings.fieldStyle);
        street2Field.addCommand(doneCommandAddress);
        if (!newLocation)
            street2Field.addCommand(previousAddressCommand);

       	cityField = new TextField("[Locality(UK), ]City:", "", 50, 0, Strings.fieldStyle);
        cityField.addCommand(doneCommandAddress);
        if (!newLocation)
            cityField.addCommand(previousAddressCommand);

       	stateField = new TextField("State / Province:", "", 2, 0, Strings.fieldStyle);
        stateField.addCommand(doneCommandAddress);
        if (!newLocation)
            stateField.addCommand(previousAddressCommand);

        countryField = new TextField("Country:", "", 2, 0, Strings.fieldStyle);
        // Country is prefilled from the country code setting.
        countryField.setString(MainView.countryCodeSetting.value);
        countryField.addCommand(doneCommandAddress);
        if (!newLocation)
            countryField.addCommand(previousAddressCommand);

        zipField = new TextField("ZIP / Postal code:", "", 8, 0, Strings.fieldStyle);
        zipField.addCommand(doneCommandAddress);
        if (!newLocation)
            zipField.addCommand(previousAddressCommand);

		Item pagePosition = null;
		
        // Layout per mode: street gets street, city, state, country, zip; cross streets gets
        // street1, street2, city, state, country, zip; city-state gets city, state, country; zip
        // gets zip only. Every mode then adds the name field and Done.
        if (mode == MODE_STREET) {
            addressForm.append(streetField);
            pagePosition = streetField;
        }
        if (mode == MODE_CROSS_STREETS) {
            addressForm.append(street1Field);
            addressForm.append(street2Field);
            pagePosition = street1Field;
        }
        if (mode == MODE_STREET || mode == MODE_CROSS_STREETS || mode == MODE_CITY_STATE) {
            addressForm.append(cityField);
            addressForm.append(stateField);
            addressForm.append(countryField);
			if (mode == MODE_CITY_STATE)
	            pagePosition = cityField;
        }
        if (mode == MODE_STREET || mode == MODE_CROSS_STREETS || mode == MODE_ZIP) {
            addressForm.append(zipField);
			if (mode == MODE_ZIP)
	            pagePosition = zipField;
        }
        nameField = new TextField("Name this location (optional):", "", 50, 0, Strings.fieldStyle);
        addressForm.append(nameField);
        nameField.addCommand(doneCommandAddress);
        if (!newLocation)
            nameField.addCommand(previousAddressCommand);

        doneItem = new TextItem(null, "Done", Strings.titleStyle);
        doneItem.setSelectCommand(doneCommandAddress);
        addressForm.append(doneItem);

        // Marking STATE_ADDRESS here is what lets handleAddressCommand accept the submit. Focus
        // then goes to the first field of the chosen mode.
        addressForm.show(mainView.form, menuIndex);
        state = STATE_ADDRESS;
        currentForm = addressForm;
        pendingPage = pagePosition;

        if (pendingPage != null)
           	mainView.form.setFocus(pendingPage);
    }

    /**
     * Lists the stored locations of type id. When makeFirstSelected is true, it skips locations
     * whose status is "S" and that have no coordinates; when false, it lists all of them. Each
     * label uses the name if one is set, else "street, city2" for type 5, else "latitude,
     * longitude".
     */
    private void buildPreviousLocations(int id, boolean makeFirstSelected) {
        previousLocationsForm = new ActionMenu(515L, "Previous locations:");
        previousLocationsForm.owner = this;
        previousLocationsForm.defaultCommand = Commands.selectCommand;
        addCrumbs(previousLocationsForm, minIndex, this);

        previousLocationsForm.append(setLocationItem, false);


        MenuItem firstItem = null;

        // countByType is re-evaluated on each pass of the loop.
        for (int i = 0; i < Location.countByType(id); i++) {
			Location loc = Location.getLocation(i, id);
			if (!makeFirstSelected || !"S".equals(loc.status) || loc.hasCoordinates()) {
				MenuItem item;
	            if (loc.name != null && loc.name.length() > 0) {
	                item = new MenuItem(loc.name, null, Strings.itemStyle);
	            } else if (loc.type == 5) {
	            	Address address = (Address) loc;
	                item = new MenuItem(address.street+", "+address.city2, null, Strings.itemStyle);
	            } else {
	                item = new MenuItem("" + loc.latitude + ", " + loc.longitude, null, Strings.itemStyle);
	            }
	            item.addCommand(Commands.deleteCommand);
	            item.addCommand(editCommand);

	            if (null == firstItem)
	                firstItem = item;

	            previousLocationsForm.insert(item, true, i);
			}
        }
        // Focus goes to the first listed location. If nothing was listed, pendingPage keeps its
        // earlier value.
        if (null != firstItem)
            pendingPage = firstItem;

        previousLocationsForm.show(mainView.form, menuIndex);
        currentForm = previousLocationsForm;

        if (pendingPage != null)
            mainView.form.setFocus(pendingPage);
    }

    /**
     * Rebuilding when the start form is current keeps its conditional entries and current-location
     * name up to date. pendingPage is cleared if it no longer belongs to the displayed form before
     * restore runs.
     */
    public final void onShow(MainView.Form form, int index) {
        this.viewHost.setTitle("");

        if (currentForm == null || currentForm == startForm)
            rebuildStartForm();

        currentForm.show(form, index);

        if (currentForm == startForm && (null != pendingItem) && startForm.contains(pendingItem))
            pendingPage = pendingItem;

        if (!currentForm.contains(pendingPage))
            pendingPage = null;

        restore();
    }

    /**
     * okCommand arrives from the empty-address alert, which registers this as its listener. Going
     * home and rebuilding in the same mode returns the user to freshly created fields.
     */
    public final void commandAction(Command c, Displayable d) {
        if (AlertScreen.okCommand == c) {
            mainView.showHome();
            buildAddressForm(mode);
        } else {
            super.commandAction(c, d);
        }
    }

    /**
     * Back and help go to the parent only for items on listForm, while every other command always
     * goes to the parent, and exit stops right after. If the parent marks the command consumed,
     * only the start form is rebuilt. Otherwise the do-while(false) block dispatches to the first
     * form containing the item, checked in the order start, previous list, address, name popup.
     */
    public final void commandAction2(Command c, Item item) {
        if (isRepeatClick(c, item))
            return;

        if (Commands.backCommand == c || Commands.needHelpCommand == c) {
            if (listForm.contains(item))
                super.dispatchCommand(c, item);
        } else {
            super.dispatchCommand(c, item);
            if (Commands.exitCommand == c)
                return;
        }

        if (consumed)
            rebuildStartForm();

        do {
            if (consumed)
                break;

            if (startForm.contains(item)) {
                handleStartCommand(c, item);
                break;
            }
            if (previousLocationsForm != null && previousLocationsForm.contains(item)) {
                handlePreviousCommand(c, item, editSlot);
                break;
            }
            if (addressForm != null && addressForm.contains(item)) {
                handleAddressCommand(c, item);
                break;
            }
            if (namePopup != null && namePopup.contains(item))
                handleNameCommand(c, item);
        } while (false);
    }

    private void handleStartCommand(Command c, Item item) {
        // Back from the start menu calls onComplete without any accept, so the callback finishes
        // with no location.
        if (Commands.backCommand == c) {
            locationSink.onComplete();
            goBack();
        } else {
            // Selecting the GPS unavailable entry opens help too, and gets its own GPS text that
            // replaces the general help. Internal GPS is checked first, so at most one GPS line is
            // appended.
            if (Commands.needHelpCommand == c || (gpsUnavailableItem == item && Commands.selectCommand == c)) {
                String help;
                if (FLAG_IS_DIRECTIONS_BEG == (requestFlags & FLAG_IS_DIRECTIONS_BEG))
                    help = "For a directions endpoint, you can use your current location. You can use the last place that you looked at. You can use a history of places you have been. You can key in an address. You can use a list of places you have looked at.";
                else
                    help = "You can change your location using any of several different methods:\n* at a previous location you have been\n* at an address\n* at a place that you have viewed on Tapfinder";
                if (hasInternalGps)
                    help += " " + "\n* at a location provided by your internal GPS signal";
                else if (hasExternalGps)
                    help += " " + "\n* at a location provided by your external (bluetooth) GPS signal ";

                if (item == gpsUnavailableItem)
                    help = "<b>GPS Notes</b>GPS usually doesn't work indoors. Even outdoors, it can take several minutes to get a \"fix\" on your location. The GPS icon on the 'Home' screen shows the status:\n\n  Green - location found.\n  Yellow - still acquiring GPS signal.\n  Red - GPS is turned off.\n  Gray - Device not GPS equipped.";

                showText(help);
                showHelpPage(true);
                return;
            }
            // Remembered before branching so onShow can refocus this entry when the start form
            // returns.
            pendingItem = item;
            if (item == streetAddressItem) {
                buildAddressForm(MODE_STREET);
            } else if (item == zipItem) {
                buildAddressForm(MODE_ZIP);
            } else if (item == middleOfCityItem) {
                buildAddressForm(MODE_CITY_STATE);
            } else if (item == crossStreetsItem) {
                buildAddressForm(MODE_CROSS_STREETS);
            } else if (item == previousLocationsItem) {
				// editSlot doubles as the type id passed to the Location queries.
				editSlot = 0;
                rebuildStartForm();
                buildPreviousLocations(editSlot, true);
            } else if (item == placesViewedItem) {
				editSlot = 1;
                rebuildStartForm();
                buildPreviousLocations(editSlot, true);
            } else if (item == currentLocationItem) {
            	Location loc = mainView.currentLocation;
            	// A location of type 0 counts as no location. The alert is shown and nothing is
            	// passed to the callback.
            	if ((loc == null)||(loc.type == 0)) {
            		mainView.showAlert("There is no current location. Please try again.");
            		return;
				} else {
	                // Calls super.goBack directly, so the refresh done by this class's goBack is
	                // skipped on this path.
	                locationSink.accept(loc);
	                locationSink.onComplete();
	                super.goBack();
	                rebuildStartForm();
				}
            } else if (item == lastPlaceItem) {
				// The start form is rebuilt whether or not a last-viewed location exists.
				Location loc = Location.lastViewed(0);
				if (loc == null) {
					mainView.showAlert("No location was selected. Please try again.");
				} else {
					locationSink.accept(loc);
	                locationSink.onComplete();
	                super.goBack();
				}
                rebuildStartForm();
            } else if (item == turnOnGpsItem) {
            	return;
            } else if (item == onMapItem) {
            	// show on the map with the type switched temporarily, then restore it
            	Location loc = mainView.currentLocation;
            	int currentType = loc.type;
            	loc.type = 1;
            	mainView.showLocation(mainView.currentLocation);
            	loc.type = currentType;
            	return;
            } else if (item == geoDetailsItem) {
                // The nested screen is created once and reused. previousPage points back here, and
                // each visit reinitializes it with the current location.
                if (adjustScreen == null)
                    adjustScreen = new NestedScreen(viewHost, this);
                crumbTitle = "Location Adjust";
                adjustScreen.previousPage = this;
                adjustScreen.initialize(mainView.currentLocation);
                adjustScreen.refresh();
            } else if (item == gpsUnavailableItem) {
            	return;
            } else {
                throw new IllegalStateException("LocationProducer: Illegal type");
            }
        }
    }

    /**
     * since is the location type id of the list being shown. Back, or selecting the title item,
     * returns to the start form.
     */
    private void handlePreviousCommand(Command c, Item item, int since) {
        if (Commands.backCommand == c || (Commands.selectCommand == c && setLocationItem == item)) {
            currentForm = startForm;
            showPage(mainView.form, menuIndex);
            return;
        }

        // The item's position in the list is used as the location index for remove, rename and
        // select.
        int index = previousLocationsForm.indexOf(item);
        // After a delete the list is rebuilt with filtering on.
        if (Commands.deleteCommand == c) {
            Location.removeLocation(index, since);
            buildPreviousLocations(since, true);
            return;
        }

        // Saves index and slot for handleNameCommand, then opens a popup prefilled with the
        // current name, offering OK and Cancel.
        if (editCommand == c) {
            editIndex = index;
            editSlot = since;

            namePopup = new ActionMenu();
            namePopup.owner = this;

            TextField tf = new TextField("Location Name:", Location.getLocation(index, editSlot).name, 100, 0);
            tf.addCommand(Commands.okCommand);
            tf.addCommand(cancelNameCommand);
            namePopup.append(tf);
            namePopup.show(mainView.form, menuIndex);
            return;
        }

        // Passes the chosen stored location to the callback and rebuilds the start form before
        // leaving.
        if (Commands.selectCommand == c) {
            locationSink.accept(Location.getLocation(index, since));
            locationSink.onComplete();
            rebuildStartForm();
            setLastCommandTime(lastCommandTime);
            super.goBack();
            return;
        }
    }

    /**
     * Back and title selection return to the start form. Help shows the entry guidance. Previous
     * Address refills the fields. Any other command submits the form.
     */
    private void handleAddressCommand(Command c, Item item) {
        if (Commands.backCommand == c || (Commands.selectCommand == c && setLocationItem == item)) {
            currentForm = startForm;
            showPage(mainView.form, menuIndex);
            return;
        }

        if (Commands.needHelpCommand == c) {
            String help = "Fill in address information on this screen.  You don't need to fill in everything.  You can enter:\n* complete address\n* city-state only\n* zip only\n* cross-streets (use '&' to separate the streets)";
            showText(help);
            showHelp();
            return;
        }

        // Refills only the fields this mode laid out, plus the name, which every mode has.
        if (previousAddressCommand == c) {
            nameField.setString(nameText);

            if (mode == MODE_STREET)
                streetField.setString(streetText);

            if (mode == MODE_CROSS_STREETS) {
                street1Field.setString(street1Text);
                street2Field.setString(street2Text);
            }

            if (mode == MODE_STREET || mode == MODE_CROSS_STREETS || mode == MODE_CITY_STATE) {
                cityField.setString(cityText);
                stateField.setString(stateText);
                countryField.setString(countryText);
            }

            if (mode == MODE_STREET || mode == MODE_CROSS_STREETS || mode == MODE_ZIP)
                zipField.setString(zipText);

            return;
        }

        // Only STATE_ADDRESS is handled; any other state throws.
        switch(state) {
        case STATE_ADDRESS:
            nameText = nameField.getText();
            if (mode == MODE_STREET)
                streetText = streetField.getText();

            // Cross streets are joined with " & ", so "Main" and "1st" give "Main & 1st", and two
            // empty fields give "". The stored street1 and street2 values are also kept for
            // refilling.
            if (mode == MODE_CROSS_STREETS) {
                street1Text = street1Field.getText();
                street2Text = street2Field.getText();
                streetText = street1Text.length() + street2Text.length() == 0 ? "" : street1Text + " & " + street2Text;
            }

            if (mode == MODE_STREET || mode == MODE_CROSS_STREETS || mode == MODE_CITY_STATE) {
                cityText = cityField.getText();
                stateText = stateField.getText();
                countryText = countryField.getText();
            }

            // City-state mode blanks street and zip so values stored by an earlier submit in
            // another mode are not sent.
            if (mode == MODE_CITY_STATE) {
                streetText = "";
                zipText = "";
            }

            if (mode == MODE_STREET || mode == MODE_CROSS_STREETS || mode == MODE_ZIP)
                zipText = zipField.getText();

            // Zip mode blanks street, city and state and resets country to the setting, so only
            // the zip identifies the place.
            if (mode == MODE_ZIP) {
                streetText = "";
                cityText = "";
                stateText = "";
                countryText = MainView.countryCodeSetting.value;
            }

            // At least one of street, city, state or zip must be non-empty; a name or country
            // alone is not enough. The alert's OK is handled by commandAction.
            if (streetText.length() == 0 && cityText.length() == 0 && stateText.length() == 0 && zipText.length() == 0) {
                AlertScreen al = new AlertScreen("Error.","You must fill in some information on this screen so we can guess where you are.", null, Strings.alertStyle);
                al.timeout = -2;
                Strings.show(Strings.display, al);
                al.setCommandListener(this);
            } else {
                // The address is built with 0.0 latitude and longitude and passed to the callback
                // before leaving.
                Address location = new Address(nameText, 0.0, 0.0, streetText, cityText, stateText, zipText, countryText);
                locationSink.accept(location);
                locationSink.onComplete();
                goBack();
            }
            // The start form is rebuilt whether the submit succeeded or raised the alert.
            rebuildStartForm();
            return;
        default:
            throw new IllegalStateException("LocationProducer: Illegal input");
        }
    }

    /**
     * Cancel returns to the previous-locations list. OK writes the entered text as the stored
     * location's new name and rebuilds the list with filtering off, so every location of that type
     * is shown.
     */
    private void handleNameCommand(Command c, Item item) {
        if (c == cancelNameCommand) {
            currentForm = previousLocationsForm;
            showPage(mainView.form, menuIndex);
        }

        if (c == Commands.okCommand) {
            Location.getLocation(editIndex, editSlot).name = ((TextField)item).getText();
            buildPreviousLocations(editSlot, false);
        }
    }

    private void rebuildStartForm() {
        buildStartForm();
    }

    /**
     * Sets only the END bit; clearFlagActive clears it. The other bits are left untouched.
     */
    public final void setFlagActive() {
        requestFlags |= FLAG_IS_DIRECTIONS_END;
    }

    public final void clearFlagActive() {
        requestFlags &= ~FLAG_IS_DIRECTIONS_END;
    }

    /**
     * Refreshes before the parent's goBack.
     */
    public final void goBack() {
        refresh();
        super.goBack();
    }
}
