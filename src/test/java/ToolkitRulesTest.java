import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the text helpers and of a page's item list. */
public class ToolkitRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	private static String join(String[] parts) {
		String s = "";
		for (int i = 0; i < parts.length; i++) {
			s += (i > 0 ? "|" : "") + parts[i];
		}
		return s;
	}

	@Test
	public void splitKeepsEveryField() {
		assertEquals("a||b|", join(TextWrap.split("a??b?", '?')));
		assertEquals("abc", join(TextWrap.split("abc", '?')));
	}

	@Test
	public void wrapBreaksAtTheLastSpaceOrInsideALongWord() {
		Font f = Font.getDefaultFont();
		String text = "aaa bbb ccc";
		assertEquals(text, join(TextWrap.wrap(text, f, 0, 50)));
		assertEquals(text, join(TextWrap.wrap(text, f, f.stringWidth(text), 50)));
		int upToSecondSpace = f.stringWidth("aaa bbb ") + 1;
		assertEquals("aaa bbb|ccc", join(TextWrap.wrap(text, f, upToSecondSpace, upToSecondSpace)));
		// the first line has its own width
		assertEquals("aaa|bbb ccc", join(TextWrap.wrap(text, f, f.stringWidth("aaa b"), upToSecondSpace)));
		assertEquals("ab|cd", join(TextWrap.wrap("ab\ncd", f, 100, 100)));
		int three = f.stringWidth("aaa") + 1;
		assertEquals("aaa|aaa", join(TextWrap.wrap("aaaaaa", f, three, three)));

		// the word after a break counts in the next line, and a word too long is broken
		int width = f.stringWidth("aa aaa") + 1;
		String[] lines = TextWrap.wrap("aa aaaaaa", f, width, width);
		assertTrue(lines.length > 2);
		assertEquals("aaaaaaaa", join(lines).replace("|", ""));
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], f.stringWidth(lines[i]) < width);
		}
	}

	@Test
	public void tokenizeSplitsMarkupIntoTagAndTextPairs() {
		assertEquals("<b>|Hours||11am", join(TextParser.tokenize("<b>Hours</b>11am")));
		assertEquals("|a |<y>|b\nc", join(TextParser.tokenize("a <y>b\nc")));
		assertEquals("|1 < 2 <i>x</i>", join(TextParser.tokenize("1 < 2 <i>x</i><b></b>")));
	}

	@Test
	public void roundIsHalfUp() {
		assertEquals(0.13, TextParser.round(0.125, 2), 1e-12);
		assertEquals(-2.0, TextParser.round(-2.5, 0), 0);
	}

	@Test
	public void decodeBytesIsBase64SkippingOtherCharacters() {
		byte[] data = "xxTWFu\nTWE=yy".getBytes();
		assertEquals("ManMa", new String(TextParser.decodeBytes(data, 2, 9, 0)));
		assertArrayEquals(new byte[] {-1, -17}, TextParser.decodeBytes("/+8=".getBytes(), 0, 4, 0));
	}

	@Test
	public void actionMenuTagsItemsAndShowsThemForItsPage() {
		ActionMenu menu = new ActionMenu(0, "Title");
		TextItem tagged = new TextItem(null, "a");
		TextItem plain = new TextItem(null, "b");
		TextItem other = new TextItem(null, "c");
		menu.defaultCommand = Commands.selectCommand;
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
		menu.insert(crumb, true, 8);
		assertSame(Commands.OPEN, crumb.defaultCommand);

		CommandHandler page = new CommandHandler() {
			public void commandAction2(Command c, Item item) {
			}
		};
		menu.owner = page;
		MainView.Form form = new MainView.Form("t");
		form.addItem(other);
		menu.show(form, 0);
		assertEquals(4, form.menu.size());
		assertSame(tagged, form.menu.getItem(1));
		assertSame(page, plain.commandHandler);
		menu.clear();
		assertEquals(0, menu.itemCount());
		assertFalse(menu.contains(tagged));
	}
}
