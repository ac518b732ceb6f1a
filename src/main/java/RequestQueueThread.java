/*
 * A pool of worker threads shares one static FIFO queue of Runnable tasks. The send methods build
 * '&'-separated request strings, wrap each in a ServerTask and enqueue it, and each worker's run
 * loop takes tasks off the front and runs them on its own thread. Idle workers wait on the queue's
 * monitor and are woken by enqueue's notify or requestStop's notifyAll, and enqueue starts extra
 * workers when tasks back up. Static helpers stamp log lines with the time of day and keep an
 * in-memory log buffer to its last 200 lines.
 */
import java.util.Date;
import java.util.Vector;

public final class RequestQueueThread extends Thread
{
	private MainView mainView;

	// Queue variables...
	private static Vector queue = new Vector();
	/**
	 * Shared by every worker, so one requestStop ends all loops at their next check. The
	 * constructor clears it, so building a new worker lets the pool run again.
	 */
	private static boolean stopped = false;
	/**
	 * Number of run loops in progress, changed only while holding threadLock.
	 */
	private static int activeThreads = 0;
	private static Object threadLock = new Object();
	
	/**
	 * Comes from the hash of the construction time; it prefixes this worker's log lines and is
	 * copied into ServerTask.tag before each task runs.
	 */
	public String threadId;
	/**
	 * Filled by addParam; sendCombAlerts sends the index of each entry, or of the first entry
	 * alone when it hands off to sendCombByLatLon.
	 */
	public static ParamList pendingParams;
	
	public RequestQueueThread(MainView mainView)
	{
		super();
		
		this.mainView = mainView;
		
		Date now = new Date();
		threadId = Integer.toString(now.hashCode());
		stopped = false;
	}
	
	public void run()
	{
		// Track overall number of threads running
		synchronized (RequestQueueThread.threadLock)
		{
			// Counted before the loop, so getActiveThreads includes workers that are still waiting
			// for work.
			RequestQueueThread.activeThreads++;
		}

		int size;
		
		while (true)
		{		
			if (stopped)
			{
				break;
			}
			
			size = 0;
			
			synchronized (RequestQueueThread.queue)
			{
				size = RequestQueueThread.queue.size();
			}
				
			// If nothing is in the queue, wait until a notify() or notifyAll().
			while (0 == size)
			{
				// This inner loop body runs at most once because of the break below. Before
				// waiting, the size and the stop flag are checked again under the lock, so a task
				// queued or a stop requested after the unlocked size read does not leave the
				// worker waiting with nothing to wake it.
				try
				{
					// Go when notify() is called from addToQueue.
					RequestQueueThread.log(this.threadId + 
						" BTM.run: about to wait.");
					
					synchronized (RequestQueueThread.queue)
					{
						if (RequestQueueThread.queue.size() == 0 && !stopped)
							RequestQueueThread.queue.wait();					
					}
					
					RequestQueueThread.log(this.threadId + 
						" BTM.run: finished waiting.");
				}
				catch (InterruptedException ie)
				{
					// Ignore -- should only happen when finishing
				}
				catch (IllegalMonitorStateException imse)
				{
					RequestQueueThread.log(this.threadId + 
						" BTM.run: IMSE?!");				
					//Ignore stuff like this
				}
			
				// One wait is enough: the outer loop checks stopped again and then polls the
				// queue, which may be empty again if another worker took the task first.
				break;
			}
		
			if (stopped)
			{
				break;
			}
			
			try
			{				
				Runnable action = null;
				
				// Checking and removing under one lock means each task goes to exactly one worker,
				// even when notifyAll wakes several.
				synchronized (RequestQueueThread.queue)
				{													
					//Take the first message off the queue
					if (RequestQueueThread.queue.size() > 0)
					{
						action = (Runnable)RequestQueueThread.queue.firstElement();
						RequestQueueThread.queue.removeElementAt(0);
					}
				}									

				// Null when the queue was emptied by another worker between the wake-up and this
				// point; the loop then goes back to waiting.
				if (action != null)
				{
					// The tag lets ServerTask and HttpClient label their logs with the worker that
					// runs them.
					if (action instanceof ServerTask)
						((ServerTask)action).tag = this.threadId;

					//Now do the action
					action.run();
					action = null;
				}
			} 
			catch (Throwable t)
			{
				// We don't want to fail here; log and keep going.
				
				RequestQueueThread.log(this.threadId + 
					" BTM: " + t);
				// Catching Throwable keeps the worker alive after a failing task, so the next
				// queued task still runs.
				t.printStackTrace();
			}
		}
		
		RequestQueueThread.log(this.threadId + 
			" BTM.run: exiting.");

		// Reached only after a stop request breaks the loop.
		synchronized (RequestQueueThread.threadLock)
		{
			RequestQueueThread.activeThreads--;
		}
	}
	
