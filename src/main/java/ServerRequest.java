import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Represents a single request to the server.
 *
 */
public final class ServerRequest {
	/**
	 * Client callback. If null, the request is handled by the default handler.
	 */
	public ResultListener callback;
	public DelimitedReader reader;
	public DataMap jsonResponse;
	public boolean jsonMode = false;

	public final String getBaseUrl() {
		// Returns the text before the first "&", e.g. "K_LOGIN&u=x" gives "K_LOGIN", or the whole
		// URL when there is none.
		int qend = url.indexOf("&");
		if (-1 == qend) return url;
		else return url.substring(0, qend);
	}

	public ServerRequest(MainView view, String url, String response, Location location, Image image, int pageIndex, boolean jsonMode) {
		this.jsonMode = jsonMode;
		this.view = view;
		initFields(url, response, location, image, pageIndex);
	}

	public ServerRequest(MainView view, String url, ServiceException error) {
		// Builds no reader or parsed map. jsonMode stays false, so isStatusOk returns false
		// because error is set.
		this.view = view;
		this.url = url;
		this.response = error.getMessage();
		this.error = error;
	}

	/**
	 * When set, dispatch leaves the progress indicator alone.
	 */
	public boolean finished;

	/**
	 * Requested URL.
	 */
	public String url;

	/**
	 * Text received from server.
	 */
	public String response;

	/**
	 * Associated location (may be null).
	 */
	public Location location;

	/**
	 * The image of an image answer (may be null).
	 */
	public Image image;
	public int pageIndex = -1;

	public MainView view;

	/**
	 * If a server error occurred, holds its detail.
	 */
	public ServiceException error = null;

	/**
	 * Checks whether the server response was positive.
	 *
	 * @return true if the server response was OK
	 */
	public final boolean isStatusOk() {
		if (jsonMode) {
			// A null map from a failed parse, or a missing status, lands in the catch and counts
			// as not OK.
			try {
				if (!jsonResponse.getString("status").equals("OK")) {
					return false;
				}
				return true;
			} catch (Throwable t) {
				return false;
			}
		} else {
			if (null == this.error)
				return true;
			else
				return false;
		}
	}

	private void initFields(String url, String response, Location location, Image image,
		int pageIndex) {
		this.url = url;
		this.response = response;
		this.location = location;
		this.image = image;
		this.pageIndex = pageIndex;

		if (jsonMode) {
			try {
			jsonResponse = new DataMap(response);
			} catch (Throwable t) {
				jsonResponse = null;
			}
		} 
		if (!jsonMode) {
			// Text-mode readLocation depends on this reader.
			reader = new DelimitedReader(response);
		}
	}

	/**
	 * Completes a request.
	 */
	public final void dispatch() {
		String baseUrl = getBaseUrl();
		
		if (!isStatusOk()) {
			// handle server error
			if (null == this.error)
				this.error = new ServiceException("ERR?" + response + "%");
			handleError(this.error);

		} else if (null != callback) {
			// Coordinates are filled into location before the callback sees the request.
			if (baseUrl.startsWith("K_GEOCODE"))
				readLocation();
			// call back the client-supplied handler
			callback.onResult(this);

		} else {
			// otherwise the default handler displays the results
			String serviceBase = getBaseUrl();
			if (serviceBase.startsWith("K_LOGIN")) {
				view.accountView.handleResponse(this);
			} else if (serviceBase.startsWith("K_REGISTER")) {
				view.accountView.handleResponse(this);
			} else if (serviceBase.startsWith("B_SETMYLOCATION")) {
				view.onMyLocationSet(this);
			} else if (serviceBase.startsWith("B_SETMYADDRESS")) {
				view.onMyLocationSet(this);
			} else if (serviceBase.startsWith("B_SETMYSTATUS")) {
				view.statusUpdatePending = false;
			} else if (serviceBase.startsWith("K_GEOCODE")) {
				boolean flag = true;
				Location loc = readLocation();
					// A pending my-location geocode takes precedence and is cleared here.
					// awaitingAddressGeocode is not cleared in this method.
					if (view.awaitingMyLocationGeocode) {
						view.awaitingMyLocationGeocode = false;
						view.setMyLocation(loc);
						flag = false;
					}
				if (flag) {
					if (view.awaitingAddressGeocode) {
						view.setAddressLocation(loc);
					} else {
						view.geocodeView.onResult(this);
					}
				}
			} else if (serviceBase.startsWith("K_GETMAP")) {
				view.mapView.onMapLoaded(this);
			}
		}

		// Requests marked finished leave the progress message and visibility as they are.
		if (!finished) { 
			ScreenHost.showMessage("Done...");
			ScreenHost.setVisible(false);
		}
	}

