/*
 * Checks the storage rules through round trips. Address and Location values are serialized to text
 * and parsed back, and the Address constructors are checked for how they normalise country, postal
 * code and name. LocationList and ParamList are filled, saved and then reopened under the same
 * record store name, so a second list reads back what the first one stored. PersistentStore and
 * Serializer are driven with good and malformed input. Emu.start runs once before any test, and
 * the record store names are fixed, one or more per test.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of addresses, the stored lists and the serialized values. */
public class StoreRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the class, ahead of every test, because the tests below open record
		// stores, lists and serializers.
		Emu.start();
	}

	/**
	 * Builds a full Address through the seven-part constructor, deriving the longitude from lat: 0
	 * when lat is 0, so the address has no coordinates at all, and otherwise a fixed -87.25, e.g.
	 * lat 41.5 gives (41.5, -87.25).
	 */
	private static Address address(String name, double lat, String street, String city, String province,
			String postalCode, String country) {
		return new Address(name, lat, lat == 0 ? 0 : -87.25, street, city, province, postalCode, country);
	}

	@Test
	public void addressSurvivesSerializeAndParse() {
		Address a = address("Home & Co", 41.5, "1 Main St", "Springfield", "IL", "62704-1234", "US");
		a.locationType = "P";
		Address b = (Address) Location.parse(a.serialize());
		// The expected text shows that parsing keeps the '&' inside the name, both coordinates and
		// every part, with the city read through city2, and cuts the ZIP+4 code 62704-1234 to its
		// first five digits.
		assertEquals("Home & Co|41.5|-87.25|1 Main St|Springfield|IL|US|62704|P", b.name + "|" + b.latitude + "|"
			+ b.longitude + "|" + b.street + "|" + b.city2 + "|" + b.province + "|" + b.country + "|"
			+ b.postalCode + "|" + b.locationType);
		// With no location type set, the parsed copy gets type "L".
		a.locationType = null;
		assertEquals("L", ((Address) Location.parse(a.serialize())).locationType);

		// A raw record of eight '&' fields ending in 60601 parses, with country US and type L
		// filled in. Seven fields, or eight that end in "US", give null.
		Address noCountry = (Address) Location.parse("5&1.0&2.0&N&S&C&IL&60601");
		assertEquals("US 60601 L", noCountry.country + " " + noCountry.postalCode + " " + noCountry.locationType);
		assertNull(Location.parse("5&1&2&N&S&C&IL"));
		assertNull(Location.parse("5&1&2&N&S&C&IL&US"));
		// A record with four fields led by 1 gives a plain Location, not an Address, and its name
		// is URL-decoded: '+' becomes a space and %26 becomes '&'.
		Location place = (Location) Location.parse("1&41.5&-87.25&Cafe+%26+Bar");
		assertFalse(place instanceof Address);
		assertEquals("Cafe & Bar", place.name);
		assertEquals(-87.25, place.longitude, 0);
	}

	@Test
	public void canadianAndUkPostalRules() {
		String[][] cases = { // street, city, province, postal code -> country, postal code kept
			{"", "", "", "M5V 3L9", "CA", "M5V 3L9"},
			{"", "", "", "M5V3L9", "CA", "M5V3L9"},
			{"", "Toronto", "on", "", "CA", ""},
			{"", "", "ON", "60601", "US", "60601"},
			{"", "Chicago", "IL", "60601-1234", "US", "60601"}};
		// Each row goes through the four-part constructor, and the postal code given serves as the
		// failure message. A Canadian-format code, or the province "on" in any case, gives CA.
		// ZIP+4 is cut to five digits. The province ON with a US ZIP still gives US.
		for (int i = 0; i < cases.length; i++) {
			String[] c = cases[i];
			Address a = new Address(c[0], c[1], c[2], c[3]);
			assertEquals(c[3], c[4] + " " + c[5], a.country + " " + a.postalCode);
		}
		// The seven-part constructor overrides the country it is given: a Canadian-format code
		// passed with "US" comes out as CA.
		assertEquals("CA", address("", 1, "", "", "", "K1A 0B1", "US").country);
		// UK codes get a space before their last three characters, so SW1A1AA becomes SW1A 1AA,
		// and the extra trailing X of EC1A 1BBX is dropped.
		assertEquals("SW1A 1AA", address("", 1, "", "London", "", "SW1A1AA", "UK").postalCode);
		assertEquals("EC1A 1BB", address("", 1, "", "London", "", "EC1A 1BBX", "UK").postalCode);
		Address uk = address("", 1, "", "London", "", "W1A 1AA", "UK");
		assertEquals("UK W1A 1AA", uk.country + " " + uk.postalCode);
	}

	@Test
	public void addressDescriptionAndLayout() {
		String[][] cases = { // street, city, province, postal code -> the name describe() gives
			{"", "", "", "60601", "60601"},
			{"", "", "IL", "", "IL"},
			{"", "", "IL", "60601", "60601, IL"},
			{"", "Chicago", "", "", "Chicago"},
			{"", "Chicago", "", "60601", "Chicago, 60601"},
			{"", "Chicago", "IL", "60601", "Chicago, IL"},
			{"1 Main", "", "", "", "1 Main"},
			{"1 Main", "", "", "60601", "1 Main, 60601"},
			{"1 Main", "", "IL", "", "1 Main, IL"},
			{"1 Main", "", "IL", "60601", "1 Main, IL, 60601"},
			{"1 Main", "Chicago", "IL", "60601", "1 Main, Chicago"}};
		// Each row checks the name the four-part constructor derives, and the order of parts
		// depends on what is present. For example, a province with a ZIP gives "60601, IL", while
		// a street puts the ZIP last. In these rows, a city keeps the ZIP only when no province is
		// given.
		for (int i = 0; i < cases.length; i++) {
			String[] c = cases[i];
			assertEquals(c[4], new Address(c[0], c[1], c[2], c[3]).name);
		}
		// The multi-line form puts the street on a line of its own and then "City, ST ZIP"; with
		// no street and no province it is the single line "Chicago 60601".
		assertEquals("1 Main\nChicago, IL 60601", new Address("1 Main", "Chicago", "IL", "60601").formatMultiline());
		assertEquals("Chicago 60601", new Address("", "Chicago", "", "60601").formatMultiline());
		// A ZIP alone, or a city with a province, counts as complete. A street and city with the
		// four-digit code 6060 and no province does not.
		assertTrue(new Address("", "", "", "60601").isComplete());
		assertTrue(new Address("", "Chicago", "IL", "").isComplete());
		assertFalse(new Address("1 Main", "Chicago", "", "6060").isComplete());
	}

	@Test
	public void locationListSameValue() {
		// The third constructor argument switches whether names of GPS fixes count as equal; the
		// last two asserts of this test compare true with false.
		LocationList list = new LocationList(10, "rulesSame", true);
		// Two locations named "Cafe" match whatever their coordinates, but two unnamed locations
		// at 0,0 do not.
		assertTrue(list.sameValue(new Location(1, "Cafe", 1, 2), new Location(1, "Cafe", 3, 4)));
		assertFalse(list.sameValue(new Location(1, "", 0, 0), new Location(1, "", 0, 0)));

		Location unnamed = new Location(1, "", 41.5, -87.25);
		// dirty is cleared first so the asserts after the call show what sameValue did: it copied
		// the name "Work" into the unnamed location and marked the list as changed.
		list.dirty = false;
		assertTrue(list.sameValue(unnamed, new Location(1, "Work", 41.5, -87.25)));
		assertEquals("Work", unnamed.name);
		assertTrue(list.dirty);

		// Addresses whose parts differ only in case match even at different latitudes, and the
		// unnamed one again takes the other's name. Two named Canadian addresses, A and B, whose
		// codes differ only in case do not match.
		Address a1 = address("", 1, "1 main st", "chicago", "il", "60601", "US");
		a1.name = "";
		list.dirty = false;
		assertTrue(list.sameValue(a1, address("Work", 2, "1 Main St", "Chicago", "IL", "60601", "US")));
		assertEquals("Work", a1.name);
		assertTrue(list.dirty);
		assertFalse(list.sameValue(address("A", 1, "", "", "", "k1a 0b1", "CA"),
			address("B", 2, "", "", "", "K1A 0B1", "CA")));

		Location fix1 = new Location(1, "GPS fix on: 10:00", 1, 2);
		Location fix2 = new Location(1, "GPS fix on: 11:00", 3, 4);
		// Names starting "GPS fix on:" match across times and coordinates only in the list built
		// with true.
		assertTrue(list.sameValue(fix1, fix2));
		assertFalse(new LocationList(10, "rulesSame2", false).sameValue(fix1, fix2));
	}

	@Test
	public void locationListKeepsAddressesWithCoordinatesNewestFirstAndStoresThem() {
		LocationList list = new LocationList(2, "rulesLocations", false);
		list.add(new Location(1, "Place", 1, 2));
		list.add(address("Nowhere", 0, "", "", "", "60601", "US"));
		list.add(address("A", 1, "1 Main", "Chicago", "IL", "60601", "US"));
		list.add(address("B", 2, "", "Toronto", "ON", "M5V 3L9", ""));
		list.add(address("C", 3, "", "Springfield", "", "", "US"));
		list.add(address("A", 4, "", "", "", "", "US"));
		// Only addresses with coordinates are listed: the plain Location "Place" and "Nowhere" at
		// 0,0 are left out, and the second "A" displaces the first, giving the order A C B, newest
		// first.
		assertEquals("A C B", names(list));
		list.save();

		LocationList back = new LocationList(2, "rulesLocations", false);
		// The list reopened under the same name holds only the first two entries, A and C, and C
		// keeps its latitude of 3.
		assertEquals("A C", names(back));
		Address c = (Address) back.get(1);
		assertEquals(3, c.latitude, 0);
		// Removing an entry and saving rewrites the store, so a fresh list then reads only C.
		back.remove(0);
		back.save();
		assertEquals("C", names(new LocationList(2, "rulesLocations", false)));
	}

	/**
	 * Joins the entries with spaces, showing a Location by its name and any other entry, cast to
	 * IndexedText, as index|text.
	 */
	private static String names(PersistentHistory list) {
		String s = "";
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			s += (i > 0 ? " " : "") + (o instanceof Location ? ((Location) o).name
				: ((IndexedText) o).index + "|" + ((IndexedText) o).text);
		}
		return s;
	}

	@Test
	public void paramListKeepsOneEntryPerIndexAndStoresThem() {
		ParamList list = new ParamList(5, "rulesParams");
		list.add(new IndexedText(3, "Pizza"));
		list.add(new IndexedText(5, "Cafe|Bar"));
		// The second entry for index 3 leaves a single entry for that index, listed before index
		// 5. The '|' inside "Cafe|Bar" survives saving and reloading.
		list.add(new IndexedText(3, "Pizza place"));
		assertEquals("3|Pizza place 5|Cafe|Bar", names(list));
		list.save();
		assertEquals("3|Pizza place 5|Cafe|Bar", names(new ParamList(5, "rulesParams")));
	}

	@Test
	public void savingAListClosesItsRecordStore() throws Exception {
		ParamList list = new ParamList(5, "rulesClosed");
		list.add(new IndexedText(3, "Pizza"));
		list.save();
		RecordStore.deleteRecordStore("rulesClosed"); // refused while the store is open
	}

	@Test
	public void persistentStoreKeepsOneValuePerName() throws Exception {
		PersistentStore store = new PersistentStore();
		// Saving twice under one name must leave one record holding the later value, a Float in
		// place of the Integer.
		store.save(new Integer(7), "rulesValue");
		store.save(new Float(2.5f), "rulesValue");
		assertEquals(new Float(2.5f), store.load("rulesValue"));
		// Passing false opens the store without creating it, so this also proves that save created
		// it.
		RecordStore records = RecordStore.openRecordStore("rulesValue", false);
		assertEquals(1, records.getNumRecords());
		records.closeRecordStore();
		try {
			// Loading a name that was never saved must fail with IOException.
			store.load("rulesNoValue");
			fail();
		} catch (IOException e) {
		}
	}

	/**
	 * Writes the value through Serializer into memory and reads those bytes straight back.
	 */
	private static Object roundTrip(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Serializer.write(o, new DataOutputStream(bytes));
		return read(bytes.toByteArray());
	}

	private static Object read(byte[] bytes) throws IOException {
		return Serializer.read(new DataInputStream(new ByteArrayInputStream(bytes)));
	}

	@Test
	public void serializerRoundTripsTheStoredSettingValues() throws IOException {
		Object[] values = {"text", new Integer(-5), new Float(1.5f), Boolean.FALSE, null};
		Object[] back = (Object[]) roundTrip(values);
		// The loop stops before the final null. Each other value must come back equal and of the
		// very same class, so an Integer is not read back as another number type.
		for (int i = 0; i < values.length - 1; i++) {
			assertEquals(values[i], back[i]);
			assertSame(values[i].getClass(), back[i].getClass());
		}
		assertNull(back[4]);
	}

	@Test
	public void serializerRejectsWhatItCannotWriteOrRead() throws IOException {
		try {
			// A plain Object has no written form, so writing it must throw IOException.
			roundTrip(new Object());
			fail();
		} catch (IOException e) {
		}
		byte[][] bad = {
			{1, 0, 99}, // unknown type
			{1, 0, 24, -1, -1, -1, -1}, // negative length
			{1, 0, 0, 0, 16, 'j', 'a', 'v', 'a', '.', 'l', 'a', 'n', 'g', '.', 'S', 't', 'r', 'i', 'n', 'g'},
			{1, 0, 0, 0, 2, 'N', 'o'}, // no such class
			{1, 0, 1, 0, 1, 'X', 0, 0, 0, 1, 2}}; // class id 2 before any class
		// Each malformed array must end in IOException, and the case index in the failure message
		// names the one that got through.
		for (int i = 0; i < bad.length; i++) {
			try {
				read(bad[i]);
				fail("case " + i);
			} catch (IOException e) {
			}
		}
	}
}