	/**
	 * Appends the task to the tail, wakes one waiting worker, and then may start another worker if
	 * tasks are piling up.
	 */
	private void enqueue(Runnable action)
	{
		String request = "";

		synchronized (RequestQueueThread.queue)
		{					
			// Add the request to the queue (where it waits for an available thread)
			// Fifo ("First In, First Out") - so off the top
			RequestQueueThread.queue.addElement(action);

			// Only the part of the request before the first '&' is logged, as ServerTask.describe
			// cuts the parameters off.
			if (action instanceof ServerTask)
				request = ServerTask.describe(((ServerTask)action).request);
				
			RequestQueueThread.log(this.threadId + 
				" BTM.addToQueue: Added element: (" + request + ")");

			// Notifies an available thread from the pool to wake up and do work
			RequestQueueThread.queue.notify();
		}
		
		RequestQueueThread.log(this.threadId + 
			" BTM.addToQueue: Notified.");

		// Start another worker thread when requests pile up
		synchronized (RequestQueueThread.queue)
		{		
			// A new worker starts when more than two tasks wait, or more than one while
			// mainView.statusText is non-empty; for example, queueing a third task that nobody has
			// taken yet starts one. Each call that finds the queue over the threshold starts
			// another worker.
			if ((RequestQueueThread.queue.size() > 1 && this.mainView.statusText.length() > 0) ||
				(RequestQueueThread.queue.size() > 2))
			{
				RequestQueueThread tmpThread = new RequestQueueThread(this.mainView);
				tmpThread.start();
				
				RequestQueueThread.log(this.threadId + 
					" BTM.addToQueue: Started new thread.");
			}
		}
	}

	/**
	 * Any exception from sleep, interruption included, is swallowed, so an interrupted caller
	 * returns early without notice.
	 */
	public static void pause(int duration) 
	{
		try 
		{			
			Thread.sleep(duration);
		}
		catch (Exception e) 
		{
			// ignore
		}
	}

	/**
	 * The flag is set first, and notifyAll then wakes every waiting worker so each one sees it and
	 * leaves its loop.
	 */
	public static void requestStop()
	{
		stopped = true;
		
		synchronized (RequestQueueThread.queue)
		{
			RequestQueueThread.queue.notifyAll();
		}
	}
	
	/**
	 * Builds "K_LOGIN" with an optional "-JSON" suffix, then "&user&password&" with both values
	 * URL-encoded and a trailing separator. If either value is null, only the command is sent.
	 */
	public final void sendLogin(String userName, String password, boolean json)
	{
		ServerTask action = new ServerTask(this);
		
		ServerTask.setJson(action, json);		
		
		StringBuffer request = new StringBuffer();
		
		// Submit the request
		request.append("K_LOGIN");
		if (ServerTask.isJson(action)) 
		{
			request.append("-JSON");
		}
		
		if ((userName != null) && (password != null))
		{
			request.append("&");
			request.append(UrlEncoder.encode(userName));
			request.append("&");
			request.append(UrlEncoder.encode(password));
			request.append("&");
		}
				
		action.request = request.toString();
		this.enqueue(action);
	}
	
