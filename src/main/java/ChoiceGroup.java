/*
 * Keeps a list of CheckItem rows and tracks what is selected according to the choice type fixed at
 * construction: one selected index for exclusive and implicit groups, per-item flags for multiple
 * groups. Key presses, key releases and the Select, Mark and Unmark commands all lead into
 * setSelected, which updates the items and then moves focus or records a pending focus. In an
 * implicit group a selection also dispatches the select command to the enclosing form. applyStyle
 * and setSelectCommand install this group as its own command handler, and commandAction2 passes
 * commands it does not consume on to the saved listener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ChoiceGroup extends ItemGroup implements CommandHandler {
	public static final Command MARK_COMMAND = new Command("Mark", 0x8, 9);
	public static final Command UNMARK_COMMAND = new Command("Unmark", 0x8, 10);

	/**
	 * Index of the one selected item in exclusive and implicit groups, -1 while nothing is
	 * selected; setSelected never writes it in multiple groups.
	 */
	private int selectedIndex = -1;
	private boolean multiple;
	public int choiceType;
	private boolean implicit;
	public Command selectCommand;
	/**
	 * Handler that commandAction2 forwards commands to, taken from commandHandler on the first
	 * setSelectCommand call unless setListener already set it.
	 */
	private CommandHandler listener;

	public ChoiceGroup(final String text, final int choiceType,
			final CheckItem[] items, final Style cellStyle, final boolean itemStyled) {
		super(text, false, cellStyle, -1);
		// 1 = exclusive, 2 = multiple, 3 = implicit
		switch (choiceType) {
			case Choice.EXCLUSIVE:
				break;
			case Choice.MULTIPLE:
				multiple = true;
				break;
			case Choice.IMPLICIT:
				// An implicit group is only accepted when itemStyled is true; any other choice
				// type value is also rejected.
				if (!itemStyled) {
					throw new IllegalArgumentException();
				}
				implicit = true;
				pendingFocus = true;
				break;
			default:
				throw new IllegalArgumentException();
		}
		this.choiceType = choiceType;
		if (items != null) {
            for (int i = 0; i < items.length; i++) {
                append(items[i]);
            }
        }
	}

	/**
	 * The image array, when given, must have one entry per string so image[i] pairs with text[i];
	 * a null image array gives every item a null image.
	 */
	public final static CheckItem[] createItems(final String[] text, final Image[] image, final int imageRight, final Style style)
	{
		if (image != null && image.length != text.length) {
			throw new IllegalArgumentException();
		}
		final CheckItem[] items = new CheckItem[text.length];
		for (int i = 0; i < text.length; i++) {
			final Image di = image != null ? image[i] : null;
			items[i] = new CheckItem(text[i], di, imageRight, style);
		}
		return items;
	}

	public CheckItem getItem(final int index) {
		return (CheckItem)items.get(index);
	}

	final public int append(final CheckItem item) {
		return appendItem(item, null);
	}

	private int appendItem(final CheckItem item, final Style itemStyle) {
		addItem(item);
		if (itemStyle != null) {
			item.setStyle(itemStyle);
		}
		// The new item's index is taken as count - 1 after adding, e.g. appending to a group of 3
		// items returns 3.
		final int index = items.count - 1;
		// In an exclusive group an item appended already selected takes over the selection and
		// clears the previously selected item.
		if (choiceType == Choice.EXCLUSIVE && item.selected) {
			if (selectedIndex != -1) {
				getItem(selectedIndex).setSelected(false);
			}
			selectedIndex = index;
		}
		return index;
	}

	final public int getSelectedIndex() {
		if (multiple || items.count == 0) {
			return -1;
		} else if (implicit && focusedIndex != -1) {
			return focusedIndex;
		} else {
                    return selectedIndex;
                }
	}

	final public void setSelected(final int index, final boolean selected) {
		if (multiple) {
			((CheckItem) items.get(index)).setSelected(selected);
		} else if (selected) {
			if (selectedIndex != -1) {
				((CheckItem) items.get(selectedIndex)).setSelected(false);
			}
			final CheckItem item = (CheckItem) items.get(index);
			item.setSelected(true);
			selectedIndex = index;
			if (visible) {
				if (needsLayout) {
					focusAt(index, item, 0);
				} else {
					pendingFocus = true;
					pendingIndex = index;
				}
			}
		} else {
                    // Outside multiple groups a deselect request is ignored, so the single
                    // selection can be replaced but not cleared.
                    return;
                }

		if (needsLayout) {
			needsLayout = false;
			invalidate();
		}
	}

	public final String getTypeName() {
		return "choicegroup";
	}

	final public boolean handleKey(final int keyCode,
			final int gameAction) {
		if (items.count == 0) {
			return super.handleKey(keyCode, gameAction);
		}
		boolean handled = false;
		// The base group handles the key first; only keys it does not consume are treated as
		// choice actions.
		if ((handled = super.handleKey(keyCode, gameAction)) == false) {
			final CheckItem item = (CheckItem) focusedItem;
			// KEY_NUM5 is excluded so that, even when it maps to FIRE, it falls through to the
			// number-key branch and picks the fifth item.
			if (gameAction == Canvas.FIRE
					&& keyCode != Canvas.KEY_NUM5 && item != null) {
				item.dismiss();
				if (multiple) {
					item.toggle();
				} else {
					setSelected(focusedIndex, true);
				}
				handled = true;
			} else {
				if (keyCode >= Canvas.KEY_NUM1
						&& keyCode <= Canvas.KEY_NUM9) {
					// Keys 1 to 9 map to indexes 0 to 8, e.g. key 3 selects the third item; items
					// after the ninth cannot be picked this way.
					int index = keyCode - Canvas.KEY_NUM1;
					if (index < items.count) {
						final CheckItem indexItem = getItem(index);
						// An item whose selectable is 0 is skipped and the key stays unhandled.
						if (indexItem.selectable != 0) {
							setSelected(index, true);
							final FormCanvas fp;
							if (implicit && (fp = getForm()) != null) {
								fp
										.dispatchCommand(selectCommand != null ? selectCommand
												: ChoiceList.SELECT_COMMAND);
							}
							invalidate();
							handled = true;
						}
					}
				}
			}
		}
		return handled;
	}

	final public boolean handleKeyUp(final int keyCode,
			final int gameAction) {
		// On release of FIRE from a key other than 5, an armed focused item collapses; an implicit
		// group then dispatches selectCommand, or the default select command when none is set.
		if (gameAction == Canvas.FIRE
				&& keyCode != Canvas.KEY_NUM5) {
			final CheckItem item = (CheckItem) focusedItem;
			if (item != null && item.armed) {
				item.collapse();
				final FormCanvas fp;
				if (implicit && (fp = getForm()) != null) {
					fp.dispatchCommand(selectCommand != null ? selectCommand
							: ChoiceList.SELECT_COMMAND);
					return true;
				}
			}
		}
		return super.handleKeyUp(keyCode, gameAction);
	}

	final public void setSelectCommand(final Command command) {
		// The default commands this group added are removed before the new one is added, so only
		// one select command stays attached.
		if (choiceType == Choice.MULTIPLE) {
			removeCommand(MARK_COMMAND);
		} else {
			removeCommand(ChoiceList.SELECT_COMMAND);
			if (selectCommand != null) {
				removeCommand(selectCommand);
			}
		}
		if (listener == null) {
			listener = commandHandler;
		}
		addCommand(command);
		selectCommand = command;
		defaultCommand = command;
		commandHandler = this;
	}

	public final void applyStyle(final Style style, final boolean first) {
		super.applyStyle(style, first);
		if (choiceType == Choice.MULTIPLE) {
			addCommand(MARK_COMMAND);
			addCommand(UNMARK_COMMAND);
		} else if (choiceType == Choice.EXCLUSIVE
				&& currentItem == null) {
			addCommand(ChoiceList.SELECT_COMMAND);
		}
		commandHandler = this;
	}

	final public void commandAction2(final Command command, final Item item) {
		if (command == ChoiceList.SELECT_COMMAND
				|| command == MARK_COMMAND
				|| command == selectCommand) {
			// A focused item is selected, and for a non-implicit group on a FormScreen the command
			// ends here; in every other case it also reaches the listener.
			if (focusedIndex != -1) {
				setSelected(focusedIndex, true);
				if (choiceType != Choice.IMPLICIT
						&& getForm() instanceof FormScreen) {
					return;
				}
			}
		} else if (command == UNMARK_COMMAND) {
			if (focusedIndex != -1) {
				setSelected(focusedIndex, false);
				if (choiceType != Choice.IMPLICIT
						&& getForm() instanceof FormScreen) {
					return;
				}
			}
		}
		if (listener != null) {
			listener.commandAction2(command, item);
		}
	}

	final public void setListener(final CommandHandler listener) {
		this.listener = listener;
	}
}
