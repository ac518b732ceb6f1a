/*
 * Parses JSON text into nested maps and lists by recursive descent over one int[] cursor that all
 * parsing helpers advance; DataList uses the same helpers, so a nested value leaves the cursor
 * just past its closing bracket. Values are fetched by key, and numbers and booleans are converted
 * only when asked for.
 */
import java.util.Hashtable;

/**
 * A JSON object. Scalars are kept as their text, objects as DataMap,
 * arrays as DataList.
 */
public final class DataMap
{
	private Hashtable values = new Hashtable();

	public DataMap(String json) throws DataException
	{
		this(json, new int[1]);
	}

	DataMap(String s, int[] pos) throws DataException
	{
		expect(s, pos, '{');
		if (peek(s, pos) == '}')
		{
			pos[0]++;
			return;
		}
		do
		{
			String key = readString(s, pos);
			expect(s, pos, ':');
			// A repeated key keeps its last value.
			values.put(key, readValue(s, pos));
		}
		while (more(s, pos, '}'));
	}

	public final boolean has(String key)
	{
		return values.containsKey(key);
	}

	public final String getString(String key) throws DataException
	{
		Object value = values.get(key);
		if (!(value instanceof String))
		{
			throw new DataException("No text for " + key);
		}
		return (String) value;
	}

	public final double getDouble(String key) throws DataException
	{
		return Double.parseDouble(getString(key));
	}

	public final int getInt(String key) throws DataException
	{
		// Goes through double and truncates, so "3.9" gives 3.
		return (int) getDouble(key);
	}

	public final boolean getBoolean(String key) throws DataException
	{
		// Any text other than true, including a number, gives false.
		return "true".equals(getString(key));
	}

	// The array under the key, or null if there is none
	public final DataList getList(String key)
	{
		Object value = values.get(key);
		return value instanceof DataList ? (DataList) value : null;
	}

	/*
	 * Parsing helpers; pos[0] is the position in the text.
	 */
	static Object readValue(String s, int[] pos) throws DataException
	{
		char c = peek(s, pos);
		if (c == '{')
		{
			return new DataMap(s, pos);
		}
		if (c == '[')
		{
			return new DataList(s, pos);
		}
		if (c == '"')
		{
			return readString(s, pos);
		}
		// number, true, false or null
		int start = pos[0];
		// A scalar runs until a comma, closing bracket or white space, so null comes back as the
		// text null.
		while (pos[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0)
		{
			pos[0]++;
		}
		return s.substring(start, pos[0]);
	}

	private static String readString(String s, int[] pos) throws DataException
	{
		expect(s, pos, '"');
		StringBuffer buf = new StringBuffer();
		char c;
		// Escapes other than those listed keep the escaped character itself, so a backslash before
		// a quote or a backslash yields that character.
		while ((c = s.charAt(pos[0]++)) != '"')
		{
			if (c == '\\')
			{
				c = s.charAt(pos[0]++);
				if (c == 'n') c = '\n';
				else if (c == 't') c = '\t';
				else if (c == 'r') c = '\r';
				else if (c == 'b') c = '\b';
				else if (c == 'f') c = '\f';
				else if (c == 'u')
				{
					// The next four characters are read as one hexadecimal code unit.
					c = (char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16);
					pos[0] += 4;
				}
			}
			buf.append(c);
		}
		return buf.toString();
	}

	// The next character after white space, not consumed
	static char peek(String s, int[] pos) throws DataException
	{
		// Any character at or below space counts as white space.
		while (pos[0] < s.length() && s.charAt(pos[0]) <= ' ')
		{
			pos[0]++;
		}
		if (pos[0] >= s.length())
		{
			throw new DataException("Unexpected end of JSON");
		}
		return s.charAt(pos[0]);
	}

	static void expect(String s, int[] pos, char c) throws DataException
	{
		if (peek(s, pos) != c)
		{
			throw new DataException("Expected " + c + " at " + pos[0]);
		}
		pos[0]++;
	}

	// After a member: true on ',', false on the closing character
	static boolean more(String s, int[] pos, char close) throws DataException
	{
		char c = peek(s, pos);
		// The character is consumed either way; for "[1,2]" the comma gives true and the closing
		// bracket false.
		pos[0]++;
		if (c == ',')
		{
			return true;
		}
		if (c != close)
		{
			throw new DataException("Expected , or " + close + " at " + pos[0]);
		}
		return false;
	}
}
