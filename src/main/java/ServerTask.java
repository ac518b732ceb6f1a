/**
 * This class represents a particular HTTPRequest and how the parsed result
 * should be handled.
 **/

public final class ServerTask implements Runnable
{
	//The request string sent to the server
	public String request;

	//The raw response
	private String response;

	//The parsed request from which data is retrieved and stored.
	private ServerRequest result;

	// The listener handed to the parsed result
	private ResultListener listener;

	//The location the request is about
	private Location target;

	private final RequestQueueThread owner;
	public String tag;

	private int pageIndex;
	//Whether this is an alerts request
	private boolean alerts;
	private boolean json;

	ServerTask(RequestQueueThread owner)
	{
		this.owner = owner;
		
		this.alerts = false;
		this.json = false;
	}

	public final void run()
	{
		// tag is set by the worker thread before run is called. It labels this task's log lines
		// and HTTP client.
		HttpClient t = new HttpClient(this.tag);

		try
		{
			RequestQueueThread.log(this.tag + " ServerTask.run, request: " + 
				ServerTask.describe(this.request));

			// Do the request and get the response
			this.response = t.execute(this.request, this.json);
			
			//Parse the response into an object
			this.result = new ServerRequest(RequestQueueThread.getMainView(this.owner), this.request, this.response, 
				this.target, t.image, this.pageIndex, this.json);
			
			// finished takes the alerts flag on every path. callback is assigned only here, not on
			// the error paths.
			this.result.finished = this.alerts;			
			this.result.callback = this.listener;

		}
		catch (ServiceException e)
		{
			// Each catch assigns result, so the finally block dispatches failures as well as
			// successes.
			this.result = new ServerRequest(RequestQueueThread.getMainView(this.owner), this.request, e);
			this.result.finished = this.alerts;			
		}
		catch (Exception e)
		{
			RequestQueueThread.log("ServerTask.run, Exception: " + e.getMessage());
			this.result = new ServerRequest(RequestQueueThread.getMainView(this.owner), this.request, new ServiceException("ERR?" + e + "%"));
			this.result.finished = this.alerts;
		}
		finally
		{
			this.result.dispatch();
		}
	}

	// Only the command part is logged; the parameters may hold credentials
	static String describe(String request)
	{
		if (request == null)
		{
			return null;
		}
		// Example: "K_LOGIN&u&p&" gives "K_LOGIN". A request without '&' is returned whole.
		int end = request.indexOf('&');
		return end < 0 ? request : request.substring(0, end);
	}

	/**
	 * These static setters return their argument unchanged.
	 */
	public static boolean setJson(ServerTask item, boolean json)
	{
		item.json = json;
		return json;
	}
	
	public static boolean isJson(ServerTask item)
	{
		return item.json;
	}
	
	public static ResultListener setListener(ServerTask item, ResultListener listener)
	{
		item.listener = listener;
		return listener;
	}
	
	public static Location setTarget(ServerTask item, Location target)
	{
		item.target = target;
		return target;
	}

	public static boolean setAlerts(ServerTask item, boolean alerts)
	{
		item.alerts = alerts;
		return alerts;
	}

	public static int setPageIndex(ServerTask item, int pageIndex)
	{
		item.pageIndex = pageIndex;
		return pageIndex;
	}
}