	public final void sendRegister(String userName, String password, boolean json)
	{
		ServerTask action = new ServerTask(this);
		
		ServerTask.setJson(action, json);
		
		StringBuffer request = new StringBuffer();
		
		// Submit the request
		request.append("K_REGISTER");
		if (ServerTask.isJson(action)) 
		{
			request.append("-JSON");
		}
		
		// Registration sends user, password, a fixed ten-character key field, the version text
		// "13.0" and MainView's device key, in that order.
		if ((userName != null) && (password != null))
		{
			String deviceKey = "0000000000";
			
			request.append("&");
			request.append(UrlEncoder.encode(userName));
			request.append("&");
			request.append(UrlEncoder.encode(password));
			request.append("&");
			request.append(deviceKey);
			request.append("&");
			request.append("13.0");
			request.append("&");
			request.append(MainView.getDeviceKey());
		}
				
		ScreenHost.setVisible(false);					
		
		action.request = request.toString();
		this.enqueue(action);
	}
		
	/**
	 * Request layout: K_COMBBYLATLON[-JSON]&mode&lat&lon&100&0. A location without coordinates
	 * throws IllegalArgumentException before anything is queued.
	 */
	public final void sendCombByLatLon(ResultListener listener, Location targetLocation, int searchMode, boolean json)
	{
		ServerTask action = new ServerTask(this);

		ServerTask.setListener(action, listener);
		ServerTask.setJson(action, json);

		int commPrecision = 100;

		int maxItem = 0;

		StringBuffer request = new StringBuffer();

		// Submit the request
		if (targetLocation.hasCoordinates())
		{
			request.append("K_COMBBYLATLON");
			
			if (ServerTask.isJson(action)) 
			{
				request.append("-JSON");
			}
			request.append("&");
			request.append(searchMode);
			
			request.append("&");
			request.append(targetLocation.latitude);
			request.append("&");
			request.append(targetLocation.longitude);
			request.append("&");
			request.append(commPrecision);
			request.append("&");
			request.append(maxItem);
		}
		else
		{
			throw new IllegalArgumentException("Can't comb on a location that is not an address or has no geocode.");
		}

		action.request = request.toString();
		// The target travels with the task so ServerTask can hand it to ServerRequest when parsing
		// the response.
		ServerTask.setTarget(action, targetLocation);
		this.enqueue(action);
	}
	
	public final void sendCombAlerts(ResultListener listener, Location targetLocation, boolean json)
	{
		// There are three outcomes. On screen 1 with pending params, a plain comb is sent to
		// placesPage, and the first param's index becomes the search mode while the listener
		// argument is not used. With params on any other screen, an alerts request lists every
		// index. With no params, nothing is queued.
		if (this.mainView.getCurrentScreen() == 1 && RequestQueueThread.pendingParams.size() > 0)
		{
			this.sendCombByLatLon(this.mainView.radarScreen.placesPage, targetLocation, ((IndexedText) RequestQueueThread.pendingParams.get(0)).index, json);
		}
		else
		{
			if (RequestQueueThread.pendingParams.size() > 0)
			{
				ServerTask action = new ServerTask(this);
		
				ServerTask.setListener(action, listener);
				ServerTask.setJson(action, json);
		
				StringBuffer request = new StringBuffer();

				// Submit the request
				if (targetLocation.hasCoordinates())
				{
					request.append("K_COMBALERTSBYLATLON");	
					
					if (ServerTask.isJson(action)) 
					{
						request.append("-JSON");
					}
					
					request.append("&");
					request.append(2);
					request.append("&");
					request.append(targetLocation.latitude);
					request.append("&");
					request.append(targetLocation.longitude);

					// The location name is only sent for version 5.0 or greater
					float serverVersion = Float.parseFloat("13.0");
				
					if (serverVersion >= 5.0f)
					{
						request.append("&");
						request.append(UrlEncoder.encode(targetLocation.name));
					}
					
					request.append("&");
					request.append(MainView.sessionInfo.getSessionKey());
					
					request.append("&");
					// The count comes before the indexes; for params with indexes 4 and 7 the tail
					// reads "&sessionKey&2&4&7".
					request.append(RequestQueueThread.pendingParams.size());

					for (int i = 0; i < RequestQueueThread.pendingParams.size(); i++)
					{
						request.append("&");
						request.append(((IndexedText)RequestQueueThread.pendingParams.get(i)).index);
					}
				}
				else
				{
					throw new IllegalArgumentException("Can't comb on a location that is not an address or has no geocode.");
				}
		
				action.request = request.toString();
				ServerTask.setTarget(action, targetLocation);
				// ServerTask copies this flag into the parsed result's finished field, on success
				// and on error alike.
				ServerTask.setAlerts(action, true);
				this.enqueue(action);
			}
			else
			{
				ScreenHost.setVisible(false);
			}
		}
	}
	
