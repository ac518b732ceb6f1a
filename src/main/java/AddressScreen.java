public final class AddressScreen extends MainViewBase implements
		LocationCallback, ResultListener {
	public LocationProducer searchPanel;
	public AddressSearchScreen resultPanel;

	public AddressScreen(MainView mv, int operation, int mode) {
		super(mv, operation, mode);
		mv.setLocation(Location.getFirstLocation());
		PageDisplay dp = super.pageDisplay;
		if (dp.currentPage == null) {
			Location address = new Address("State & Madison", "Chicago", "IL", "");
			address.latitude = Double.parseDouble("41.882");
			address.longitude = Double.parseDouble("-87.6278");
			address.name = "Chicago";
			dp.addLocation(address);
		}
		this.searchPanel = new LocationProducer(this, null, this);
		this.searchPanel.locationSink = this;
		super.display = this.searchPanel;
		super.currentPanel = this.searchPanel;
		this.resultPanel = new AddressSearchScreen(this, this.searchPanel, this);
	}

	public void reload() {
		super.pageDisplay
				.reloadPage(super.pageDisplay.currentPage, true);
	}

	public void onAddressChosen(Location loc) {
		if (loc == null)
			return;
		if (loc.hasCoordinates()) {
			super.pageDisplay.reloadPage(loc, false);
		} else {
			ScreenHost.showMessage("Checking address...");
			ScreenHost.setVisible(true);
			super.viewHost.checkAddress(this, loc, true);
		}
		super.pageDisplay.state.locationSink.accept(loc);
	}

	public void onComplete() {
		super.pageDisplay.refreshList();
		refreshView();
	}

	public void refreshView() {
		super.refreshView();
	}

	public void onResult(ServerRequest r) {
		if (!r.isStatusOk()) {
			ServiceException ex = r.error;
			if (ex.isBadAddress()) {
				super.pageDisplay.setPendingPage(super.page);
				this.resultPanel.showError(ex);
				this.resultPanel.refresh();
			}
			super.pageDisplay.showMenuForm();
			return;
		}
		String servUrl = r.getBaseUrl();
		if (servUrl.startsWith("K_GEOCODE")) {
			ScreenHost.setVisible(false);
			Location loc = r.location;
			super.pageDisplay.reloadPage(loc, false);
			super.pageDisplay.refreshList();
		}
	}
}
