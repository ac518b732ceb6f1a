import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * A page's list of items, each with an id tag; shown by putting the items into the main Form.
 */
public final class ActionMenu {
	/** The page the items' commands go to. */
	public CommandHandler owner;
	/** Given to the items added with the default flag that have none. */
	public Command defaultCommand;

	/**
	 * items and ids are parallel: ids holds the id of the item at the same index. add and clear
	 * are the only writers, so the two always have the same length.
	 */
	private final Vector items = new Vector();
	private final Vector ids = new Vector();

	public ActionMenu() {
	}

	public ActionMenu(long flags) {
	}

	public ActionMenu(boolean flag) {
	}

	/**
	 * The flags are ignored. The title becomes the first item, with id -1 and no default command.
	 */
	public ActionMenu(long flags, String title) {
		add(new TextItem(null, title, Strings.labelStyle), false, -1);
	}

	public final void add(Item item, boolean useDefault, int id) {
		// This only fills a missing default. An item's own default command is kept, and nothing
		// changes while defaultCommand is null.
		if (useDefault && defaultCommand != null && item.defaultCommand == null) {
			item.setDefaultCommand(defaultCommand);
		}
		items.addElement(item);
		ids.addElement(new Integer(id));
	}

	public final void append(Item item) { add(item, false, -1); }
	public final void append(Item item, boolean useDefault) { add(item, useDefault, -1); }
	public final void add(Item item) { add(item, false, -1); }
	public final void add(Item item, boolean useDefault) { add(item, useDefault, -1); }
	public final void addItem(Item item) { add(item, false, -1); }
	public final void addItem(Item item, boolean useDefault) { add(item, useDefault, -1); }
	public final void addItem(Item item, boolean useDefault, int id) { add(item, useDefault, id); }
	public final void insert(Item item, boolean useDefault, int id) { add(item, useDefault, id); }
	public final void addCommandWithDefault(Item item, boolean useDefault) { add(item, useDefault, -1); }
	public final void addHeader(Item item, boolean useDefault) { add(item, useDefault, -1); }
	public final void addField(TextField field, boolean newLine, int id) { add(field, false, id); }

	/** Replaces the form's items by this list's. */
	public final void show(MainView.Form form, int index) {
		// Clearing first means items from the previously shown list never remain on the form.
		form.clearItems();
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			// With no owner, each item keeps whatever handler it already had.
			if (owner != null) {
				item.commandHandler = owner;
			}
			form.addItem(item);
		}
		form.repaint();
	}

	public final boolean contains(Item item) {
		return items.contains(item);
	}

	/** @return the id the item was added with, -1 when none */
	public final int indexOf(Item item) {
		// For an item added twice, the id of its first occurrence is returned.
		int i = items.indexOf(item);
		return i < 0 ? -1 : ((Integer) ids.elementAt(i)).intValue();
	}

	public final int itemCount() {
		return items.size();
	}

	public final void clear() {
		items.removeAllElements();
		ids.removeAllElements();
	}
}
