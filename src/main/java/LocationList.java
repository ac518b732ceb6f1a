/**
 * Persistent history of Location records stored as their serialized strings. sameValue decides
 * which entries count as duplicates. add accepts only Address objects that have coordinates and
 * silently drops anything else.
 */
public final class LocationList extends PersistentHistory {

    public boolean sortByName = false;
    /**
     * Only the first three characters, "GPS", are kept as the prefix.
     */
    public String fixPrefix = "GPS fix on:    ".substring(0, 3);

    public LocationList(int limit, String aName, boolean alphaSort) {
	super(limit, aName);
	sortByName = alphaSort;
    }
    
    public final Object parseRecord(String data) { return Location.parse(data); }
    
    public final String formatRecord(Object listItem) {
	String record = "";
	if (listItem instanceof Location) { record = ((Location)listItem).serialize(); }
	return record;
    }

    public final boolean sameValue(Object item1, Object item2) {
	boolean sameValue = false;
	Location location1 = null;
	Location location2 = null;
	if (item1 instanceof Location) { location1 = (Location)item1; }
	if (item2 instanceof Location) { location2 = (Location)item2; }
	// The tests run in order and the first that fits wins: equal non-empty names; equal
	// coordinates that are not both zero; for two Address objects, street, city, province and
	// country equal ignoring case with identical postal codes; or both names beginning with
	// fixPrefix while sortByName is set.
	if (location1 != null && location2 != null) {
	    if (location2.name.length() > 0 &&
		location1.name.length() > 0 &&
		location2.name.equals(location1.name)) {
		sameValue = true;
	    } else if ((location1.latitude == location2.latitude) &&
		       (location1.longitude == location2.longitude) &&
		       (location1.latitude != 0 || location1.longitude != 0)) {
		sameValue = true;
		// A match on an unnamed first location copies the second location's name into it and marks
		// the list dirty.
		if (location1.name.length() == 0) {
		    dirty = true;
		    location1.name = location2.name;
		}
	    } else if (location1 instanceof Address && location2 instanceof Address) {
		Address address1 = (Address)location1;
		Address address2 = (Address)location2;
		if (address1.street.toUpperCase().equals(address2.street.toUpperCase()) &&
		    address1.city2.toUpperCase().equals(address2.city2.toUpperCase()) &&
		    address1.province.toUpperCase().equals(address2.province.toUpperCase()) &&
		    address1.country.toUpperCase().equals(address2.country.toUpperCase()) &&
		    address1.postalCode.equals(address2.postalCode)) {
		    sameValue = true;
		    if (location1.name.length() == 0) {
			dirty = true;
			location1.name = location2.name;
		    }
		}
	    } else if (location1.name.startsWith(fixPrefix) && location2.name.startsWith(fixPrefix) && sortByName) {
		sameValue = true;
	    }
	}

	return sameValue;
    }
    
    public final int countItems(boolean myAddressesOnly) {
	int itemCount = super.size();

	// With the flag set, only Address entries of type "L" or with coordinates are counted; every
	// entry is cast to Location.
	if (myAddressesOnly && itemCount > 0) {
	    itemCount = 0;
	    for (int i = 0; i < super.size(); i++) {
		Location anItem = (Location)get(i);
		if (anItem instanceof Address && 
		    ("L".equals(((Address)anItem).locationType) ||
		     anItem.hasCoordinates())) {
		    itemCount++;
		}
	    }
	}

	return itemCount;
    }

    public final void add(Object o) {
	if (!(o instanceof Address)) {
	    return;
	}

	Address address = (Address)o;
	if (address.hasCoordinates()) {
	    super.add(o);
	}
    }
}
