/**
 * Builds and links the app's pages and sets the starting location. The alerts page comes first
 * because the places and edit-alerts pages take it as their parent, and it serves as both start
 * and current page.
 */
public final class MainApp extends MainViewBase
{
  public AddressController detailsPage;
  public NearbyLocationsScreen placesPage;
  public AlertsTab editAlertsPage;
  public NearbyAlertsPage alertsPage;

  public MainApp(MainView mv, int index, int flags)
  {
	super(mv, index, flags);
	alertsPage = new NearbyAlertsPage(this, null);
    placesPage = new NearbyLocationsScreen(this, alertsPage);
 	detailsPage = new AddressController(this, placesPage);
 	// Set afterwards because detailsPage can only be built once placesPage exists.
 	placesPage.parentScreen = detailsPage;
 	editAlertsPage = new AlertsTab(this, alertsPage);
 	this.currentPage = this.alertsPage;
 	this.startPage = this.alertsPage;
 	mainView.setLocation(Location.getFirstLocation());
 	if (mainView.currentLocation == null) {
 	  //No stored location: start at Chicago
 	  Location chicago = new Address("State & Madison", "Chicago", "IL", "");
 	  chicago.latitude = Double.parseDouble("41.882");
 	  chicago.longitude = Double.parseDouble("-87.6278");
 	  chicago.name = "Chicago";
 	  mainView.setLocation(chicago);
    }
  }
  
  public final void refreshLocation() {
    mainView.updateLocation(mainView.currentLocation, true);
  }
}
