/*
 * Checks the client's server-protocol pieces, both on their own and inside the running MIDlet. On
 * their own: DelimitedReader's ?-separated tokens, UrlEncoder and UrlCodec, ServiceException's
 * error kinds, and DataMap and DataList reading JSON. Inside the app, the tests show how
 * ServerRequest.dispatch turns answers and errors into MainView.errorInfo text, location changes,
 * an ambiguous-address list or a callback. Most tests build a ServerRequest with its answer
 * already filled in and dispatch it, so no network call is made. The app is started through Emu
 * because dispatch works on it, and the class returns to the main menu at the end.
 */
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the server protocol: delimited answers, URL coding, JSON, errors. */
public class ProtocolRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	@AfterClass
	public static void home() throws Exception {
		Emu.home();
	}

	@Test
	public void delimitedReaderDecodesTokensKeepsEmptyOnesAndDropsTheEndMark() {
		// Tokens are split on ?, and + and %XX are decoded. Two ?? in a row give an empty token,
		// and the final % ends the answer without adding a token.
		DelimitedReader r = new DelimitedReader("BAD_ADDRESS?2??Main+St%2C+X?41.5?-87.25%");
		assertEquals("BAD_ADDRESS", r.nextString());
		assertEquals(2, r.nextInt());
		assertEquals("", r.nextString());
		assertEquals("Main St, X", r.nextString());
		assertEquals(41.5, r.nextDouble(), 0);
		assertEquals(-87.25, r.nextDouble(), 0);
		assertFalse(r.hasNext());
		// A null answer reads as an empty string instead of failing.
		assertEquals("", new DelimitedReader(null).nextString());

		// A failed read names the token's 0-based position: 1.5 is token 1 and y is token 2. The
		// failed nextInt still uses up its token, so nextDouble reads y.
		DelimitedReader bad = new DelimitedReader("x?1.5?y");
		bad.nextString();
		try {
			bad.nextInt();
			fail();
		} catch (NumberFormatException e) {
			assertEquals("INVALID_ARG_1", e.getMessage());
		}
		try {
			bad.nextDouble();
			fail();
		} catch (NumberFormatException e) {
			assertEquals("INVALID_ARG_2", e.getMessage());
		}
	}

	@Test
	public void urlEncoderKeepsUnreservedCharsAndCodesTheRestAsUtf8() {
		// A space becomes +, & and / are escaped, -_.* stay as they are and ~ becomes %7E. The
		// accented letter and the surrogate pair become their 2 and 4 UTF-8 bytes, and decoding
		// gives the text back.
		String text = "a B&c/\u00e9-_.*~\ud834\udd1e";
		String coded = UrlEncoder.encode(text);
		assertEquals("a+B%26c%2F%C3%A9-_.*%7E%F0%9D%84%9E", coded);
		assertEquals(text, UrlCodec.decode(coded));
		assertEquals("%", UrlCodec.decode("%25"));
		// A truncated escape, non-hex digits and a lone % at the end must each throw
		// IllegalArgumentException.
		String[] malformed = {"%4", "a%zz", "%41%"};
		for (int i = 0; i < malformed.length; i++) {
			try {
				UrlCodec.decode(malformed[i]);
				fail(malformed[i]);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Test
	public void serviceExceptionKindsAndDetail() {
		// getDetail drops the ERR? prefix and the closing %, but keeps inner ? separators. The
		// first code word alone decides the kind.
		ServiceException bad = new ServiceException("ERR?BAD_ADDRESS?0%");
		ServiceException memory = new ServiceException("ERR?MAP_MEMORY%");
		ServiceException message = new ServiceException("ERR?MESSAGE_FOLLOWS:Hi");
		ServiceException other = new ServiceException("ERR?NO_ROUTE%");
		assertEquals("BAD_ADDRESS?0", bad.getDetail());
		assertEquals("NO_ROUTE", other.getDetail());
		assertTrue(bad.isBadAddress() && !bad.isMapMemoryError() && !bad.isMessageFollows());
		assertTrue(memory.isMapMemoryError() && !memory.isBadAddress() && !memory.isMessageFollows());
		assertTrue(message.isMessageFollows() && !message.isBadAddress() && !message.isMapMemoryError());
		assertFalse(other.isBadAddress() || other.isMapMemoryError() || other.isMessageFollows());
	}

	private static void dispatchError(String error) {
		new ServerRequest(Emu.app, "K_GEOCODE-JSON&x", new ServiceException(error)).dispatch();
	}

	@Test
	public void badAddressWithNoCandidateIsAnError() throws Exception {
		// errorInfo is cleared first, so the check sees only this error and its newline.
		MainView.errorInfo = "";
		dispatchError("ERR?BAD_ADDRESS?0%");
		// No candidates is reported as NO_ADDRESS, not as the BAD_ADDRESS code itself.
		assertEquals("NO_ADDRESS\n", MainView.errorInfo);
		Emu.waitFor("NO_ADDRESS");
	}

	@Test
	public void badAddressWithOneCandidateBecomesMyLocation() throws Exception {
		Location before = Emu.app.currentLocation;
		try {
			// One candidate is the count 1 followed by name, latitude and longitude. %26 decodes
			// to &, and the finally block puts the old location back.
			dispatchError("ERR?BAD_ADDRESS?1?State+%26+Madison?41.882?-87.6278%");
			Location l = Emu.app.currentLocation;
			assertEquals("State & Madison", l.name);
			assertEquals(41.882, l.latitude, 0);
			assertEquals(-87.6278, l.longitude, 0);
		} finally {
			Emu.app.setLocation(before);
		}
	}

	@Test
	public void badAddressWithSeveralCandidatesOffersThemInAList() throws Exception {
		// Each candidate is a name, latitude and longitude, kept in order. The list page is polled
		// for up to 100 × 50 ms, or 5 seconds.
		dispatchError("ERR?BAD_ADDRESS?2?Main+St%2C+Springfield+IL?39.8?-89.6?Main+St%2C+Springfield+MA?42.1?-72.5%");
		Location[] found = Emu.app.ambiguousLocations;
		assertEquals(2, found.length);
		assertEquals("Main St, Springfield MA", found[1].name);
		assertEquals(-72.5, found[1].longitude, 0);
		for (int i = 0; Strings.display.getCurrent() != Emu.app.ambiguousList; i++) {
			assertTrue("the list is not shown", i < 100);
			Thread.sleep(50);
		}
		assertEquals(2, Emu.app.ambiguousList.menu.size());
		assertEquals("Main St, Springfield IL", ((TextItem) Emu.app.ambiguousList.menu.getItem(0)).text);
	}

	@Test
	public void messageFollowsShowsTheTextAfterTheFirstColonAndOtherCodesTheirDetail() throws Exception {
		// Everything after the first colon is shown, so the colon inside the message is kept.
		dispatchError("ERR?MESSAGE_FOLLOWS:Wrong password: try again");
		Emu.waitFor("Wrong password: try again");
		MainView.errorInfo = "";
		dispatchError("ERR?NO_ROUTE%");
		assertEquals("NO_ROUTE\n", MainView.errorInfo);
		Emu.waitFor("NO_ROUTE");
		// MAP_MEMORY shows its own memory message instead of the code.
		dispatchError("ERR?MAP_MEMORY%");
		Emu.waitFor("there isn't enough memory for the map");
	}

	@Test
	public void jsonAnswerThatIsNotOkIsShownAsAnError() throws Exception {
		MainView.errorInfo = "";
		// A JSON answer whose status is not OK is recorded whole in errorInfo.
		new ServerRequest(Emu.app, "K_LOGIN-JSON&a&b&", "{\"status\":\"FAIL\"}", null, null, -1, true).dispatch();
		assertEquals("{\"status\":\"FAIL\"}\n", MainView.errorInfo);
	}

	@Test
	public void requestThatCannotReachTheServerIsShownAsAnError() throws Exception {
		String url = HttpClient.serverUrl;
		// Port 1 on localhost refuses connections. The task runs on the test thread, and the
		// finally block restores the URL for later tests.
		HttpClient.serverUrl = "http://localhost:1/sipfinder";
		try {
			MainView.errorInfo = "";
			ServerTask task = new ServerTask(Emu.app.requestQueue);
			task.request = "K_LOGIN-JSON&a&b&";
			task.run();
			assertTrue(MainView.errorInfo, MainView.errorInfo.indexOf("Connection refused") >= 0);
		} finally {
			HttpClient.serverUrl = url;
		}
	}

	@Test
	public void alertScanOnFindPlacesWithAnEmptyAlertListDoesNotFail() throws Exception {
		// An empty ParamList and tab 1 set up the Find Places scan with no alerts. The test passes
		// when nothing is thrown, and both values are restored afterwards.
		ParamList alerts = RequestQueueThread.pendingParams;
		RequestQueueThread.pendingParams = new ParamList(20, "rulesNoAlerts");
		try {
			Emu.app.selectTab(1);
			Emu.app.requestQueue.sendCombAlerts(null, Emu.app.currentLocation, true);
		} finally {
			Emu.app.selectTab(0);
			RequestQueueThread.pendingParams = alerts;
		}
	}

	@Test
	public void jsonStatusAndGeocodeCallback() {
		// lat comes as a string and lon as a number, and both must be written into the passed
		// Location. The callback must receive the very request that was dispatched.
		Location place = new Location(1, "x", 1, 1);
		ServerRequest ok = new ServerRequest(Emu.app, "K_GEOCODE-JSON&a&b",
			"{\"status\":\"OK\",\"lat\":\"41.5\",\"lon\":-87.25}", place, null, -1, true);
		final ServerRequest[] got = new ServerRequest[1];
		ok.callback = new ResultListener() {
			public void onResult(ServerRequest r) {
				got[0] = r;
			}
		};
		ok.dispatch();
		assertSame(ok, got[0]);
		assertEquals(41.5, place.latitude, 0);
		assertEquals(-87.25, place.longitude, 0);
		// isStatusOk needs a JSON object whose status is OK, so both FAIL and plain text give
		// false.
		assertFalse(new ServerRequest(Emu.app, "K_LOGIN-JSON", "{\"status\":\"FAIL\"}", null, null, -1, true).isStatusOk());
		assertFalse(new ServerRequest(Emu.app, "K_LOGIN-JSON", "status OK", null, null, -1, true).isStatusOk());
	}

	@Test
	public void delimitedGeocodeAnswerGivesTheCoordinates() {
		Location place = new Location(1, "x", 0, 0);
		// In the delimited form, the first two tokens are latitude and longitude.
		ServerRequest ok = new ServerRequest(Emu.app, "K_GEOCODE&a&b", "41.5?-87.25%", place, null, -1, false);
		ok.callback = new ResultListener() {
			public void onResult(ServerRequest r) {
			}
		};
		ok.dispatch();
		assertEquals(41.5, place.latitude, 0);
		assertEquals(-87.25, place.longitude, 0);
	}

	@Test
	public void dataMapReadsNestedJson() throws DataException {
		DataMap m = new DataMap(" {\"s\":\"a\\\"b\\u0041\\n\\/\", \"n\":-1.5e2,\"t\":true,"
			+ "\"list\":[{\"k\":\"v\"},[1],{}],\"o\":{\"e\":[]}} ");
		assertEquals("a\"bA\n/", m.getString("s"));
		assertEquals(-150, m.getInt("n"));
		assertTrue(m.getBoolean("t"));
		assertTrue(m.has("o") && !m.has("k"));
		DataList list = m.getList("list");
		assertEquals(3, list.size());
		assertEquals("v", list.getMap(0).getString("k"));
		// getList on a string gives null. getString on a list, an object or a missing key throws
		// DataException, and so does getMap on a list element that is not an object.
		assertNull(m.getList("s"));
		String[] absent = {"list", "o", "missing"};
		for (int i = 0; i < absent.length; i++) {
			try {
				m.getString(absent[i]);
				fail(absent[i]);
			} catch (DataException e) {
			}
		}
		try {
			list.getMap(1);
			fail();
		} catch (DataException e) {
		}
	}

	@Test
	public void dataMapRejectsMalformedJson() {
		// Each of these must be rejected: a top-level array, a missing colon, a missing comma in
		// an object, a missing comma in a list, an unclosed object, unquoted keys and empty input.
		String[] malformed = {"[1]", "{\"a\" 1}", "{\"a\":1 \"b\":2}", "{\"a\":[1 2]}", "{\"a\":1", "{a:1}", ""};
		for (int i = 0; i < malformed.length; i++) {
			try {
				new DataMap(malformed[i]);
				fail(malformed[i]);
			} catch (DataException e) {
			}
		}
	}
}
