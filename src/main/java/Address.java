/**
 * Turns a delimited field array into a postal address and back again. parse reads coordinates,
 * URL-decoded name, street and city, and optional country and type fields, then calls the full
 * constructor. Both constructors route through setFields, which infers Canada from the postal code
 * or province, shortens US and UK postal codes, and derives a display name with describe when none
 * is given. serialize writes the fields in the order parse reads them, and formatMultiline and
 * describe render them for display.
 */
public class Address extends Location {
	/**
	 * Canadian province and territory codes separated by spaces.
	 */
	public static String provinceCodes = "NL PE NS NB ON QC MB NU SK AB BC NT YT";

	public static Address parse(String[] fields) {
		if (fields.length < 8)
			return null;

		int i = 7;
		// A two-character field at index 7 is read as a country code, which moves the postal code
		// to index 8 and the optional type to index 9. For example, eight fields with no country
		// give country "US", postal code fields[7] and type "L".
		boolean countryPresent = fields[7].length() == 2;
		if (countryPresent && fields.length < 9)
			return null;
		Integer.parseInt(fields[0]);
		double lat = Double.parseDouble(fields[1]);
		double lon = Double.parseDouble(fields[2]);
		String name = UrlCodec.decode(fields[3]);
		String street = UrlCodec.decode(fields[4]);
		String city = UrlCodec.decode(fields[5]);
		String province = fields[6];
		String country = "US";
		if (countryPresent)
			country = fields[i++];
		String postalCode = fields[i++];
		String locationType = "";
		if (fields.length >= i + 1)
			locationType = fields[i++];

		Address addr = new Address(name, lat, lon,
			street, city, province, postalCode, country);
		// An empty or missing type field falls back to "L".
		addr.locationType = locationType.length() > 0 ? locationType : "L";
		return addr;
	}

	public final boolean isComplete() {
		// Complete means a postal code of at least 5 characters, or both a city and a province
		// longer than one character each.
		return
			((postalCode != null) && (postalCode.length() > 4)) ||
			((city2 != null) && (city2.length() > 1) && (province != null) && (province.length() > 1));
	}

	private static boolean isCanadian(String p, String postalCode) {
		// The checks run in order, so a 5-character code is never Canadian even when the province
		// is a Canadian code. For example, "K1A 0B1" (7 characters, space at index 3) is Canadian.
		if (postalCode.length() == 5) {
			return false;
		} else if (postalCode.length() == 7 && postalCode.charAt(3) == ' ') {
			return true;
		} else if (postalCode.length() == 6) {
			return true;
		} else if (p.length() == 2 && provinceCodes.indexOf(p.toUpperCase()) > -1) {
			return true;
		} else {
			return false;
		}
	}

	public Address(String street, String city, String province,
		String postalCode) {
		super(5, "", 0.0, 0.0);
		String countryCode = "US";
		if (isCanadian(province, postalCode))
			countryCode = "CA";
		setFields("", street, city, province, postalCode, countryCode);
	}

	public Address(String name, double latitude, double longitude,
		String street, String city, String province, String postalCode,
		String country) {
		super(5, name, latitude, longitude);

		// The postal-code check only overrides a country that is empty or "US"; any other explicit
		// country is kept.
		if ((country.length() == 0 || country.equals("US")) && isCanadian(province, postalCode))
			country = "CA";

		setFields(name, street, city, province, postalCode, country);
	}

	private void setFields(String name, String street, String city,
		String province, String postalCode, String country) {
		this.street = street;
		city2 = city;
		this.province = province;
		this.postalCode = postalCode;
		this.country = country;

		// US codes are cut to 5 characters, so "12345-6789" becomes "12345".
		if (country.equals("US")) {
			if (this.postalCode.length() > 5) {
				this.postalCode = this.postalCode.substring(0, 5);
			}
		}
		if (country.equals("UK")) {
			if (this.postalCode.length() > 8) {
				this.postalCode = this.postalCode.substring(0, 8);
			}
			// A 7-character UK code with no space at index 3 gets a space after its fourth
			// character, so "ABCD123" becomes "ABCD 123".
			if (this.postalCode.length() == 7 && this.postalCode.charAt(3) != ' ') {
				this.postalCode = this.postalCode.substring(0, 4) + " "
					+ this.postalCode.substring(4, 7);
			}
		}

		// This runs last because describe reads the street, city, province and postal code
		// assigned above.
		if ("".equals(name))
			this.name = describe();
		else
			this.name = name;
	}

	/**
	 * US zip or Canadian postal code
	 */
	public String postalCode;
	public String province;
	public String street;
	public String city2;
	public String country;

	public final String formatMultiline() {
		String streetLine = street;
		String cityLine = city2;
		String provinceLine = province;
		String postalLine = postalCode;

		// Each part gets a separator only when it is non-empty. For example, "1 Main",
		// "Springfield", "IL", "62701" gives "1 Main\nSpringfield, IL 62701".
		if ((0 != cityLine.length()) && (0 != provinceLine.length()))
			cityLine += ",";
		if (!"".equals(streetLine))
			streetLine += "\n";
		if (!"".equals(cityLine))
			cityLine += " ";
		if (!"".equals(provinceLine))
			provinceLine += " ";

		return streetLine + cityLine + provinceLine + postalLine;
	}

	public final String serialize() {
		// An empty name is replaced by "street, city" and stored on the object before the base
		// serialization runs.
		if (name == null || name.length() == 0) {
			name = street + ", " + city2;
		}
		StringBuffer buf = new StringBuffer(super.serialize());
		buf.append("&");
		buf.append(UrlEncoder.encode(street));
		buf.append("&");
		buf.append(UrlEncoder.encode(city2));
		buf.append("&");
		// Province, country and postal code are appended without encoding, unlike street, city and
		// type. The trailing "&" is written even when the type is null.
		buf.append(province);
		buf.append("&");
		buf.append(country);
		buf.append("&");
		buf.append(postalCode);
		buf.append("&");
		if (locationType != null)
			buf.append(UrlEncoder.encode(locationType));
		return buf.toString();
	}

	public final String describe() {
		StringBuffer buf = new StringBuffer();

		// Picks the most specific pair of non-empty parts. When both street and city are set, only
		// "street, city" is returned, and province and postal code are dropped.
		if ("".equals(street)) {
			if ("".equals(city2)) {
				if ("".equals(province))
					buf.append(postalCode);
				else if ("".equals(postalCode))
					buf.append(province);
				else
					buf.append(postalCode + ", " + province);
			} else {
				if ("".equals(province)) {
					if ("".equals(postalCode))
						buf.append(city2);
					else
						buf.append(city2 + ", " + postalCode);
				} else
					buf.append(city2 + ", " + province);
			}
		} else if ("".equals(city2)) {
			if ("".equals(province)) {
				if ("".equals(postalCode))
					buf.append(street);
				else
					buf.append(street + ", " + postalCode);
			} else {
				buf.append(street + ", " + province);
				if (!"".equals(postalCode))
					buf.append(", " + postalCode);
			}
		} else
			buf.append(street + ", " + city2);

		return buf.toString();
	}
}
