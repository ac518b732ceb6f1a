/*
 * Shows favorites found near the current location and lets the user re-scan, open one result, or
 * search by text. buildScreen fills favoritesList from locationResults, or from a prompt when
 * there are none, and onShow rebuilds it only while needsRefresh is set. The command handlers send
 * requests on requestQueue with this page or searchResultsPage as receiver, and geocode and alerts
 * replies return through onResult. Location fixes arriving in accept, those replies and the
 * rescanPending flag all feed the next onShow.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class NearbyAlertsPage extends PageDisplay implements LocationCallback, ResultListener {
  /**
   * Set by markRescan and cleared by onShow just before it calls spotFavorites, so a requested
   * scan waits until the page is next shown.
   */
  private boolean rescanPending = false;
  public ActionMenu favoritesList;
  public ResultList locationResults;
  public AboutScreen aboutPage;
  public AlertsTab editAlertsPage;
  public SearchScreen gpsNotesPage;
  public NearbyLocationsScreen searchResultsPage;
  public TextField searchField;
  public ObjectList commandList;
  /**
   * Starts true so the first onShow builds the menu; accept, the reply handlers and spotFavorites
   * set it again, and buildScreen clears it unless the session is not logged in.
   */
  public boolean needsRefresh = true;

  public Image promptImage;
  private TextItem promptItem;
  public TextItem optionsMenu;
  
  /**
   * Form focus index of the result last opened, or -1; onShow reselects that item on return and
   * resets the index after a rebuild, since item positions may change.
   */
  public int selectedIndex = -1;
  
  public LocationProducer locationTracker;

  public NearbyAlertsPage(MainViewBase mc, PageDisplay parent_) {
    super(mc, parent_);
    initComponents();
  }
 
  private void initComponents() {
    flags = 533L;
    crumbTitle = "Re-scan";
    aboutPage = new AboutScreen(this.viewHost, this);
    new NestedScreen(this.viewHost, this);
    new Command("Geo Info", Command.ITEM, 9);
    locationTracker = new LocationProducer(this.viewHost, this, this);
    favoritesList = new ActionMenu(flags);
    promptItem = new MenuItem("Click here now!", promptImage, Strings.promptStyle);
    promptItem.setDefaultCommand(Commands.searchCommand);
    commandList = new ObjectList(10);
    optionsMenu = new TextItem(null, "Options", Strings.optionsStyle);
    optionsMenu.setDefaultCommand(Commands.searchCommand);
    optionsMenu.addCommand(Commands.backCommand);
    Integer.toString(30);
    String str = "This screen alerts you to favorites nearby. The application periodically "
      + "scans for items you have chosen.";
    showText(str);
    gpsNotesPage = new SearchScreen(this.viewHost, this);
    new AddressSearchScreen(this.viewHost, locationTracker, this);
    searchField = new TextField(null, "", 20, 0);
    searchField.addCommand(Commands.searchCommand);
    return;
  }
  
  public final void commandAction2(Command action, Item item) {
    // Both pages are looked up from mainView's radarScreen on the first command rather than in
    // initComponents.
    if (this.searchResultsPage == null) {
      this.searchResultsPage = this.mainView.radarScreen.placesPage;
    }
    if (editAlertsPage == null) {
      this.editAlertsPage = this.mainView.radarScreen.editAlertsPage;
    }
    super.commandAction2(action, item);
    // The superclass gets the command first; when it reports the command handled or consumed,
    // nothing below runs.
    if ((super.handled) || (super.consumed)) {
      return;
    }
    if (Commands.refreshAlertsCommand == action) {
      spotFavorites();
    } 
    else if (Commands.aboutCommand.equals(action)) {
      aboutPage.previousPage = this;
      aboutPage.refresh();
    } 
    else if (Commands.editAlertsCommand.equals(action)) {
      editAlertsPage.previousPage = this;
      editAlertsPage.refresh();
    } 
    else if (favoritesList.contains(item)) {
      int menuItemIdx = favoritesList.indexOf(item);
      if (-2 == menuItemIdx) {
        String searchText = searchField.text;
        // Sends the typed text as a search near the current location; searchResultsPage receives
        // the reply and is titled with that text.
        if (searchText.length() > 0) {
          ScreenHost.showMessage("Spotting locations...");
          ScreenHost.setVisible(true);
          searchResultsPage.title = searchText;
          searchResultsPage.previousPage = this;
          requestQueue.sendFindByLatLon(searchResultsPage, this.mainView.currentLocation, searchText, this.menuIndex, true);
        } else {
          this.mainView.showAlert("Please enter something to search for.");
        }
        return;
      } 
      else if ((item == optionsMenu) && (Commands.searchCommand == action)) {
        buildMenu(commandList);
        showMenuForm();
        return;
      } 
      else if ((menuItemIdx > -1) && Commands.searchCommand.equals(action)) {
        pendingPage = item;
        // Saved so that onShow can make this item pending again when the user comes back.
        selectedIndex = this.mainView.form.getFocusIndex();
        ScreenHost.showMessage("Spotting locations...");
        ScreenHost.setVisible(true);
        DataGroup group = locationResults.groups[0];
        Node entry = group.entries[menuItemIdx];
        requestQueue.sendPostComb(searchResultsPage, this.mainView.currentLocation, group.id, entry.id, this.menuIndex, true);
        RequestQueueThread.addParam(entry.id, entry.name);
        searchResultsPage.title = entry.name;
        searchResultsPage.previousPage = this;
        return;
      } 
      else if ((item == promptItem) && (Commands.searchCommand == action)) {
        mainView.openScreen(1);
        mainView.searchScreen.startPage.refresh();
      }
    }
  }
  
  /**
   * Handles About and Re-scan from the displayable's own menu and passes every other command to
   * the superclass. Unlike spotFavorites, Re-scan here sends the alerts request without checking
   * pendingParams or showing a message.
   */
  public final void commandAction(Command c, Displayable d) {
    if (Commands.aboutCommand.equals(c)) {
      aboutPage.previousPage = this;
      aboutPage.refresh();
      return;
    } 
    else if (Commands.refreshAlertsCommand == c) {
      pendingPage = this.mainView.form.getSelectedItem();
      requestQueue.sendCombAlerts(this, this.mainView.currentLocation, true);
      return;
    }
    super.commandAction(c, d);
  }

  public final void onShow(MainView.Form form, int index) {
    // A scan deferred by markRescan runs before the menu is rebuilt or shown.
    if (rescanPending) {
      rescanPending = false;
      spotFavorites();
    }
    this.mainView.form.getSelectedItem();
    if (needsRefresh) {
      buildScreen();
      selectedIndex = -1;
    }
    favoritesList.show(this.mainView.form, this.menuIndex);
    this.mainView.form.getSelectedItem();
    if (selectedIndex > -1) {
      pendingPage = this.mainView.form.getItem(selectedIndex);
    }
    this.mainView.refreshScreen();
    restore();
  }
  
  /**
   * Rebuilds favoritesList and commandList from scratch. The value 8 in the menu flags is set only
   * while pendingParams is non-empty, and 2 is always added. With flags at 533 from
   * initComponents, pending params give 533 | 8 | 2 = 543, and none give (533 & ~8) | 2 = 535.
   */
  private void buildScreen() {
    needsRefresh = false;
    commandList = new ObjectList(10);
    long flags = this.flags;
    if (RequestQueueThread.pendingParams.size() > 0) {
      flags |= 8L;
    }
    else {
      flags &= ~8L;
    }
    favoritesList = new ActionMenu(flags | 2L);
    favoritesList.owner = this;
    addCrumbs(favoritesList, minIndex, this);
    TextItem rescanBtn = new TextItem("", "Re-scan", Strings.rescanStyle);
    rescanBtn.setDefaultCommand(Commands.refreshAlertsCommand);
    favoritesList.add(rescanBtn, false);
    // With no results yet, or an empty first group, the prompt is shown. Re-scan and Edit alerts
    // are offered only while pendingParams has entries; otherwise Edit alerts is also taken off
    // the prompt.
    if ((locationResults == null) || (locationResults.groups[0].entries.length < 1)) {
      favoritesList.add(promptItem, true);
      if (RequestQueueThread.pendingParams.size() > 0) {
        commandList.add(Commands.refreshAlertsCommand);
        commandList.add(Commands.editAlertsCommand);
        promptItem.addCommand(Commands.editAlertsCommand);
      }
      else {
        promptItem.removeCommand(Commands.editAlertsCommand);
      }
    } 
    else {
      commandList.add(Commands.refreshAlertsCommand);
      commandList.add(Commands.editAlertsCommand);
      int menuIdx = favoritesList.itemCount();  //Position where the results start
      //Constant check: always takes the second branch
      if ("drnk".equals("bfan")) {
        populateResultsAppend(locationResults, favoritesList);
      } else {
        populateResults(locationResults, favoritesList);
      }
      favoritesList.add(optionsMenu, false);
      setPendingPage(null);
      // If crumbs and Re-scan make two items, results start at 2 and that becomes pendingIndex.
      super.pendingIndex = menuIdx;
    }
    if (this.mainView.getMode() == 1) {
      TextItem searchBtn = new TextItem("", "Find something specific:", Strings.headingStyle);
      favoritesList.add(searchBtn, false);
      // The field gets menu index -2, the value commandAction2 checks to run a text search.
      favoritesList.addField(searchField, true, -2);
    }
    commandList.add(Commands.needHelpCommand);
    commandList.add(Commands.exitCommand);
    // Without a login the menu is still built, but needsRefresh stays set so the next onShow
    // rebuilds it.
    if (!MainView.sessionInfo.isLoggedIn()) {
      //Not logged in
      ScreenHost.showMessage("Logging in...");
      ScreenHost.setVisible(true);
      needsRefresh = true;
    }
  }

  /**
   * Makes this page the host's current page. A null location opens the GPS help page. A location
   * with coordinates becomes current and marks the menu stale. One without coordinates is sent to
   * be geocoded, and the answer returns through onResult.
   */
  public final void accept(Location location) {
    viewHost.currentPage = this;
    if (location == null) {
      String s = "<b>GPS Notes</b>GPS usually doesn't " + "work indoors. Even outdoors, it can " + "take several minutes to get a "
        + "\"fix\" on your location. The GPS"
        + " icon on the 'Home' screen shows the status:\n\n  Green - location found."
        + "\n  Yellow - still acquiring GPS signal.\n  Red - GPS is turned off."
        + "\n  Gray - Device not GPS equipped.";
      gpsNotesPage.showSearch(s);
      gpsNotesPage.refresh();
    }
    else if (location.hasCoordinates()) {
      mainView.updateLocation(location, false);
      needsRefresh = true;
    }
    else {
      requestQueue.sendGeocode(this, location, true);
    }
  }

  public final void onComplete() {}

  /**
   * Dispatches on the base URL prefix: geocode replies set the location and rebuild at once,
   * alerts replies go to handleAlertsResponse, and other replies are ignored.
   */
  public final void onResult(ServerRequest request) {
    String url = request.getBaseUrl();
    if (url.startsWith("K_GEOCODE")) {
      Location userLocation = request.location;
      mainView.updateLocation(userLocation, false);
      needsRefresh = true;
      refresh();
      return;
    }
    if (url.startsWith("K_COMBALERTSBYLATLON")) {
      handleAlertsResponse(request);
    }
  }
  
  /**
   * Before parsing, redraws when this page is showing or a refresh is forced. Tab 0 or -1 redraws
   * home and higher tabs redraw the screen, and any other non-negative tab is switched to this
   * page's menuIndex.
   */
  private void handleAlertsResponse(ServerRequest request) {
    int origPage = this.mainView.tabIndex;
    boolean atAlertsScreen = (origPage == this.menuIndex) && (viewHost.currentPage == this);
    if ((atAlertsScreen) || (this.mainView.forceRefresh)) {
      if (origPage > 0) {
        this.mainView.refreshScreen();
      }
      else {
        this.mainView.refreshHome();
      }
      if ((origPage != this.menuIndex) && (origPage > -1)) {
        this.mainView.selectTab(this.menuIndex);
      }
      if (Strings.display.getCurrent() == this.mainView.form) {
        this.mainView.show(this.mainView.form);
      }
      this.mainView.refreshScreen();
    }
    super.text = "";
    Location userLocation = this.mainView.currentLocation;
    //Coordinates returned with the alerts
    double lat;
    double lon;
    // JSON replies take the lat and lon keys, both falling back to 0.0 on any error; delimited
    // replies take the next two doubles from the reader.
    if (request.jsonMode) {
      try {
        DataMap resultRow = request.jsonResponse;
        lat = resultRow.getDouble("lat");
        lon = resultRow.getDouble("lon");
      } catch (Throwable t) {
        lat = 0.0D;
        lon = 0.0D;
      }
    }
    else {
      DelimitedReader reader = request.reader;
      lat = reader.nextDouble();
      lon = reader.nextDouble();
    }
    // Identity check: coordinates are copied only when the reply belongs to the same Location
    // object that is still current, so a reply for a replaced location leaves the new one alone.
    if (userLocation == request.location) {
      userLocation.latitude = lat;
      userLocation.longitude = lon;
    }
    locationResults = new ResultList(request, true, "");
    pendingPage = null;
    needsRefresh = true;
    // Recomputed because the steps above may have switched the tab; the page is redrawn now only
    // when this tab is current and the main form is on the display.
    atAlertsScreen = (origPage == this.menuIndex) && (viewHost.currentPage == this);
    if ((atAlertsScreen) && (Strings.display.getCurrent() == this.mainView.form)) {
      refresh();
      if (origPage == 0) {
        this.mainView.refreshHome();
      }
      else {
        this.mainView.refreshScreen();
      }
    }
    new TextParser().run();
    // Hides the progress message shown when the scan or search started.
    ScreenHost.setVisible(false);
  }
  
  private static void populateResults(ResultList results, ActionMenu menu) {
    results.fillMenu(menu, true, true, false, Commands.searchCommand);
  }

  private static void populateResultsAppend(ResultList results, ActionMenu menu) {
    results.fillMenu(menu, false, true, false, Commands.searchCommand);
  }

  public final void markRefresh() {
    needsRefresh = true;
  }

  public final void markRescan() {
    rescanPending = true;
  }

  /**
   * With pending params, sends an alerts request for the current location and keeps the selected
   * item pending. With none there is nothing to scan, so the results are dropped and the page
   * rebuilds to show the prompt.
   */
  public final void spotFavorites() {
    if (RequestQueueThread.pendingParams.size() > 0)
    {
      pendingPage = this.mainView.form.getSelectedItem();
      ScreenHost.showMessage("Spotting favorites...");
      ScreenHost.setVisible(true);
      requestQueue.sendCombAlerts(this, this.mainView.currentLocation, true);
    }
    else
    {
      locationResults = null;
      needsRefresh = true;
      refresh();
    }
  }
}
