/*
 * Reads category groups from an alerts answer, either as a JSON list or as delimited counts and
 * values, and turns the first group into menu rows. Whatever happens while reading, groups ends
 * with at least one element.
 */
import javax.microedition.lcdui.Command;

/**
 * The K_COMBALERTSBYLATLON answer after its lat/lon: groups of categories.
 */
public final class ResultList
{
	public DataGroup[] groups;

	public ResultList(ServerRequest request, boolean all, String filter)
	{
		try
		{
			if (request.jsonMode)
			{
				DataList list = request.jsonResponse.getList("groups");
				groups = new DataGroup[list.size()];
				for (int i = 0; i < groups.length; i++)
				{
					DataMap group = list.getMap(i);
					DataList entries = group.getList("entries");
					groups[i] = new DataGroup(group.getInt("id"), entries.size());
					for (int j = 0; j < entries.size(); j++)
					{
						DataMap entry = entries.getMap(j);
						groups[i].entries[j] = new Node(entry.getInt("id"), entry.getString("name"));
					}
				}
			}
			else
			{
				DelimitedReader reader = request.reader;
				// Delimited layout: group count, then for each group its id and entry count
				// followed by that many id and name pairs; 1, 7, 2, 3, Bars, 4, Cafes gives one
				// group 7 with two entries.
				groups = new DataGroup[reader.nextInt()];
				for (int i = 0; i < groups.length; i++)
				{
					groups[i] = new DataGroup(reader.nextInt(), reader.nextInt());
					for (int j = 0; j < groups[i].entries.length; j++)
					{
						groups[i].entries[j] = new Node(reader.nextInt(), reader.nextString());
					}
				}
			}
		}
		catch (Throwable t)
		{
			RequestQueueThread.log("ResultList: " + t);
			// A partly read answer is dropped as a whole.
			groups = null;
		}
		// Callers read the first group
		if (groups == null || groups.length == 0)
		{
			groups = new DataGroup[] { new DataGroup(0, 0) };
		}
	}

	// One item per entry of the first group, with the entry's index as id
	public final void fillMenu(ActionMenu menu, boolean first, boolean select, boolean counts, Command command)
	{
		Node[] entries = groups[0].entries;
		for (int i = 0; i < entries.length; i++)
		{
			MenuItem item = new MenuItem(entries[i].name, null, Strings.itemStyle);
			item.setCommand(command);
			menu.add(item, true, i);
		}
	}
}