	/**
	 * Same layout as the plain comb plus a criterion id after the data mode, and a precision of 25
	 * where the other location requests use 100.
	 */
	public final void sendPostComb(ResultListener listener, Location location, int dataMode, int critId, int pageIndex, boolean json)
	{				
		ServerTask action = new ServerTask(this);

		ServerTask.setListener(action, listener);
		ServerTask.setJson(action, json);
		
		int commPrecision = 25;
		int maxItem = 0;	

		StringBuffer request = new StringBuffer();

		// Submit the request
		if (location.hasCoordinates())
		{
			request.append("K_POSTCOMBBYLATLON");
			
			if (ServerTask.isJson(action)) 
			{
				request.append("-JSON");
			}

			request.append("&");
			request.append(dataMode);
			request.append("&");
			request.append(critId);
			request.append("&");
			request.append(location.latitude);
			request.append("&");
			request.append(location.longitude);
			request.append("&");
			request.append(commPrecision);
			request.append("&");
			request.append(maxItem);
		}
		else
		{
			throw new IllegalArgumentException("Can't comb on a location that has no geocode.");
		}

		action.request = request.toString();
		// The page index is not part of the request text; it goes to ServerTask and from there
		// into ServerRequest.
		ServerTask.setPageIndex(action, pageIndex);
		ServerTask.setTarget(action, location);
		this.enqueue(action);
	}
	
	/**
	 * Request layout: K_FINDBYLATLON[-JSON]&keyword&20&lat&lon&100&0&drnk&deviceKey, with the
	 * keyword URL-encoded and the radius fixed at 20.
	 */
	public final void sendFindByLatLon(ResultListener listener, Location location, String keyword, int pageIndex, boolean json)
	{
		ServerTask action = new ServerTask(this);

		ServerTask.setJson(action, json);
		ServerTask.setListener(action, listener);
		
		StringBuffer request = new StringBuffer();

		int radius = 20;
		int commPrecision = 100;
		int maxItem = 0;
		
		// Submit the request
		if (location.hasCoordinates())
		{
			request.append("K_FINDBYLATLON");
			
			if (ServerTask.isJson(action)) 
			{
				request.append("-JSON");
			}

			request.append("&");
			request.append(UrlEncoder.encode(keyword));
			request.append("&");
			request.append(radius);
			request.append("&");
			request.append(location.latitude);
			request.append("&");
			request.append(location.longitude);
			request.append("&");
			request.append(commPrecision);
			request.append("&");
			request.append(maxItem);
			request.append("&");
			request.append("drnk");
			request.append("&");
			request.append(MainView.getDeviceKey());
		}
		else
		{
			throw new IllegalArgumentException("Can't comb on a location that has no geocode.");
		}

		action.request = request.toString();
		ServerTask.setPageIndex(action, pageIndex);
		ServerTask.setTarget(action, location);
		this.enqueue(action);
	}

	/**
	 * Same as sendGeocode with no listener, so the parsed result gets a null callback.
	 */
	public final void geocodeLocation(Location location, boolean json)
	{
		this.sendGeocode(null, location, json);
	}
	
