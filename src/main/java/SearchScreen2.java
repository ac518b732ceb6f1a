/*
 * Shows a form with a keyword field and a Search button and, on Search from either, sends a find
 * request around the current location. The answer goes to detailsScreen, a MapController that
 * passes it on to its places list, whose title is set to the keywords first; detailsScreen must be
 * assigned before any search.
 */
import javax.microedition.lcdui.Command;

/** Find Places: a keyword field and Search; the places found go to the list. */
public final class SearchScreen2 extends PageDisplay {
    public MapController detailsScreen;
    public ActionMenu searchForm;
    public TextField searchField;
    public TextItem searchButton;

    public SearchScreen2(MainViewBase host, PageDisplay previous) {
        super(host, previous);
        crumbTitle = "Find Places";
        searchField = new TextField("Find:", "", 40, 0);
        searchField.addCommand(Commands.searchCommand);
        searchField.addCommand(Commands.backCommand);
        searchButton = new TextItem(null, "Search", Strings.buttonStyle);
        searchButton.setDefaultCommand(Commands.searchCommand);
        searchButton.addCommand(Commands.backCommand);
        searchForm = new ActionMenu();
        searchForm.owner = this;
        addCrumbs(searchForm, minIndex, this);
        searchForm.addItem(new TextItem(null, "Find Places", Strings.titleStyle));
        searchForm.addItem(searchField);
        searchForm.addItem(searchButton);
        pendingPage = searchField;
        showText("Type what you are looking for, such as \"pizza\" or \"coffee\", then select Search to list the places near your location.");
    }

    public final void commandAction2(Command c, Item item) {
        super.commandAction2(c, item);
        if (handled || consumed) { return; }
        if (Commands.searchCommand == c && searchForm.contains(item)) {
            String text = searchField.getText();
            // An empty keyword shows an alert and sends nothing.
            if (text.length() == 0) {
                mainView.showAlert("Please enter something to search for.");
                return;
            }
            detailsScreen.placesScreen.title = text;
            // A progress message stays visible while the request is out.
            ScreenHost.showMessage("Spotting locations...");
            ScreenHost.setVisible(true);
            requestQueue.sendFindByLatLon(detailsScreen, mainView.currentLocation, text, menuIndex, true);
        }
    }

    public final void onShow(MainView.Form form, int index) {
        searchForm.show(form, index);
        restore();
    }

    /**
     * Items of the search form count as this page's own, besides those the base class claims.
     */
    public final boolean ownsPage(Item item) {
        return super.ownsPage(item) || searchForm.contains(item);
    }
}