	public final void handleError(ServiceException e) {
		// The indicator is hidden and the status flag cleared for every kind of error.
		ScreenHost.setVisible(false);
		view.statusUpdatePending = false;
		if (e.isBadAddress()) {
			// if bad address, show list of recognized locations from server
			view.ambiguousLocations = parseAddresses(e);
			if (0 == view.ambiguousLocations.length) {
				view.showError("NO_ADDRESS");
			} else if (1 == view.ambiguousLocations.length) {
				// if there was exactly one match, set marker at that location
				view.updateLocation(view.ambiguousLocations[0], false);
			} else {
				// show the addresses as options for the user to choose among
				view.ambiguousList = new ChoiceList(
					"Ambiguous Address", List.IMPLICIT, Strings.addressListText);
				for (int i = 0; i < view.ambiguousLocations.length; i++) {
					view.ambiguousList.append(view.ambiguousLocations[i].name, null);
				}
				view.ambiguousList.setSelectCommand(Commands.selectCommand);
				view.ambiguousList.setCommandListener(view);
				Strings.show(Strings.display, view.ambiguousList);
			}
		} else if (e.isMapMemoryError()) {
			if (MainView.availableMemory() > 1.0D)
				view.showAlert("Sorry, there isn't enough memory for the map. Close any other applications you are running, and try again.  ");
			else
				view.showAlert("Not enough memory for maps on this device.");
		} else if (e.isMessageFollows()) {
			String message = e.getMessage();
			// Shows the text after the first colon, e.g. "E:Try later" shows "Try later". With no
			// colon an empty alert is shown.
			int colon = message.indexOf(":");
			String msg = "";
			if (colon > -1) {
				msg = message.substring(colon + 1);
			}
			view.showAlert(msg);
		} else {
			view.showError(e.getDetail());
		}
	}

	/**
	 * Reads an array of addresses from the detail text of a server error.
	 *
	 * @param e the server response containing addresses
	 * @return an array of addresses
	 */
	static Location[] parseAddresses(ServiceException e) {
		// Detail format: one skipped token, a count, then name, latitude and longitude per entry.
		// Java evaluates arguments left to right, so the reads stay in that order. A count of 0
		// gives an empty array.
		DelimitedReader reader = new DelimitedReader(e.getDetail());
		reader.nextString();
		int count = reader.nextInt();
		Location[] result = new Location[count];
		for (int i = 0; i < count; ++i) {
			result[i] = new Location("-1", 1,
				reader.nextString(), reader.nextDouble(), reader.nextDouble());
		}
		return result;
	}

	/**
	 * Reads the location from a server (geocode) response
	 * @return the request's location object, updated in place
	 */
	private Location readLocation() {
		// Updates the request's own location in place. In JSON mode a failed read leaves the
		// coordinates as they were.
		Location loc = location;
		if (jsonMode) {
			try {
				loc.latitude = jsonResponse.getDouble("lat");
				loc.longitude = jsonResponse.getDouble("lon");
			} catch (Throwable t) {}
		} else {
			// Existing coordinates are kept, and the reader is not advanced.
			if (!loc.hasCoordinates()) {
				loc.latitude = reader.nextDouble();
				loc.longitude = reader.nextDouble();
			}
		}

		return loc;
	}
}
