import java.util.Vector;
import javax.microedition.lcdui.AlertType;

/**
 * Text helpers for server answers, and the alert cue.
 */
public final class TextParser
{
	private static final String BASE64 =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Splits marked-up text into tag/text pairs: "" plain, "<b>" bold,
	 * "<y>" italic. "<b>Hours</b>11am" gives {"<b>", "Hours", "", "11am"}.
	 */
	public static String[] tokenize(String text)
	{
		Vector pairs = new Vector();
		String tag = "";
		int start = 0;
		// A '<' with no '>' after it is not a tag and stays in the text.
		for (int i = text.indexOf('<'); i >= 0; i = text.indexOf('<', i + 1))
		{
			int end = text.indexOf('>', i);
			String t = end < 0 ? "" : text.substring(i, end + 1);
			if (t.equals("<b>") || t.equals("<y>") || t.equals("</b>") || t.equals("</y>"))
			{
				addPair(pairs, tag, text.substring(start, i));
				// Any closing tag returns to plain, so "<b>a<y>b</y>c" gives c as plain, not bold.
				tag = t.charAt(1) == '/' ? "" : t;
				start = end + 1;
				// The search resumes after the tag's '>'.
				i = end;
			}
		}
		addPair(pairs, tag, text.substring(start));
		String[] result = new String[pairs.size()];
		pairs.copyInto(result);
		return result;
	}

	private static void addPair(Vector pairs, String tag, String text)
	{
		// Empty runs are dropped, so adjacent tags and text that starts or ends with a tag add no
		// empty pairs.
		if (text.length() > 0)
		{
			pairs.addElement(tag);
			pairs.addElement(text);
		}
	}

	// Rounds half up to the given number of decimals
	public static double round(double value, int decimals)
	{
		double scale = 1;
		for (int i = 0; i < decimals; i++)
		{
			scale *= 10;
		}
		// Halves go toward +infinity: round(1.25, 1) = floor(13.0) / 10 = 1.3, but round(-1.25, 1)
		// = -1.2. A decimals value of 0 or less rounds to a whole number.
		return Math.floor(value * scale + 0.5) / scale;
	}

	// Base64 decoding; characters outside the alphabet are skipped
	public static byte[] decodeBytes(byte[] data, int offset, int length, int flags)
	{
		// Every 4 alphabet characters give 3 bytes, so this is an upper bound. Skipped characters
		// only leave it partly unused.
		byte[] out = new byte[length * 3 / 4];
		int count = 0;
		int bits = 0;
		int acc = 0;
		for (int i = offset; i < offset + length; i++)
		{
			// Padding '=', whitespace and bytes above 127 are not in the alphabet and are skipped.
			int digit = BASE64.indexOf(data[i]);
			if (digit < 0)
			{
				continue;
			}
			acc = (acc << 6) | digit;
			bits += 6;
			if (bits >= 8)
			{
				bits -= 8;
				// The cast keeps the low 8 bits. Older bits in acc are never read again. Fewer
				// than 8 bits left at the end are dropped.
				out[count++] = (byte) (acc >> bits);
			}
		}
		byte[] result = new byte[count];
		System.arraycopy(out, 0, result, 0, count);
		return result;
	}

	// Plays the alert cue when "Sound on for alerts" is set
	public void run()
	{
		// The cue sounds only when the setting is on.
		if (MainView.alertSoundSetting.getValue())
		{
			AlertType.ALARM.playSound(Strings.display);
		}
	}
}
