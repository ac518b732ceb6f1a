/**
 * An entry of an alerts answer: a category id and its name.
 */
public final class Node
{
	public int id;
	public String name;

	/**
	 * ResultList.fillMenu gives items the entry's index in its group, not this id.
	 */
	public Node(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
}