	/** Requests the geocode for an address location. */
	public final void sendGeocode(ResultListener listener, Location location, boolean json)
	{
		ServerTask action = new ServerTask(this);

		ServerTask.setJson(action, json);
		ServerTask.setListener(action, listener);
		
		StringBuffer request = new StringBuffer();
		
		// Submit the request
		ScreenHost.showMessage("Geocoding location...");
		ScreenHost.setVisible(true);
		
		// Only location types 5 and 2 are cast to Address; any other type throws.
		if (location.type == 5 || location.type == 2)
		{
			Address address = (Address)location;
			
			request.append("K_GEOCODE");
			
			if (ServerTask.isJson(action)) 
			{
				request.append("-JSON");
			}

			request.append("&");
			request.append(UrlEncoder.encode(address.street));
			request.append("&");
			request.append(UrlEncoder.encode(address.city2));
			request.append("&");
			request.append(UrlEncoder.encode(address.province));
			request.append("&");
			request.append(UrlEncoder.encode(address.postalCode));
			request.append("&");
			request.append(UrlEncoder.encode(address.country));
		}
		else
		{
			throw new IllegalArgumentException("Can't get geocode for a location that is not an address.");
		}
		// lastLocation is updated when the request is queued, not when the geocode answer arrives.
		this.mainView.lastLocation = location;
		action.request = request.toString();
		ServerTask.setTarget(action, location);
		this.enqueue(action);		
	}
	
	public final void sendDirections(ResultListener listener, Location startPoint, Location endPoint, boolean json)
	{		
		ServerTask action = new ServerTask(this);
		
		ServerTask.setJson(action, json);
		ServerTask.setListener(action, listener);
		
		StringBuffer request = new StringBuffer();
		
		// Submit the request
		ScreenHost.showMessage("Getting directions...");
		ScreenHost.setVisible(true);

		// Both ends need coordinates. Each end is written by appendLocation, and no target is set,
		// so the parsed result gets none.
		if (endPoint.hasCoordinates() && startPoint.hasCoordinates())
		{
			request.append("ROUTEINFO");
			
			if (ServerTask.isJson(action)) 
			{
				request.append("-JSON");
			}
			request.append("&");
			RequestQueueThread.appendLocation(request, startPoint, "Starting Location");
			request.append("&");
			RequestQueueThread.appendLocation(request, endPoint, "Destination");
			request.append("&");
			request.append("auto");
		}
		else
		{
			throw new IllegalArgumentException("doDirections requires geocoded locations.");
		}
		
		action.request = request.toString();		
		this.enqueue(action);
	}	
	
	/**
	 * Writes lat&lon&name&O&id, then the encoded address id and name fields, which are always
	 * empty here. An empty location name is replaced by defaultname; for example, an empty name
	 * with id "null" for the destination sends "Destination" as the name and "0" as the id.
	 */
	private static void appendLocation(StringBuffer request, Location location, String defaultname)
	{		
		request.append(location.latitude);
		request.append("&");
		request.append(location.longitude);
		request.append("&");

		String name = defaultname;

		if ("".equals(location.name) == false)
		{
			name = location.name;
		}

		request.append(UrlEncoder.encode(name));

		String origin = "O";
		
		String id = "0";
		
		// The id may be missing or the text "null"
		if (location.id != null && location.id.equals("null") == false)
		{
			id = location.id;
		}
		
		String addrId = "";
		String addrName = "";
		
		request.append("&");
		request.append(origin);
		request.append("&");
		request.append(id);
		request.append("&");
		request.append(UrlEncoder.encode(addrId));
		request.append("&");
		request.append(UrlEncoder.encode(addrName));
	}
	
