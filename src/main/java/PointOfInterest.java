/*
 * Fills a place from a details answer, reading twelve values in the order of KEYS from either the
 * JSON map or the delimited reader, then loads review media from the same answer. Reviews have an
 * audio and a video part, which hasReviews, hasMoreReviews and the two load methods map onto.
 */
import javax.microedition.media.PlayerListener;

/**
 * A place as the K_POIDETAILS answer describes it.
 */
public final class PointOfInterest extends Address
{
	// The answer's fields, in the order of the delimited form
	private static final String[] KEYS = { "locationid", "locationname", "loc_lat", "loc_lon",
		"address", "city", "phone", "url", "distance", "direction", "description", "image" };

	public String phone = "";
	public String url = "";
	public String description = "";
	public String imageData = "";
	public MediaPlayback reviews;

	public PointOfInterest(ServerRequest request, MainView view, PlayerListener listener)
	{
		super("", "", "", "");
		reviews = new MediaPlayback(view, listener);
		try
		{
			String[] v = new String[KEYS.length];
			for (int i = 0; i < KEYS.length; i++)
			{
				// The delimited reader has no keys, so the order of KEYS must be the order of the
				// answer's fields.
				v[i] = request.jsonMode ? request.jsonResponse.getString(KEYS[i]) : request.reader.nextString();
			}
			id = v[0];
			name = v[1];
			// A bad number throws and the catch only logs it: fields set before stay, the rest
			// keep their empty defaults and reviews are not loaded.
			latitude = Double.parseDouble(v[2]);
			longitude = Double.parseDouble(v[3]);
			street = v[4];
			city2 = v[5];
			phone = v[6];
			url = v[7];
			distance = v[8];
			// The direction value is stored in distanceUnit, so formatDistance joins distance and
			// direction.
			distanceUnit = v[9];
			description = v[10];
			imageData = v[11];
			if (request.jsonMode)
			{
				reviews.loadTracks(request.jsonResponse);
			}
			else
			{
				reviews.loadDescriptor(request.reader);
			}
		}
		catch (Exception e)
		{
			RequestQueueThread.log("PointOfInterest: " + e);
		}
	}

	public final String formatDistance()
	{
		return distance + " " + distanceUnit;
	}

	public final boolean hasAddress()
	{
		return street.length() > 0 || city2.length() > 0;
	}

	public final boolean hasImage()
	{
		return imageData.length() > 0;
	}

	public final boolean hasReviews()
	{
		return reviews.hasAudio();
	}

	public final boolean hasMoreReviews()
	{
		return reviews.hasVideo();
	}

	public final void loadReviews()
	{
		reviews.startAudio();
	}

	public final void loadMoreReviews()
	{
		reviews.startVideo();
	}
}
