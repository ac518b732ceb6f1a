/*
 * Parses a JSON array from a shared position in the text, storing each element as
 * DataMap.readValue returns it, and hands out its object elements.
 */
import java.util.Vector;

/**
 * A JSON array.
 */
public final class DataList
{
	private Vector items = new Vector();

	DataList(String s, int[] pos) throws DataException
	{
		DataMap.expect(s, pos, '[');
		if (DataMap.peek(s, pos) == ']')
		{
			pos[0]++;
			return;
		}
		do
		{
			items.addElement(DataMap.readValue(s, pos));
		}
		while (DataMap.more(s, pos, ']'));
	}

	public final int size()
	{
		return items.size();
	}

	public final DataMap getMap(int i) throws DataException
	{
		Object value = items.elementAt(i);
		// A scalar or nested array at that index is not a map, so it raises DataException.
		if (!(value instanceof DataMap))
		{
			throw new DataException("Not an object: " + i);
		}
		return (DataMap) value;
	}
}
