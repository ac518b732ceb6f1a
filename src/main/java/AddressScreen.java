/**
 * Location screen that keeps the main view's current location set and turns entries chosen in its
 * search page into a located place. Entries that already have coordinates go straight to the main
 * view. Others show a pending message and are sent for geocoding; onResult later either applies
 * the geocoded location or sends a bad-address error to the result page. Each accepted entry also
 * flags the alerts page for a rescan.
 */
public final class AddressScreen extends MainViewBase implements
		LocationCallback, ResultListener {
	public LocationProducer searchPanel;
	public AddressSearchScreen resultPanel;

	public AddressScreen(MainView mv, int index, int flags) {
		super(mv, index, flags);
		mv.setLocation(Location.getFirstLocation());
		// Falls back to a built-in address with fixed coordinates when no saved location exists.
		if (mv.currentLocation == null) {
			Location address = new Address("State & Madison", "Chicago", "IL", "");
			address.latitude = Double.parseDouble("41.882");
			address.longitude = Double.parseDouble("-87.6278");
			address.name = "Chicago";
			mv.setLocation(address);
		}
		this.searchPanel = new LocationProducer(this, null, this);
		this.searchPanel.locationSink = this;
		super.currentPage = this.searchPanel;
		super.startPage = this.searchPanel;
		this.resultPanel = new AddressSearchScreen(this, this.searchPanel, this);
	}

	public void reload() {
		mainView
				.updateLocation(mainView.currentLocation, true);
	}

	public void accept(Location loc) {
		if (loc == null)
			return;
		if (loc.hasCoordinates()) {
			mainView.updateLocation(loc, false);
		} else {
			ScreenHost.showMessage("Checking address...");
			ScreenHost.setVisible(true);
			mainView.requestQueue.sendGeocode(this, loc, true);
		}
		mainView.radarScreen.alertsPage.markRescan();
	}

	public void onComplete() {
		mainView.refreshHome();
		refreshView();
	}

	public void refreshView() {
		super.onShow();
	}

	public void onResult(ServerRequest r) {
		if (!r.isStatusOk()) {
			ScreenHost.setVisible(false);
			ServiceException ex = r.error;
			if (ex.isBadAddress()) {
				searchPanel.setPendingPage(searchPanel.pendingPage);
				this.resultPanel.showError(ex);
				this.resultPanel.refresh();
			}
			searchPanel.refresh();
			return;
		}
		String servUrl = r.getBaseUrl();
		if (servUrl.startsWith("K_GEOCODE")) {
			ScreenHost.setVisible(false);
			Location loc = r.location;
			mainView.updateLocation(loc, false);
			mainView.refreshHome();
		}
	}
}
