import java.io.UnsupportedEncodingException;

/**
 * URL decoding helpers.
 *
 */
public final class UrlCodec {
	/**
	 * Copied from UrlEncoder.encoding when the class initializes.
	 */
	public static String defaultEncoding = UrlEncoder.encoding; 

	/**
	 * Returns null if the encoding is unsupported. Malformed escapes throw
	 * IllegalArgumentException.
	 */
	public static String decode(String urlEncoded) {
		String decoded = null;
		try {
			decoded = decode(urlEncoded, defaultEncoding);
		} catch (UnsupportedEncodingException e) {
		}
		return decoded;
	}

	private static String decode(String htmlsafe, String enc) throws UnsupportedEncodingException {
		boolean needToChange = false;
		int numChars = htmlsafe.length();
		// Long inputs start at half capacity, since escapes shrink three characters to one byte.
		StringBuffer sb = new StringBuffer(numChars > 500 ? numChars / 2 : numChars);
		int i = 0;
		char c;
		byte[] bytes = null;
		if (enc.length() == 0) {
			throw new UnsupportedEncodingException("URLDecoder: empty string enc parameter");
		}
		while (i < numChars) {
			c = htmlsafe.charAt(i);
			switch (c) {
			case '+':
				sb.append(' ');
				i++;
				needToChange = true;
				break;
			case '%':
				/*
				 * Starting with this instance of %, process all consecutive
				 * substrings of the form %xy. Each substring %xy will yield a
				 * byte. Convert all consecutive bytes obtained this way to
				 * whatever character(s) they represent in the provided
				 * encoding.
				 */
				try {
					// (numChars-i)/3 is an upper bound for the number
					// of remaining bytes
					if (bytes == null)
						bytes = new byte[(numChars - i) / 3];
					int pos = 0;
					// Consecutive escapes are decoded together, so a multi-byte character such as
					// "%C3%A9" becomes one character.
					while (((i + 2) < numChars) && (c == '%')) {
						bytes[pos++] = (byte) Integer.parseInt(
							htmlsafe.substring(i + 1, i + 3), 16);
						i += 3;
						if (i < numChars)
							c = htmlsafe.charAt(i);
					}
					// A trailing, incomplete %-sequence is a malformed sequence
					if ((i < numChars) && (c == '%')) {
						throw new IllegalArgumentException(
							"URLDecoder: Incomplete trailing escape (%) pattern");
					} else {
						sb.append(new String(bytes, 0, pos, enc));
					}
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
						"URLDecoder: Illegal hex characters in escape (%) pattern - " +
							e.getMessage());
				}
				needToChange = true;
				break;
			default:
				sb.append(c);
				i++;
				break;
			}
		}
		// Input without '+' or '%' is returned as the same instance.
		return (needToChange ? sb.toString() : htmlsafe);
	}
}