	/**
	 * The request already ends with '&' after the merchant id. Because the version constant is
	 * "13.0", the search mode, "drnk" and the device key follow it.
	 */
	public final void sendPoiDetails(ResultListener listener, String poiId, int merchantId, String addrId, String addrName, int pageIndex, boolean json)
	{		
		ServerTask action = new ServerTask(this);
		
		ServerTask.setListener(action, listener);
		ServerTask.setJson(action, json);
		
		StringBuffer request = new StringBuffer();
		
		// Submit the request
		request.append("K_POIDETAILS");	
		
		if (ServerTask.isJson(action)) 
		{
			request.append("-JSON");
		}

		request.append("&");
		request.append(poiId);
		request.append("&");
		request.append(merchantId);
		request.append("&");
		
		String searchMode = "SIMPLEML";
		

		float serverVersion = Float.parseFloat("13.0");

		if (serverVersion >= 5.0f)
		{
			request.append(searchMode);
			request.append("&");
			request.append("drnk");
			request.append("&");
			request.append(MainView.getDeviceKey());
		}

		if (serverVersion <= 5.0f)
		{
			request.append("&");
			request.append(UrlEncoder.encode(addrId));
			request.append("&");
			request.append(UrlEncoder.encode(addrName));
		}
				
		action.request = request.toString();

		ServerTask.setPageIndex(action, pageIndex);
		this.enqueue(action);		
	}
	
	public final void sendGetMap(Location loc, int width, int height, double zoom) throws ServiceException
	{
		// The larger side shrinks one pixel at a time until the area is at most 1,000,000 pixels.
		// For example, 1200x1000 loses width until it reaches 1000x1000, where the product is no
		// longer above the limit.
		int totalPixels = width * height;
		
		while (totalPixels > 1000000 && width > 0 && height > 0)
		{
			if (width > height)
			{
				width--;
			}
			else
			{
				height--;
			}
			
			totalPixels = width * height;
		}
		
		ServerTask action = new ServerTask(this);
		ScreenHost.showMessage("Getting map...");
		ScreenHost.setVisible(true);
		
		// The size must stay positive, the zoom must be positive, and the coordinates must lie
		// within ±90 latitude and ±180 longitude; otherwise a ServiceException is thrown after the
		// progress message has been shown.
		if (width > 0 && height > 0 && !(zoom <= 0) && 
			!(loc.latitude < -90) && !(loc.latitude > 90) && 
			!(loc.longitude < -180) && !(loc.longitude > 180))
		{
			StringBuffer request = new StringBuffer(32);
			
			request.append("K_GETMAP");
			request.append("&");
			// The coordinates are narrowed to float before being turned to text, which drops
			// digits compared with the double fields.
			request.append(UrlEncoder.encode(""+(float)loc.latitude));
			request.append("&");
			request.append(UrlEncoder.encode(""+(float)loc.longitude));
			request.append("&");
			request.append(width);
			request.append("&");
			request.append(height);
			request.append("&");
			// The zoom is truncated, so 2.9 is sent as 2.
			request.append((int)zoom);
			
			request.append("&");
			String type;
			int mark;
			String mapFlag = "", imgFlag = "";
			int catnum = 0;
			
			// The marker kind is chosen in order. Type 1 gives "O" and an Address gives "B", both
			// with mark 0. Any other location gives "P" with its mapCode as the mark when mapCode
			// is below -200, or else "N" with its id parsed as an int, and 0 when the id does not
			// parse.
			if (loc.type == 1)
			{
				type = "O";
				mark = 0;
			}
			else if (loc instanceof Address)
			{
				type = "B";
				mark = 0;
			}
			else
			{
				if (loc.mapCode < -200)
				{
					type = "P";
					mark = loc.mapCode;
				}
				else
				{
					type = "N";
					mark = 0;
					try
					{
						mark = Integer.parseInt(loc.id);
					}
					catch (Throwable e)
					{ }
				}
			}
			
			request.append(type);
			request.append("&");
			request.append(mark);
			request.append("&");
			request.append(UrlEncoder.encode(loc.name));
			request.append("&");
			request.append(UrlEncoder.encode(imgFlag));
			request.append("&");
			request.append(UrlEncoder.encode(mapFlag));
			
			action.request = request.toString();
			this.enqueue(action);
		}
		else
		{
			throw new ServiceException("ERR?BAD_MAP_PARAMS%");
		}
	}
	
	public static void log(String line)
	{
		// Print to the console
		System.out.println(RequestQueueThread.formatLogLine(line));
	}
	
