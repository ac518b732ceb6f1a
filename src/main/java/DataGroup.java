/**
 * A group of entries in an alerts answer.
 */
public final class DataGroup
{
	public int id;
	public Node[] entries;

	public DataGroup(int id, int count)
	{
		this.id = id;
		// All entries start null. count fixes the length for good.
		this.entries = new Node[count];
	}
}
