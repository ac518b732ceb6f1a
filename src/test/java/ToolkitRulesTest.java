/*
 * Checks the UI toolkit's rules on small inputs. The text helpers split, wrap by font width,
 * tokenize markup, round and decode base64. TextField is checked for key handling and its editor,
 * and ChoiceGroup for selection. The grid and flow layouts are checked for row counts and item
 * positions, a FormCanvas for painting, and ActionMenu for tagging its items. Emu.start runs once
 * before any test, and steps that open an editor or paint run inside Emu.ui.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the text helpers, text fields, choices, layouts, screens and a page's item list. */
public class ToolkitRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	/**
	 * Joins the parts with '|' so an array compares as one string; an empty part shows as two bars
	 * side by side.
	 */
	private static String join(String[] parts) {
		String s = "";
		for (int i = 0; i < parts.length; i++) {
			s += (i > 0 ? "|" : "") + parts[i];
		}
		return s;
	}

	@Test
	public void splitKeepsEveryField() {
		// Empty fields between and after separators are kept: "a??b?" yields four parts, two of
		// them empty.
		assertEquals("a||b|", join(TextWrap.split("a??b?", '?')));
		assertEquals("abc", join(TextWrap.split("abc", '?')));
	}

	@Test
	public void wrapBreaksAtTheLastSpaceOrInsideALongWord() {
		Font f = Font.getDefaultFont();
		String text = "aaa bbb ccc";
		// A width of 0, or one equal to the width of the whole text, leaves the text on one line.
		assertEquals(text, join(TextWrap.wrap(text, f, 0, 50)));
		assertEquals(text, join(TextWrap.wrap(text, f, f.stringWidth(text), 50)));
		// One pixel more than the width of "aaa bbb " fits both words, so the break falls at the
		// second space and the space is dropped.
		int upToSecondSpace = f.stringWidth("aaa bbb ") + 1;
		assertEquals("aaa bbb|ccc", join(TextWrap.wrap(text, f, upToSecondSpace, upToSecondSpace)));
		// the first line has its own width
		assertEquals("aaa|bbb ccc", join(TextWrap.wrap(text, f, f.stringWidth("aaa b"), upToSecondSpace)));
		// The newline starts a new line and is not kept in either line.
		assertEquals("ab|cd", join(TextWrap.wrap("ab\ncd", f, 100, 100)));
		// A word with no space is cut where the width runs out: six a's at a width of three a's
		// give two lines of three.
		int three = f.stringWidth("aaa") + 1;
		assertEquals("aaa|aaa", join(TextWrap.wrap("aaaaaa", f, three, three)));

		// the word after a break counts in the next line, and a word too long is broken
		int width = f.stringWidth("aa aaa") + 1;
		String[] lines = TextWrap.wrap("aa aaaaaa", f, width, width);
		assertTrue(lines.length > 2);
		// Removing the bars must give back all eight letters, none lost or doubled, and each line
		// must stay narrower than the width.
		assertEquals("aaaaaaaa", join(lines).replace("|", ""));
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], f.stringWidth(lines[i]) < width);
		}
	}

	@Test
	public void tokenizeSplitsMarkupIntoTagAndTextPairs() {
		// The result alternates tag and text. A closing tag becomes an empty tag, and text before
		// any tag gets an empty tag. In the last case the stray "<" leaves "<i>x</i>" inside the
		// text, and "<b></b>" adds nothing.
		assertEquals("<b>|Hours||11am", join(TextParser.tokenize("<b>Hours</b>11am")));
		assertEquals("|a |<y>|b\nc", join(TextParser.tokenize("a <y>b\nc")));
		assertEquals("|1 < 2 <i>x</i>", join(TextParser.tokenize("1 < 2 <i>x</i><b></b>")));
	}

	@Test
	public void roundIsHalfUp() {
		// Halves round upward: 0.125 to two places gives 0.13, and -2.5 gives -2.0, toward
		// positive infinity rather than away from zero.
		assertEquals(0.13, TextParser.round(0.125, 2), 1e-12);
		assertEquals(-2.0, TextParser.round(-2.5, 0), 0);
	}

	@Test
	public void decodeBytesIsBase64SkippingOtherCharacters() {
		byte[] data = "xxTWFu\nTWE=yy".getBytes();
		// Offset 2 and length 9 take the span between the x's and the y's, and the newline inside
		// that span is skipped.
		assertEquals("ManMa", new String(TextParser.decodeBytes(data, 2, 9, 0)));
		// '/' and '+' are read as base64 digits, and the resulting bytes come back as signed Java
		// bytes.
		assertArrayEquals(new byte[] {-1, -17}, TextParser.decodeBytes("/+8=".getBytes(), 0, 4, 0));
	}

	@Test
	public void emailKeyCyclesThroughThePipeSymbol() {
		TextField field = new TextField("Mail:", "a", 20, 1);
		// style key 29: keys type into the field itself
		field.setStyle(new Style("direct", null, 0, 0, 0, null, null, new int[] {29}, new Object[] {Boolean.TRUE}));
		// key 1 offers .-_@!#$%&'*+/=?^`{|}~1: the 19th press shows '|', the 20th '}'
		for (int i = 0; i < 20; i++) {
			field.handleKey(Canvas.KEY_NUM1, 0);
		}
		assertEquals("a}", field.getText());
	}

	@Test
	public void passwordEditorCancelKeepsThePassword() throws Exception {
		final TextField field = new TextField("Password:", "secret", 20, 0x10000);
		// Opens the editor with FIRE and cancels, then opens it again and confirms without typing.
		// The password must still be "secret" afterwards.
		Emu.ui(() -> {
			field.handleKey(0, Canvas.FIRE);
			field.commandAction(Commands.cancelCommand, null);
			field.handleKey(0, Canvas.FIRE);
			field.commandAction(Commands.okCommand, null);
		});
		assertEquals("secret", field.getText());
	}

	@Test
	public void exclusiveChoiceKeepsTheSelectedItemItIsGiven() {
		// With no item marked as selected, the group reports -1 rather than picking the first
		// item.
		ChoiceGroup none = new ChoiceGroup(null, 1, null, null, false);
		none.append(new CheckItem("a", null, 1, null));
		assertEquals(-1, none.getSelectedIndex());

		CheckItem on = new CheckItem("b", null, 1, null);
		on.setSelected(true);
		// An item that is already selected when passed in stays selected and is reported at index
		// 0.
		ChoiceGroup group = new ChoiceGroup(null, 1, new CheckItem[] {on}, null, false);
		assertTrue(on.selected);
		assertEquals(0, group.getSelectedIndex());
	}

	@Test
	public void implicitChoicePassesItsSelectCommandToItsHandler() {
		ChoiceGroup group = new ChoiceGroup(null, 3, ChoiceGroup.createItems(new String[] {"a", "b"}, null, 3, null), null, true);
		final Command[] got = new Command[1];
		group.commandHandler = new CommandHandler() {
			public void commandAction2(Command c, Item item) {
				got[0] = c;
			}
		};
		Command pick = new Command("Pick", Command.ITEM, 1);
		// Focusing item 1 and passing the group its select command selects that item and forwards
		// the same Command object to commandHandler.
		group.setSelectCommand(pick);
		group.setFocusIndex(1);
		group.handleCommand(pick);
		assertEquals(1, group.getSelectedIndex());
		assertSame(pick, got[0]);
	}

	@Test
	public void gridLayoutCountsAPartRowAsARow() {
		Layout grid = new Layout();
		grid.layoutType = 1;
		grid.columnCount = 3;
		ItemGroup group = new ItemGroup(false);
		for (int i = 0; i < 4; i++) {
			group.addItem(new TextItem(null, "a"));
		}
		// Four items in three columns need a second, partial row. Removing one item leaves exactly
		// one full row.
		grid.measure(group, 120, 120);
		assertEquals(2, grid.rowCount);
		assertTrue(grid.multiRow);
		group.removeItem(3);
		grid.measure(group, 120, 120);
		assertEquals(1, grid.rowCount);
	}

	@Test
	public void flowLayoutFillsRowsToItsWidthAndAlignsThem() {
		ItemGroup group = new ItemGroup(false, Strings.defaultStyle);
		TextItem a = new TextItem(null, "aaaa");
		TextItem b = new TextItem(null, "aaaa\naaaa");
		TextItem c = new TextItem(null, "aaaa aaaa aaaa aaaa aaaa");
		// right (2) and bottom (0x20) aligned
		a.layoutFlags = b.layoutFlags = c.layoutFlags = 0x22;
		group.addItem(a);
		group.addItem(b);
		group.addItem(c);
		// w is the width of "aaaa". A row 2.5w wide fits a and b side by side, since each line of
		// b is "aaaa", but not c, whose text wraps.
		int w = a.measureWidth(200, 200);
		int width = 2 * w + w / 2;
		new FlowLayout().layout(group, width, 10 * width);
		// a and b share the first row, c wraps to the second and its lines to the width; rows lie at the right
		assertEquals(width - 2 * w, a.x);
		// Bottom alignment lowers a by the height it lacks against b. c starts one style gap below
		// the first row, whose height is b's.
		assertEquals(b.height - a.height, a.y);
		assertEquals(0, b.y);
		assertTrue(c.width <= width);
		assertEquals(width - c.width, c.x);
		assertEquals(b.height + Strings.defaultStyle.gap, c.y);
	}

	@Test
	public void aScreenWithoutAMenuPaints() throws Exception {
		// The anonymous subclass only supplies getName and passes null as the second argument.
		// Painting into an offscreen 240x320 image on the UI thread must not throw.
		final FormCanvas canvas = new FormCanvas("t", null, false) {
			public String getName() {
				return "form";
			}
		};
		Emu.ui(() -> canvas.paint(Image.createImage(240, 320).getGraphics()));
	}

	@Test
	public void actionMenuTagsItemsAndShowsThemForItsPage() {
		ActionMenu menu = new ActionMenu(0, "Title");
		TextItem tagged = new TextItem(null, "a");
		TextItem plain = new TextItem(null, "b");
		TextItem other = new TextItem(null, "c");
		menu.defaultCommand = Commands.selectCommand;
		// add with true tags the item with 7, which indexOf then reports, and gives it the menu's
		// default command. append leaves an item untagged, so indexOf gives -1 and its default
		// command stays null.
		menu.add(tagged, true, 7);
		menu.append(plain);
		assertEquals(7, menu.indexOf(tagged));
		assertEquals(-1, menu.indexOf(plain));
		assertEquals(-1, menu.indexOf(other));
		assertFalse(menu.contains(other));
		assertSame(Commands.selectCommand, tagged.defaultCommand);
		assertNull(plain.defaultCommand);
		TextItem crumb = new TextItem(null, "d");
		crumb.setDefaultCommand(Commands.OPEN);
		// An item that already has a default command keeps it when inserted with a tag.
		menu.insert(crumb, true, 8);
		assertSame(Commands.OPEN, crumb.defaultCommand);

		CommandHandler page = new CommandHandler() {
			public void commandAction2(Command c, Item item) {
			}
		};
		menu.owner = page;
		MainView.Form form = new MainView.Form("t");
		form.addItem(other);
		// Showing the menu on a form that already holds one item gives the form's menu four
		// entries, with the tagged item at index 1. The untagged item gets the menu's owner as its
		// commandHandler.
		menu.show(form, 0);
		assertEquals(4, form.menu.size());
		assertSame(tagged, form.menu.getItem(1));
		assertSame(page, plain.commandHandler);
		// clear empties the menu and forgets its tags, so contains no longer finds the tagged
		// item.
		menu.clear();
		assertEquals(0, menu.itemCount());
		assertFalse(menu.contains(tagged));
	}
}
