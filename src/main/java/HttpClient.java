/*
 * Sends one form-encoded POST to the configured server and returns its answer. execute writes the
 * request as UTF-8, reads the whole body and branches on the content type: an image body is
 * decoded into the image field and the marker text IMAGEOK is returned, other bodies are decoded
 * as UTF-8 text, and text starting with ERR? is raised as a ServiceException. The connection is
 * closed in every case.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Posts a request string to the server and reads the answer.
 */
public final class HttpClient
{
	// The server, from the "sipfinder.server" system property
	public static String serverUrl = System.getProperty("sipfinder.server");

	/**
	 * Without the system property the server falls back to a local address.
	 */
	static
	{
		if (serverUrl == null)
		{
			serverUrl = "http://localhost:8080/sipfinder";
		}
	}

	// The image of an image answer (maps)
	public Image image;

	private String tag;

	public HttpClient(String tag)
	{
		this.tag = tag;
	}

	public final String execute(String request, boolean json) throws IOException, ServiceException
	{
		HttpConnection c = (HttpConnection) Connector.open(serverUrl);
		try
		{
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.openOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();

			InputStream in = c.openInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Stops when read returns -1 at end of stream, or 0.
			while ((n = in.read(buffer)) > 0)
			{
				data.write(buffer, 0, n);
			}
			in.close();

			byte[] bytes = data.toByteArray();
			String type = c.getType();
			// Logs the tag, content type and body size of each answer.
			RequestQueueThread.log(this.tag + " HttpClient: " + type + ", " + bytes.length + " bytes");

			if (type != null && type.startsWith("image/"))
			{
				this.image = Image.createImage(bytes, 0, bytes.length);
				return "IMAGEOK";
			}

			String text = new String(bytes, "UTF-8");
			if (text.startsWith("ERR?"))
			{
				throw new ServiceException(text);
			}
			return text;
		}
		finally
		{
			c.close();
		}
	}
}
