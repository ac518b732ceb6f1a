/**
 * Map page between the Find Places search and the places list. While not
 * active it passes the search answer on to the list and shows no page itself.
 */
public final class MapController extends PageDisplay implements ResultListener {
    public boolean active;
    public NearbyLocationsScreen placesScreen;

    public MapController(MainViewBase host, PageDisplay previous) {
        super(host, previous);
        crumbTitle = "Search";
    }

    public final void onResult(ServerRequest request) {
        // While active this page keeps the answer; otherwise it goes to the places list.
        if (!active) {
            placesScreen.onResult(request);
        }
    }

    public final void onShow(MainView.Form form, int index) {
        // This page has no view of its own, so showing it refreshes the previous page.
        previousPage.refresh();
    }
}
