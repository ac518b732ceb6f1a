/*
 * Form screen whose menu is a single focused, full-width ChoiceGroup of CheckItems for an
 * EXCLUSIVE, MULTIPLE or IMPLICIT list; any other type makes the constructor throw
 * IllegalArgumentException. Appended strings become CheckItems of the list type, and the select
 * command is put on the screen only once the list holds an item.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ChoiceList extends FormCanvas {

    public static final Command SELECT_COMMAND = new Command("Select", Command.ITEM, 3);

    private ChoiceGroup itemList;

    public int listType;

    private Command listSelectCommand = SELECT_COMMAND;
    
    public ChoiceList(String aTitle, int aListType, Style aStyle) {
	this(aTitle, aListType, new String[0], new Image[0], aStyle);
    }

    private ChoiceList(String aTitle, int aListType, String[] anItems, Image[] aImageList, Style aStyle) {
	this(aTitle, aListType, ChoiceGroup.createItems(anItems, aImageList, aListType, aStyle), aStyle);
    }

    private ChoiceList(String aTitle, int type, CheckItem[] items, Style aStyle) {
	super(aTitle, aStyle, false);
	if ((type == Choice.EXCLUSIVE) || (type == Choice.MULTIPLE) || (type == Choice.IMPLICIT)) {
	    listType = type;
	    itemList = new ChoiceGroup(null, listType, items, aStyle, true);
	    itemList.fullWidth = true;
	    itemList.owner = this;
	    itemList.focused = true;
	    menu = itemList;
	} else {
	    throw new IllegalArgumentException();
	}
    }

    public final int append(String stringPart, Image imagePart) {
	return appendWithAction(stringPart, imagePart, null);
    }

    private int appendWithAction(String stringPart, Image imagePart, Style extraStyle) {
	return insertItem(new CheckItem(stringPart, imagePart, listType, extraStyle));
    }

    private int insertItem(CheckItem aChoiceItem) {
	int anIndex = itemList.append(aChoiceItem);
	// Runs only for the first item, so an empty list shows no select command; an IMPLICIT list
	// uses listSelectCommand unless it was removed or set to null.
	if (anIndex == 0) {
	    if ((listType == Choice.IMPLICIT) && (listSelectCommand != null)) {
		addCommand(listSelectCommand);
	    } else {
		attachCommand(itemList.selectCommand, itemList.style);
	    }
	}

	return anIndex;
    }

    public final int getSize() { return itemList.size(); }

    public final void removeCommand(Command cmd) {
	if (cmd == listSelectCommand) {
	    // Forgetting the command keeps a later first append from adding it again.
	    listSelectCommand = null;
	}

	super.removeCommand(cmd);
    }

    public final void setSelectCommand(Command cmd) {
	// Lists of other types ignore the call.
	if (listType == Choice.IMPLICIT) {
	    if (listSelectCommand != null) {
		super.removeCommand(listSelectCommand);
	    }

	    listSelectCommand = cmd;
	    // With an empty list the new command waits for insertItem to add it on the first append.
	    if (itemList.size() > 0 && cmd != null) {
		addCommand(cmd);
	    }

	    itemList.selectCommand = cmd;
	}
    }

    public final String getName() { return "list"; }
}
