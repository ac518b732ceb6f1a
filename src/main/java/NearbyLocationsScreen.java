/*
 * Page listing the locations returned by a server request, each with distance and direction, and
 * letting the user open one for details. onResult passes a good response to parseResponse.
 * parseResponse reads the position and entries either from JSON or from a delimited token stream
 * whose fields vary with the server's major version, and stores them in locations and message.
 * buildList then turns them into an ActionMenu whose commands come back to commandAction2.
 * Selecting an entry sends a details request whose result goes to parentScreen, while OK returns
 * to the previous page.
 */
import javax.microedition.lcdui.Command;

public final class NearbyLocationsScreen extends PageDisplay implements ResultListener {
    
    public ActionMenu locationList;
    public String title;
    public Location selectedLocation;
    public Location[] locations;
    public int selectedIndex;
    public String message = "";
    public AddressController parentScreen;

    public NearbyLocationsScreen(MainViewBase aMainView, PageDisplay aPreviousScreen) {
        super(aMainView, aPreviousScreen);
        showText("This screen displays locations that have the item, along with their distance and direction. Select any location for details.  ");
        flags = 513L;
    }

    public final void commandAction2(Command aCommand, Item aMenuItem) {
        super.commandAction2(aCommand, aMenuItem);
        // The base handler sees the command first; if it handled or consumed it, nothing more is
        // done here.
        if (handled || consumed) { return; }

        if (locationList.contains(aMenuItem) && (Commands.selectCommand == aCommand)) {
            // Pointing parentScreen back at this page and saving the focused index as pendingIndex
            // let the details view come back here.
            parentScreen.previousPage = this;
            pendingIndex = mainView.form.getFocusIndex();
            pendingPage = null;
            selectedIndex = locationList.indexOf(aMenuItem);
            ScreenHost.showMessage("Getting details...");
            // The bounds check skips the request when the menu position has no matching location,
            // though the status message is still shown.
            if (selectedIndex < locations.length) {
                selectedLocation = locations[selectedIndex];
                ScreenHost.setVisible(true);
                requestQueue.sendPoiDetails(parentScreen, selectedLocation.id, selectedLocation.partnerId,
                                       selectedLocation.address, selectedLocation.city,
                                       menuIndex, true);
            }
        } else if (locationList.contains(aMenuItem) && (Commands.okCommand == aCommand)) {
            goBack();
        }
    }

    public final void onResult(ServerRequest aRequest) {
        // A failed request goes to its own error handler, and the current list is left unchanged.
        if (!aRequest.isStatusOk()) {
            aRequest.handleError(aRequest.error);
            return;
        }

        parseResponse(aRequest);
    }
       
    private void parseResponse(ServerRequest aRequest) {
        mainView.refreshScreen();
        text = "";
        pendingPage = null;
        Location aLocation = mainView.currentLocation;
        double latitude = 0;
        double longitude = 0;
        int itemCount = 0;
        DelimitedReader reader = null;
        DataMap jsonData = null;
        DataList itemList = null;

        if (aRequest.jsonMode) {
            try {
                // A null JSON body leaves the position at zero with no entries; a missing loc_list
                // also means zero entries.
                if ((jsonData = aRequest.jsonResponse) != null) {
                    latitude = jsonData.getDouble("lat");
                    longitude = jsonData.getDouble("lon");

                    itemList = jsonData.getList("loc_list");
                    if (itemList == null) {
                        itemCount = 0;
                    } else {
                        itemCount = itemList.size();
                    }
                }
            } catch (Throwable e) {
                // Any error while reading the JSON header returns before buildList, so the menu is
                // not rebuilt.
                return;
            }
        } else {
            reader = aRequest.reader;
            // Token mode starts with latitude, longitude and the entry count, in that order.
            latitude = reader.nextDouble();
            longitude = reader.nextDouble();
            itemCount = reader.nextInt();
        }

        // The reported position is copied only when the current location is the very object the
        // request was made for, compared by reference.
        if (aLocation == aRequest.location) {
            // Save actual location
            aLocation.latitude = latitude;
            aLocation.longitude = longitude;
        }

        // Parse locations
        locations = new Location[itemCount];
        if (itemCount > 0) {
            if (itemList != null) {
                try {
                    for (int i = 0; i < itemCount; i++) {
                        DataMap aMap = itemList.getMap(i);
                        String locId = aMap.getString("locationid");
                        String locName = aMap.getString("locationname");
                        double locLatitude = aMap.getDouble("loc_lat");
                        double locLongitude = aMap.getDouble("loc_lon");
                        String distance = aMap.getString("distance");
                        String units = aMap.getString("direction");

                        Location location = new Location(locId, 1, locName,
                                                 locLatitude, locLongitude);
                        location.distance = distance;
                        location.distanceUnit = units;
                        location.partnerId = aMap.getInt("partner_id");
                        location.isAd = aMap.getBoolean("is_ad");
                        location.locationType = aMap.getString("loc_type");
                        locations[i] = location;
                    }
                } catch (Throwable e) {
                    // A bad entry stops parsing before buildList runs, so the menu is not rebuilt.
                    return;
                }
            } else if (reader != null) {
                reader.nextString(); // skip leading token

                // Each entry takes six tokens (id, name, latitude, longitude, distance,
                // direction), plus a partner id from version 3, address and city for versions 3 to
                // 5, and an ad flag and type letter from version 4. A version-4 entry therefore
                // uses 11 tokens and a version-6 entry uses 9.
                for (int i = 0; i < itemCount; i++) {
                    String locId = reader.nextString();
                    String locName = reader.nextString();
                    double locLatitude = reader.nextDouble();
                    double locLongitude = reader.nextDouble();
                    String distance = reader.nextString();
                    String units = reader.nextString();

                    Location location = new Location(locId, 1, locName,
                                                 locLatitude, locLongitude);
                    location.distance = distance;
                    location.distanceUnit = units;

                    if (RequestQueueThread.getVersionMajor() >= 3) {
                        location.partnerId = reader.nextInt();
                        if (RequestQueueThread.getVersionMajor() <= 5) {
                            location.address = reader.nextString();
                            // A null or the literal text "null" from the server becomes an empty
                            // string.
                            if (location.address == null || location.address.equals("null")) {
                                location.address = "";
                            }
                            location.city =  reader.nextString();
                            if (location.city == null || location.city.equals("null")) {
                                location.city = "";
                            }
                        }
                    }

                    if (RequestQueueThread.getVersionMajor() >= 4) {
                        // The ad flag is true for any casing of "true"; the type keeps only its
                        // first character, upper-cased.
                        location.isAd = reader.nextString().toLowerCase().compareTo("true") == 0;
                        location.locationType = reader.nextString().substring(0, 1).toUpperCase();
                    }
                    
                    locations[i] = location;
                }
            }
        } else {
            message = "";
            if (jsonData != null) {
                if (jsonData.has("message")) {
                    try { message = jsonData.getString("message"); } catch (Throwable e) {}
                }
            } else if (reader != null) {
                // With no entries, a token-mode message must follow a "MESSAGE" token; otherwise
                // message stays empty.
                if (reader.nextString().equals("MESSAGE")) {
                    message = reader.nextString();
                }
            }
        }
        buildList(this);
        refresh();
        mainView.refreshScreen();
    }