	/**
	 * Writes only when logId shares a bit with the maintenance flags; logId 4 with flags 6 gives 4
	 * & 6 = 4, so the line is kept.
	 */
	public static void logIf(int logId, String line)
	{
		// Print to the log buffer
		if ((logId & MainView.maintenanceFlagsSetting.getValue()) != 0)
		{
			RequestQueueThread.appendLog(line);
		}
	}
	
	/**
	 * After appending, the buffer is scanned from the end counting newlines. When the count passes
	 * 200, everything up to and including that newline is deleted, leaving the newest 200 lines.
	 * For example, with 201 lines the first line is removed.
	 */
	public static void appendLog(String line)
	{
		// Print to the log buffer
		int maxLines = 200;
		MainView.logBuffer.append(RequestQueueThread.formatLogLine(line) + "\n");

		int trimCount = 0;
		for (int i = (MainView.logBuffer.length() - 1); i >= 0; i--)
		{
			if (MainView.logBuffer.charAt(i) == '\n')
			{
				trimCount++;
				
				if (trimCount > maxLines)
				{
					MainView.logBuffer.delete(0, i + 1);
					break;
				}
			}	
		}
	}
	
	private static String formatLogLine(String line)
	{
		Date timer = new Date();
		
		/*
		 * Clean up the message first.
		 */
		while (line.endsWith("\n") == true)
		{
			line = line.substring(0, line.length() - 1);
		}
		
		/*
		 * Get the time of day with milliseconds.
		 */
		String time = timer.toString().substring(11, 19);
		String millis = Long.toString(timer.getTime());
		millis = millis.substring(millis.length() - 3, millis.length());
		
		String header = time + "." + millis + " ";			
		
		return header + line;
	}
	
	/**
	 * Request layout: B_SETMYLOCATION[-JSON]&lat&lon&name, with the name URL-encoded.
	 */
	public final void sendSetMyLocation(ResultListener listener, Location location, boolean json)
	{
		ServerTask action = new ServerTask(this);

		ServerTask.setJson(action, json);
		ServerTask.setListener(action, listener);

		StringBuffer request = new StringBuffer();

		// Submit the request
		request.append("B_SETMYLOCATION");
		
		if (ServerTask.isJson(action)) 
		{
			request.append("-JSON");
		}

		request.append("&");
		request.append(location.latitude);
		request.append("&");
		request.append(location.longitude);
		request.append("&");
		request.append(UrlEncoder.encode(location.name));
		
		action.request = request.toString();
		ServerTask.setTarget(action, location);
		ServerTask.setListener(action, listener);
		this.enqueue(action);
	}
	
	/**
	 * Sends six encoded address fields ending with the name, and records the address as
	 * mainView.lastLocation when the request is queued.
	 */
	public final void sendSetMyAddress(Address geocodedAddress, boolean json)
	{		
		ServerTask action = new ServerTask(this);

		ServerTask.setJson(action, json);

		StringBuffer request = new StringBuffer();
		
		// Submit the request
		request.append("B_SETMYADDRESS");
		
		if (ServerTask.isJson(action)) 
		{
			request.append("-JSON");
		}

		request.append("&");
		request.append(UrlEncoder.encode(geocodedAddress.street));
		request.append("&");
		request.append(UrlEncoder.encode(geocodedAddress.city2));
		request.append("&");
		request.append(UrlEncoder.encode(geocodedAddress.province));
		request.append("&");
		request.append(UrlEncoder.encode(geocodedAddress.postalCode));
		request.append("&");
		request.append(UrlEncoder.encode(geocodedAddress.country));
		request.append("&");
		request.append(UrlEncoder.encode(geocodedAddress.name));

		this.mainView.lastLocation = geocodedAddress;
		
		action.request = request.toString();
		ServerTask.setTarget(action, geocodedAddress);
		this.enqueue(action);		
	}
	
