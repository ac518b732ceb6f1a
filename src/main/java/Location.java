/**
 * A place on the map, and the stored lists of locations.
 */
public class Location
{
	public String id;
	public String name = "";
	public String displayName;
	public String distance = "";
	public String distanceUnit = "";
	public String locationType;
	public String address;
	public String city;
	public String status;
	// 5 = address, 1 = point or place, 0 = no location
	public int type;
	public int partnerId;
	// below -200 for a partner
	public int mapCode;
	public boolean isAd;
	public double latitude;
	public double longitude;

	// slot 0: previous locations set; slot 1: places viewed
	public static LocationList[] lists = {
		new LocationList(10, "prevLocations", false),
		new LocationList(10, "placesViewed", false) };

	public Location()
	{
	}

	public Location(int type, String name, double latitude, double longitude)
	{
		this.type = type;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Location(String id, int type, String name, double latitude, double longitude)
	{
		this(type, name, latitude, longitude);
		this.id = id;
	}

	public final boolean hasCoordinates()
	{
		// A point at exactly 0,0 counts as having no coordinates.
		return latitude != 0.0 || longitude != 0.0;
	}

	public final boolean isValid()
	{
		// Needs coordinates as well as the ranges, so 0,0 is never valid. The bounds are
		// inclusive, so 90 and -180 pass.
		return hasCoordinates() && latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
	}

	// e.g. "Cafe (0.11 mi N)"
	public final String getDisplayName()
	{
		return name + " (" + distance + " " + distanceUnit + ")";
	}

	// type&lat&lon&name; Address appends its fields
	public String serialize()
	{
		// The name is encoded so that an '&' in it can't add a field. parse reads it back from the
		// fourth field.
		return type + "&" + latitude + "&" + longitude + "&" + UrlEncoder.encode(name);
	}

	// Geo details: name, coordinates and address; the first item gets the focus
	public final Item showDetails(ActionMenu menu, NestedScreen screen)
	{
		menu.owner = screen;
		TextItem first = new TextItem(null, name, Strings.titleStyle);
		first.addCommand(Commands.backCommand);
		menu.add(first, false);
		menu.add(new TextItem(null, "Latitude: " + latitude + "\nLongitude: " + longitude, Strings.bodyStyle), false);
		// Subclasses of Address, such as PointOfInterest, also get the multi-line address.
		if (this instanceof Address)
		{
			menu.add(new TextItem(null, ((Address) this).formatMultiline(), Strings.bodyStyle), false);
		}
		return first;
	}

	public static Object parse(String record)
	{
		String[] fields = TextWrap.split(record, '&');
		int type = Integer.parseInt(fields[0]);
		// Type 5 records carry address fields after the name, so the whole array goes to
		// Address.parse. Any other record needs at least four fields, and a bad number throws
		// NumberFormatException.
		if (type == 5)
		{
			return Address.parse(fields);
		}
		return new Location(type, UrlCodec.decode(fields[3]),
			Double.parseDouble(fields[1]), Double.parseDouble(fields[2]));
	}

	public static int countByType(int slot)
	{
		return lists[slot].size();
	}

	public static int countLocations(boolean mine)
	{
		// Counts only in the places-viewed list (slot 1).
		return lists[1].countItems(mine);
	}

	public static Location getLocation(int i, int slot)
	{
		return (Location) lists[slot].get(i);
	}

	public static void removeLocation(int i, int slot)
	{
		lists[slot].remove(i);
	}

	public static Location lastViewed(int i)
	{
		return getLocation(i, 1);
	}

	// The last location set
	public static Location getFirstLocation()
	{
		return getLocation(0, 0);
	}

	public static void addPoi(PointOfInterest place)
	{
		lists[1].add(place);
	}

	// Both lists; entries may have been renamed in place, so always written
	public static void save()
	{
		for (int i = 0; i < lists.length; i++)
		{
			lists[i].dirty = true;
			lists[i].save();
		}
	}
}
