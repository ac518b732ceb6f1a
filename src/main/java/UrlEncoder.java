import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * A helper class for escaping arbitrary textual data that is to be combined
 * into a URL.
 */
public final class UrlEncoder {

    /**
     * The characters that are copied to the output without being encoded.
     */
    public static CharSet unreservedChars;

    /*
     * Fill the set of unreserved characters and select the encoding.
     */
    static {
        // 256 is only the initial capacity of the set.
        UrlEncoder.unreservedChars = new CharSet(256);

        final int ch_a = 97;
        final int ch_z = 122;
        final int ch_A = 65;
        final int ch_Z = 90;
        final int ch_0 = 48;
        final int ch_9 = 57;

        for (int i = ch_a; i <= ch_z; i++) { // Lowercase great
            CharSet.addCodeTo(unreservedChars, i);
        }

        for (int i = ch_A; i <= ch_Z; i++) { // Uppercase great too
            CharSet.addCodeTo(unreservedChars, i);
        }

        for (int i = ch_0; i <= ch_9; i++) { // numbers OK
            CharSet.addCodeTo(unreservedChars, i);
        }

        // Space is in the set so it takes the unencoded path, where it is replaced by '+'.
        CharSet.addCharTo(unreservedChars, ' '); // Space, though reserved, can be used as '+'

        CharSet.addCharTo(unreservedChars, '-'); // dash OK
        CharSet.addCharTo(unreservedChars, '_'); // underline OK
        CharSet.addCharTo(unreservedChars, '.'); // period OK
        CharSet.addCharTo(unreservedChars, '*'); // asterick OK

        // encoding is assigned here, and its later declaration has no initializer, so it keeps
        // "UTF-8".
        encoding = "UTF-8";
    }

    public static String encoding; // The character encoding to use

    /*
     * Private since there should be no constructor for this class since all
     * members are static.
     */
    private UrlEncoder() {
    }

    /**
     * Translates a string into <code>x-www-form-urlencoded</code> format
     * using the character encoding in {@link #encoding}.
     * @param s A <code>String</code> to be translated.
     * @return The translated <code>String</code>, or null if the encoding
     *          is not supported.
     */
    public static String encode(final String s) {
        // This stays null only when encodeWith throws UnsupportedEncodingException.
        String res = null;
        try {
            res = encodeWith(s, UrlEncoder.encoding);
        }
        catch (java.io.UnsupportedEncodingException uee) {} // should never happen
        return res;
    }

    private static String encodeWith(final String s, final String enc)
            throws UnsupportedEncodingException {
        boolean needToChange = false;
        boolean wroteUnencodedChar = false;
        // This is only the buffer's starting size; ByteArrayOutputStream grows as needed.
        final int maxBytesPerChar = 10;
        final StringBuffer out = new StringBuffer(s.length());
        final ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
        OutputStreamWriter writer = new OutputStreamWriter(buf, enc);

        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            if (CharSet.containsCodeIn(UrlEncoder.unreservedChars, c)) {
                if (c == ' ') { // Encode space as '+'
                    c = '+';
                    needToChange = true;
                }
                out.append((char)c);
                wroteUnencodedChar = true;
            }
            else {
                // convert to external encoding before hex conversion
                try {
                    if (wroteUnencodedChar) { // Revive the writer if needed
                        writer = new OutputStreamWriter(buf, enc);
                        wroteUnencodedChar = false;
                    }

                    writer.write(c);

                    /*
                     * If this character represents the start of a Unicode supplementary
                     * pair, then pass the next character to the writer to force the
                     * two be treated as a unit.
                     */
                    if (c >= 0xD800 && c <= 0xDBFF) {
                        if (i + 1 < s.length()) {
                            final int d = s.charAt(i + 1);
                            // A high surrogate that is not followed by a low surrogate is written
                            // on its own.
                            if (d >= 0xDC00 && d <= 0xDFFF) {
                                writer.write(d);
                                i++;
                            }
                        }
                    }

                    // The flush moves the encoded bytes into buf before they are read.
                    writer.flush();
                }
                catch (final IOException e) { // Should not happen
                    // On failure the character is dropped and any partial bytes are discarded.
                    buf.reset(); // Will need to clear the buffer before trying to encode further characters
                    continue;
                }
                final byte[] ba = buf.toByteArray();
                /*
                 * Convert the byte array to triplet of the form %XX so that
                 * any bytes >= 0x80 will be preserved.
                 */
                for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    // The mask handles negative bytes. Example: "é" in UTF-8 is bytes C3 A9,
                    // giving "%C3%A9".
                    char ch = UrlEncoder.digitChar((ba[j] >> 4) & 0xF, 16);
                    // digitChar only returns 0-9 or a-f here, so subtracting 32 maps a-f to A-F.
                    if (UrlEncoder.isAsciiLetter(ch)) {
                        ch -= 32; // to upper case
                    }
                    out.append(ch);
                    ch = UrlEncoder.digitChar(ba[j] & 0xF, 16);
                    if (UrlEncoder.isAsciiLetter(ch)) {
                        ch -= 32; // to upper case
                    }
                    out.append(ch);
                }

                buf.reset(); // Clear the byte array buffer so it is ready to accept another reserved character.
                needToChange = true; // mark that we need to return something different


            }
        }
        // When nothing was changed, the same String instance is returned.
        return needToChange ? out.toString() : s; // only return something different if it is different
    }

    /*
     * Determine if the character is an alphabetic character.
     */
    private static boolean isAsciiLetter(final char c) {
        return Character.isLowerCase(c) || Character.isUpperCase(c);
    }

    private static char digitChar(final int digit, final int radix) {
        final int radix2 = 2;
        final int radix36 = 36;
        if (radix < radix2 || radix > radix36 || digit < 0 || digit >= radix) {
            // For radix 16 and digits 0 to 15, as called here, this branch is never taken.
            return '\0';
        }
        else {
            if (digit < 10) {
                return (char)('0' + digit);
            }
            else {
                final int digitBase = 10;
                final int aChar = 'a';
                return (char)(aChar + digit - digitBase);
            }
        }
    }
}