	public final void sendSetMyStatus(String address, boolean json)
	{		
		ServerTask action = new ServerTask(this);

		ServerTask.setJson(action, json);

		StringBuffer request = new StringBuffer();
		
		// Submit the request
		request.append("B_SETMYSTATUS");
		
		if (ServerTask.isJson(action)) 
		{
			request.append("-JSON");
		}

		request.append("&");
		request.append(UrlEncoder.encode(address));
		
		action.request = request.toString();
		this.enqueue(action);		
	}

	public final void sendGetMyStatus(boolean json)
	{		
		ServerTask action = new ServerTask(this);

		ServerTask.setJson(action, json);

		// The only request here with no parameters, so it is built as a plain string.
		action.request = "B_GETMYSTATUS";
		
		if (ServerTask.isJson(action)) 
		{
			action.request = action.request + "-JSON";
		}

		this.enqueue(action);		
	}
	
	/**
	 * Each dirty setting adds a URL-encoded "&name&value" pair and is committed as it is appended.
	 * A changed UseMetric setting also refreshes the places page and the alerts settings tab. With
	 * no dirty settings nothing is queued.
	 */
	public final void sendUpdateInfo()
	{		
		ServerTask action = new ServerTask(this);

		StringBuffer request = new StringBuffer();
		
		// Submit the request
		request.append("B_UPDATEINFO");

		boolean anyDirty = false;
		for (int i = 0; i < SettingItem.store.count; i++)
		{
			SettingItem item = (SettingItem)SettingItem.store.get(i);
			
			if (item.dirty)
			{
				if (item.name.equals("UseMetric"))
				{
					this.mainView.radarScreen.placesPage.refresh();				
					this.mainView.alertsScreen.settingsTab.refresh();
				}

				request.append("&");
				request.append(UrlEncoder.encode(item.name));
				request.append("&");
				request.append(UrlEncoder.encode(item.getValue()));
				
				item.commit();
				anyDirty = true;
			}
		}
		
		// If nothing changed, don't call the API.
		if (anyDirty)
		{
			action.request = request.toString();
			this.enqueue(action);
		}
		else
		{
			// Nothing is sent, so turn the progress indicator off.
			ScreenHost.setVisible(false);
		}
	}	

	/*
	 * Field access helpers.
	 */
	public static int getActiveThreads() 
	{
		return RequestQueueThread.activeThreads;
	}

	public static String getSavedPassword() 
	{
		return MainView.savedPasswordSetting.value;
	}

	public static void setSavedPassword(String password) 
	{
		MainView.savedPasswordSetting.setValue(password);
	}

	public static boolean isTestMode() 
	{
		boolean result = false;
		String userId = RequestQueueThread.getSavedUserId();
		
		if (userId.equals("mrpibbsredvines") || userId.equals(""))
		{
			result = true;
		}
		
		return result;
	}

	public static String getSavedUserId() 
	{
		return MainView.savedUserIdSetting.value;
	}

	public static void setSavedUserId(String userId) 
	{
		MainView.savedUserIdSetting.setValue(userId);
	}

	/**
	 * Takes the text before the first '.' of the version constant, so "13.0" gives 13; without a
	 * dot the whole string is parsed, and a value that fails to parse gives 0.
	 */
	public static int getVersionMajor()
	{
		int result = 0;
		int decimalPlace = "13.0".indexOf(".");
		String versionMajorString;
		 
		if (decimalPlace < 0)
		{
			versionMajorString = "13.0";
		}
		else
		{
			versionMajorString = "13.0".substring(0, decimalPlace);
		}
		
		try
		{
			result = Integer.parseInt(versionMajorString);
		}
		catch (Throwable e)
		{
			// Ignore...
		}
		
		return result;
	}
	
	/**
	 * Appends to the shared list; later sendCombAlerts calls send these entries' indexes in the
	 * order they were added.
	 */
	public static void addParam(int index, String value)
	{
		IndexedText entry = new IndexedText(index, value);
		RequestQueueThread.pendingParams.add(entry);
	}
	
	/**
	 * Lets ServerTask reach the private mainView when it builds its ServerRequest.
	 */
	public static MainView getMainView(RequestQueueThread queueThread) 
	{
		return queueThread.mainView;
	}
}