    private void buildList(CommandHandler aHandler) {
        crumbTitle = title;
        pendingPage = null;
        // A fresh menu is built on every response, and setting its owner to the given handler,
        // here this screen, sends item commands to commandAction2.
        locationList = new ActionMenu();
        locationList.clear();
        locationList.clear();
        locationList.owner = aHandler;
        crumbForm = locationList;

        addCrumbs(locationList, minIndex, this);
        TextItem searchHeader = new TextItem(null, "" + title + "", Strings.titleLabel);
        locationList.add(searchHeader, false);

        TextItem resultsHeader = new TextItem(null, "Click on any for details:", Strings.clickHeader);
        // The "Click on any" header appears only when there are entries.
        if (locations.length > 0) { locationList.add(resultsHeader, false); }
	    
        for (int i = 0; i < locations.length; i++) {
            Location aLocation = locations[i];
            String item = aLocation.getDisplayName();
            MenuItem menuItem;
            // Ad entries take one of four icon styles chosen by partnerId; all other entries use
            // the plain icon.
            if (aLocation.isAd) {
                if (aLocation.partnerId == -212) {
                    menuItem = new MenuItem(item, null, Strings.partnerIconA);
                } else if (aLocation.partnerId == -214) {
                    menuItem = new MenuItem(item, null, Strings.partnerIconD);
                } else if (aLocation.partnerId == -210 ||
                           aLocation.partnerId == -204) {
                    menuItem = new MenuItem(item, null, Strings.adIcon);
                } else {
                    menuItem = new MenuItem(item, null, Strings.adIconOther);
                }
            } else {
                menuItem = new MenuItem(item, null, Strings.plainIcon);
            }
	    
            menuItem.setCommand(Commands.selectCommand);
            // pendingPage ends up as the first location entry.
            if (pendingPage == null) { pendingPage = menuItem; }
            locationList.add(menuItem, true, i);
        }

        if (locations.length == 0) {
            String aMessage;
            if (this.message.length() > 0) {
		aMessage = this.message;
		int searchPosition = aMessage.indexOf("Explore the Area");
                // A server message is cut before "Explore the Area" when that phrase appears; with
                // no message a fixed apology is shown instead.
                if (searchPosition > -1) { aMessage = aMessage.substring(0, searchPosition); }
            } else {
                aMessage = "Sorry, no results.  Try a different search or change your location.";
            }
            // The text item becomes pendingPage and carries the back command.
            pendingPage = PageDisplay.buildText(aMessage, locationList);
            pendingPage.setCommand(Commands.backCommand);
        }
    }

    public final void onShow(MainView.Form aForm, int aMenuIndex) {
        // The title comes from text, which parseResponse sets to empty.
        viewHost.setTitle(text);
        locationList.show(aForm, aMenuIndex);
        restore();
    }

    public final boolean ownsPage(Item aCommandPair) {
        // Before any response has been parsed there is no list, so no item belongs to this page.
        if (locationList == null) {
            return false;
        } else {
            return locationList.contains(aCommandPair);
        }
    }
}
