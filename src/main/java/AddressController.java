/*
 * Shows the details screen for one location picked from a list of nearby locations. When a details
 * request completes, onResult builds a PointOfInterest from the result and finds the list screen
 * it came from. It then fills an ActionMenu with the name, distance, phone, media items, image and
 * a styled description. commandAction2 sends user commands to the map, route, call, webpage, geo
 * info, media and next/previous actions. Next and previous move the selection stored on the owning
 * NearbyLocationsScreen and send a new details request, so the screen is rebuilt through onResult.
 * Player events keep mediaPlaying current, and that flag gates the volume and play commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class AddressController extends PageDisplay implements Runnable, PlayerListener, ResultListener {

    public Location location;
    public PointOfInterest place;
    /**
     * Set true on the player's "started" event and cleared when playback stops, ends or fails.
     * Volume commands act only while it is true, and the play commands only while it is false.
     */
    public boolean mediaPlaying = false;

    /**
     * Position of the shown location in locationList.locations. It is copied from the list's
     * selectedIndex in populateScreen and stepped by the next and previous commands.
     */
    public int index;
    public Location[] locations;
    public NearbyLocationsScreen locationList;
    public RouteDirectionsPage routeScreen;
    public NestedScreen geoInfoScreen;

    public ActionMenu detailForm;
    public TextItem optionsMenu;
    public Item audioMenu;

    public ObjectList commandList;
    public ObjectList extraCommands;
    public TextItem secondaryOptions;
    public IconLabel mapImage;
    public Image mediaIcon1;
    public Image mediaIcon2;
    public Image mediaIcon3;
    public ActionMenu callDialog;
    public Command nextCommand = new Command("Next Location [1]", Command.ITEM, 6);
    public Command prevCommand = new Command("Prev Location [2]", Command.ITEM, 7);
    public Command stopCommand;
    public Command decreaseVolumeCommand;
    public Command increaseVolumeCommand;
    public Command callCommand = new Command("Call...", Command.ITEM, 4);
    public Command webpageCommand = new Command("View Webpage...", Command.ITEM, 5);
    public Command playVideoCommand;
    public Command playAudioCommand;
    public Command geoInfoCommand;
    public Command directionsFromCommand = new Command("Directions from...", Command.ITEM, 3);
    public Command directionsToCommand = new Command("Directions to...", Command.ITEM, 2);
    public Command showOnMapCommand = new Command("Show on Map", Command.ITEM, 1);

    /**
     * Creates the commands not set up at their declarations, the geo info screen, the key command
     * table, the media icons, the two Options items and the help text.
     */
    public AddressController(MainViewBase viewBase, PageDisplay parent) {
        super(viewBase, parent);
        playAudioCommand = new Command("Play Audio", Command.ITEM, 8);
        playVideoCommand = new Command("Play Video", Command.ITEM, 9);
        geoInfoCommand = new Command("Geo Info", Command.ITEM, 11);
        stopCommand = new Command("Stop Playing [0]", Command.ITEM, 12);
        increaseVolumeCommand = new Command("Increase Volume [#]", Command.ITEM, 15);
        decreaseVolumeCommand = new Command("Decrease Volume [*]", Command.ITEM, 16);
        geoInfoScreen = new NestedScreen(viewHost, this);
        // Positions match the key hints in the labels: 0 is stop, 1 next, 2 prev, 8 play audio, 9
        // play video, 10 decrease and 11 increase volume; positions 3 to 7 hold doNothingCommand
        // as fillers.
        extraCommands = new ObjectList(13);
        extraCommands.add(stopCommand);
        extraCommands.add(nextCommand);
        extraCommands.add(prevCommand);
        extraCommands.add(Commands.doNothingCommand);
        extraCommands.add(Commands.doNothingCommand);
        extraCommands.add(Commands.doNothingCommand);
        extraCommands.add(Commands.doNothingCommand);
        extraCommands.add(Commands.doNothingCommand);
        extraCommands.add(playAudioCommand);
        extraCommands.add(playVideoCommand);
        extraCommands.add(decreaseVolumeCommand);
        extraCommands.add(increaseVolumeCommand);
        // The icons are loaded all or nothing: if any load throws, all three are cleared.
        // populateScreen then checks only mediaIcon1 to choose between an IconLabel and a plain
        // TextItem.
        try {
            mediaIcon1 = Image.createImage("/MediaCtrl01.png");
            mediaIcon2 = Image.createImage("/MediaCtrl02.png");
            mediaIcon3 = Image.createImage("/MediaCtrl03.png");
        } catch (Exception exception) {
            mediaIcon1 = null;
            mediaIcon2 = null;
            mediaIcon3 = null;
        }
        optionsMenu = new TextItem(null, "Options", Strings.optionsStyle);
        secondaryOptions = new TextItem(null, "Options");
        secondaryOptions.setDefaultCommand(Commands.selectCommand);
        secondaryOptions.addCommand(Commands.backCommand);
        commandList = new ObjectList(10);
        showText("<b>Description</b>This screen shows details for the selected location.  <b>Options</b>Use the Options to see a map, get driving directions, or to call the location (if a number is available). TIP: you can press the \"1\" key for the next location, the \"2\" key to go back.");
    }

    public final void run() {
    }

    public final void commandAction2(Command command, Item item) {
        // Stop is checked before the superclass sees the command, so stopping playback does not
        // depend on how the base page treats it.
        if (stopCommand == command) {
            stopMedia();
            return;
        }
        super.commandAction2(command, item);
        // The volume steps run after the superclass and before the handled check, so they still
        // apply when the base page marks the command as handled.
        if (increaseVolumeCommand == command && mediaPlaying) {
            setMediaVolume(true);
        }
        if (decreaseVolumeCommand == command && mediaPlaying) {
            setMediaVolume(false);
        }
        if (handled) {
            return;
        }
        // No branch below matches back, so here back only stops playback before reaching the final
        // return.
        if (command == Commands.backCommand) {
            stopMedia();
        }
        try {
            if (showOnMapCommand == command) {
                refresh();
                mainView.showMap(place);
                return;
            }
            if (directionsToCommand == command) {
                // showRoute takes the destination first. "Directions to" routes from the current
                // location to the place, and "Directions from" reverses the two.
                showRoute(place, mainView.currentLocation);
                return;
            }
            if (directionsFromCommand == command) {
                showRoute(mainView.currentLocation, place);
                return;
            }
            // Makes this place the current location, stops playback and steps back maxIndex -
            // minIndex crumbs.
            if (MainView.returnCommand == command) {
                mainView.updateLocation(place, false);
                stopMedia();
                returnToCrumb(maxIndex - minIndex);
                return;
            }
            if (webpageCommand == command) {
                mainView.platformRequest(place.url);
                stopMedia();
                return;
            }
            // The play commands load content only when nothing is playing. If the command came
            // from an item on the open menu form, refresh brings the details page back.
            if (playAudioCommand == command && !mediaPlaying) {
                place.loadReviews();
                if (menuForm != null && menuForm.contains(item)) {
                    refresh();
                    return;
                }
            } else if (playVideoCommand == command && !mediaPlaying) {
                place.loadMoreReviews();
                if (menuForm != null && menuForm.contains(item)) {
                    refresh();
                    return;
                }
            } else {
                if (geoInfoCommand == command) {
                    geoInfoScreen.previousPage = this;
                    geoInfoScreen.initialize(place);
                    geoInfoScreen.refresh();
                    return;
                }
                if (callCommand == command) {
                    stopMedia();
                    // When platformRequest returns true, the user is asked whether to exit the
                    // application for the call, at the current menu index.
                    if (mainView.platformRequest("tel:" + place.phone)) {
                        showCallExitPrompt(menuIndex);
                        return;
                    }
                } else if (nextCommand == command) {
                    // Moves only while a later location exists; with 5 locations and index 4,
                    // nothing happens. pendingIndex, selectedLocation and selectedIndex on the
                    // list are updated first, so populateScreen reads the new selection when the
                    // response reaches onResult.
                    if (index < locationList.locations.length - 1) {
                        index++;
                        locationList.pendingIndex++;
                        Location loc = locationList.locations[index];
                        locationList.selectedLocation = loc;
                        locationList.selectedIndex = index;
                        ScreenHost.showMessage("Getting details...");
                        ScreenHost.setVisible(true);
                        requestQueue.sendPoiDetails(this, loc.id, loc.partnerId, loc.address, loc.city, menuIndex, true);
                        return;
                    }
                } else if (prevCommand == command) {
                    // Mirror of next: at index 0 nothing happens; otherwise the list selection
                    // steps back and the details of the earlier location are requested.
                    if (index > 0) {
                        index--;
                        locationList.pendingIndex--;
                        Location loc = locationList.locations[index];
                        locationList.selectedIndex = index;
                        locationList.selectedLocation = loc;
                        ScreenHost.showMessage("Getting details...");
                        ScreenHost.setVisible(true);
                        requestQueue.sendPoiDetails(this, loc.id, loc.partnerId, loc.address, loc.city, menuIndex, true);
                        return;
                    }
                } else if ((item == optionsMenu || item == secondaryOptions) && command == Commands.selectCommand) {
                    buildMenu(commandList);
                    showMenuForm();
                }
                return;
            }
            return;
        } catch (Throwable throwable) {
            System.out.println(throwable.getMessage());
            throwable.printStackTrace();
        }
        return;
    }

    /**
     * Builds a one-item dialog with OK and Cancel and this controller as its listener, then shows
     * it on the main form at the given index.
     */
    private void showCallExitPrompt(int index) {
        callDialog = new ActionMenu();
        TextItem prompt = new TextItem("Exit for call?", "Your phone requires you to exit this application to make a call.  Do you want to exit now?", 0);
        prompt.addCommand(Commands.okCommand);
        prompt.addCommand(Commands.cancelCommand);
        prompt.setListener(this);
        callDialog.addCommandWithDefault(prompt, false);
        callDialog.show(mainView.form, index);
    }

    /**
     * place.imageData holds the image as text; TextParser.decodeBytes turns it into raw image
     * bytes, which Image.createImage decodes.
     */
    private void loadMapImage() {
        byte[] raw = place.imageData.getBytes();
        byte[] decoded = TextParser.decodeBytes(raw, 0, raw.length, 0);
        Image image = Image.createImage(decoded, 0, decoded.length);
        mapImage = new IconLabel(null, image, 3, "", Strings.iconStyle);
    }

    /**
     * Receives the details response both for the first request and for each next or previous step.
     */
    public final void onResult(ServerRequest result) {
        populateScreen(result);
    }

    private void populateScreen(ServerRequest result) {
        mainView.refreshScreen();
        // Clears text, which onShow passes to setTitle.
        text = "";
        int pageIndex = result.pageIndex;
        place = new PointOfInterest(result, mainView, this);
        NearbyLocationsScreen list;
        // Picks the owning list: the previous page if it is a NearbyLocationsScreen, otherwise the
        // search screen's list when the result's page index equals the search screen's menuIndex,
        // otherwise the radar screen's places page.
        if (previousPage != null && previousPage instanceof NearbyLocationsScreen) {
            list = (NearbyLocationsScreen) previousPage;
        } else if (pageIndex == mainView.searchScreen.menuIndex) {
            list = mainView.searchScreen.placesController;
        } else {
            list = mainView.radarScreen.placesPage;
        }
        locationList = list;
        locations = locationList.locations;
        index = locationList.selectedIndex;
        location = locationList.selectedLocation;
        // An id that is null, empty or "0" is replaced by the list entry's id.
        if (place.id == null || place.id.length() == 0 || place.id.equals("0")) {
            place.id = location.id;
        }
        // These display fields always come from the list entry and override what the response
        // carried.
        place.displayName = location.displayName;
        place.city = location.city;
        place.address = location.address;
        place.locationType = location.locationType;
        detailForm = new ActionMenu(0x201L);
        Location.addPoi(place);
        crumbTitle = place.name;
        TextItem actions = new TextItem(null, place.name, Strings.titleStyle);
        TextItem distanceItem = new TextItem(null, place.formatDistance(), Strings.distanceStyle);
        TextItem phoneItem = new TextItem(null, place.phone, Strings.phoneStyle);
        // Formats only 10-character numbers other than all zeros; for example "2125550123" becomes
        // "(212) 555-0123". Any other length is shown unchanged.
        if (place.phone.length() == 10 && !place.phone.equals("0000000000")) {
            String phone = place.phone;
            phoneItem.setText("(" + phone.substring(0, 3) + ") " + phone.substring(3, 6) + "-" + phone.substring(6, 10));
        }
        // The title item carries the commands. Next and previous depend on the index bounds, and
        // the map, route and return commands need coordinates or an address.
        actions.addCommand(Commands.backCommand);
        if (index < locations.length - 1) {
            actions.addCommand(nextCommand);
        }
        if (index > 0) {
            actions.addCommand(prevCommand);
        }
        if (place.hasCoordinates() || place.hasAddress()) {
            actions.addCommand(showOnMapCommand);
            actions.addCommand(directionsToCommand);
            actions.addCommand(directionsFromCommand);
            actions.addCommand(MainView.returnCommand);
        }
        if (place.hasReviews()) {
            actions.addCommand(playAudioCommand);
        }
        if (place.hasMoreReviews()) {
            actions.addCommand(playVideoCommand);
        }
        // needHelpCommand becomes the title item's default command; the geo info command is always
        // offered.
        actions.setDefaultCommand(Commands.needHelpCommand);
        actions.addCommand(geoInfoCommand);
        detailForm.owner = this;
        // Crumbs go into the form before the title item. The title and the audio item are the only
        // items added with true.
        addCrumbs(detailForm, minIndex, this);
        detailForm.addCommandWithDefault(actions, true);
        pendingPage = actions;
        detailForm.addCommandWithDefault(distanceItem, false);
        // A phone line and the call command appear only for a non-empty number that is not all
        // zeros, the same test used for commandList below.
        if (!place.phone.equals("") && !place.phone.equals("0000000000")) {
            detailForm.addCommandWithDefault(phoneItem, false);
            actions.addCommand(callCommand);
        }
        if (!place.url.equals("")) {
            actions.addCommand(webpageCommand);
        }
        // Rebuilt on every response for the Options menu and the audio item, in a fixed order: map
        // group, call, webpage, next, prev, audio, video, return, geo info, help, back, exit.
        commandList = new ObjectList(10);
        if (place.hasCoordinates() || place.hasAddress()) {
            commandList.add(showOnMapCommand);
            commandList.add(directionsToCommand);
            commandList.add(directionsFromCommand);
        }
        if (!place.phone.equals("") && !place.phone.equals("0000000000")) {
            commandList.add(callCommand);
        }
        if (!place.url.equals("")) {
            commandList.add(webpageCommand);
        }
        if (index < locations.length - 1) {
            commandList.add(nextCommand);
        }
        if (index > 0) {
            commandList.add(prevCommand);
        }
        if (place.hasReviews()) {
            commandList.add(playAudioCommand);
        }
        if (place.hasMoreReviews()) {
            commandList.add(playVideoCommand);
        }
        if (place.hasCoordinates() || place.hasAddress()) {
            commandList.add(MainView.returnCommand);
        }
        commandList.add(geoInfoCommand);
        commandList.add(Commands.needHelpCommand);
        commandList.add(Commands.backCommand);
        commandList.add(Commands.exitCommand);
        // The audio item gets every command in commandList except the two play commands, which are
        // set as its default. When both exist, setDefaultCommand is called for audio first and
        // then for video.
        if (place.hasReviews() || place.hasMoreReviews()) {
            audioMenu = mediaIcon1 != null ? new IconLabel("", mediaIcon1, 3, "8 Play Audio", Strings.audioIconStyle) : new TextItem("", "8 Play Audio");
            for (int i = 0; i < commandList.count; i++) {
                Command command = (Command) commandList.get(i);
                if (playAudioCommand != command && playVideoCommand != command) {
                    audioMenu.addCommand(command);
                } else {
                    audioMenu.setDefaultCommand(command);
                }
            }
            detailForm.addCommandWithDefault(audioMenu, true);
            // The second and third media icons are added as plain items carrying the same label.
            IconLabel mediaIcon2Label = new IconLabel("", mediaIcon2, 3, "8 Play Audio", Strings.audioIconStyle);
            detailForm.addCommandWithDefault(mediaIcon2Label, false);
            IconLabel mediaIcon3Label = new IconLabel("", mediaIcon3, 3, "8 Play Audio", Strings.audioIconStyle);
            detailForm.addCommandWithDefault(mediaIcon3Label, false);
        }
        if (place.hasImage()) {
            loadMapImage();
            detailForm.addCommandWithDefault(mapImage, false);
        }
        TextItem descriptionLabel = new TextItem(null, "Description:", Strings.headerStyle);
        detailForm.addCommandWithDefault(descriptionLabel, false);
        // tokenize yields tag and text pairs from the trimmed description.
        String[] lines = TextParser.tokenize(place.description.trim());
        TextItem spacer = new TextItem(null, " ", Strings.spacerStyle);
        int newlines = 0;
        int i = 0;
        // Entries come in pairs: a style tag followed by its text
        while (i < lines.length) {
            // prevNewlines keeps the trailing newline count of the previous entry. A spacer is
            // inserted when that count plus this entry's leading newlines exceeds 1. For example,
            // a previous text ending in "\n" and this one starting with "\n" give 2, so a spacer
            // is inserted.
            int prevNewlines = newlines;
            int leadingNewlines = 0;
            newlines = 0;
            String tag = lines[i];
            String line = lines[i + 1];
            String body;
            // Strips trailing newlines while counting them: "abc\n\n" leaves newlines at 2 and
            // body as "abc". The next loop then strips and counts leading ones.
            while ((body = line).endsWith("\n")) {
                newlines++;
                line = body.substring(0, body.length() - 1);
            }
            for (; body.startsWith("\n"); body = body.substring(1)) {
                leadingNewlines++;
            }
            if (leadingNewlines + prevNewlines > 1) {
                detailForm.addCommandWithDefault(spacer, false);
            }
            TextItem item = null;
            // An entry made only of newlines produces no text item; when the gap exceeds one
            // newline, the same spacer instance is added again.
            if (body.length() == 0) {
                if (leadingNewlines + prevNewlines > 1) {
                    item = spacer;
                }
            } else if (tag.equals("")) {
                item = new TextItem(null, body, Strings.bodyStyle);
            } else if (tag.equals("<b>")) {
                item = new TextItem(null, body, Strings.boldStyle);
            } else if (tag.equals("<y>")) {
                item = new TextItem(null, body, Strings.italicStyle);
            }
            if (item != null) {
                detailForm.addCommandWithDefault(item, false);
            }
            i += 2;
        }
        // Ends the description with an empty separator-styled item.
        TextItem item = new TextItem(null, "", Strings.separatorStyle);
        detailForm.addCommandWithDefault(item, false);
        // previousPage is replaced only when another page is current, so rebuilding this screen
        // for next or previous keeps the original back target.
        if (viewHost.currentPage != this) {
            previousPage = viewHost.currentPage;
        }
        showPage(mainView.form, pageIndex);
    }

    /**
     * Sets the title from text, shows the detail form at the given index, then refreshes and
     * restores the screen.
     */
    public final void onShow(MainView.Form form, int index) {
        viewHost.setTitle(text);
        detailForm.show(mainView.form, index);
        mainView.refreshScreen();
        restore();
    }

    /**
     * The event strings are the standard MMAPI PlayerListener names; for the "error" event, data
     * is the error message string.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        if (event.equals("started")) {
            ScreenHost.setVisible(false);
            mediaPlaying = true;
        }
        if (event.equals("endOfMedia")) {
            stopMedia();
            mediaPlaying = false;
        }
        if (event.equals("error")) {
            RequestQueueThread.appendLog("Error: " + (String) data);
            ScreenHost.setVisible(false);
            mediaPlaying = false;
        }
    }

    /**
     * Does nothing when the place has no playback object, and mediaPlaying is cleared only in that
     * non-null case.
     */
    private void stopMedia() {
        MediaPlayback reviews = place.reviews;
        if (reviews != null) {
            reviews.stop();
            mediaPlaying = false;
        }
    }

    private void setMediaVolume(boolean increase) {
        MediaPlayback reviews = place.reviews;
        if (reviews != null) {
            reviews.adjustVolume(increase);
        }
    }

    /**
     * The route page is created on first use and reused afterwards. Both endpoints are set before
     * refresh, and playback stops once the route is shown.
     */
    private void showRoute(Location destination, Location origin) {
        if (routeScreen == null) {
            routeScreen = new RouteDirectionsPage(viewHost, this);
        }
        routeScreen.setEndLocation(destination);
        routeScreen.setStartLocation(origin);
        routeScreen.refresh();
        stopMedia();
    }
}
