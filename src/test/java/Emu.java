import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: the stand-in server and the real MIDlet, started once per JVM in
 * MicroEmulator's headless mode, and driven as a user drives it.
 */
public final class Emu {
	static MainView app;
	static int port;

	static synchronized MainView start() throws Exception {
		if (app != null) {
			return app;
		}
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/StandInServer.java", "" + port)
				.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				server.destroy();
			}
		});
		for (int i = 0; ; i++) {
			try {
				new Socket("localhost", port).close();
				break;
			} catch (Exception e) {
				Assert.assertTrue("stand-in server did not start", i < 300);
				Thread.sleep(100);
			}
		}
		System.setProperty("sipfinder.server", "http://localhost:" + port + "/sipfinder");
		// the record stores live in a fresh folder of the build's
		File home = new File("target/emu-home").getAbsoluteFile();
		new ProcessBuilder("rm", "-rf", home.getPath()).start().waitFor();
		System.setProperty("user.home", home.getPath());
		return restart();
	}

	/** Starts the MIDlet (again): what it shows comes from the record stores. */
	static MainView restart() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "MainView"});
		for (int i = 0; MIDletBridge.getCurrentMIDlet() == app; i++) {
			Assert.assertTrue("the MIDlet did not start", i < 200);
			Thread.sleep(50);
		}
		app = (MainView) MIDletBridge.getCurrentMIDlet();
		waitFor("I'm @");
		return app;
	}

	/** The screen on display. */
	static FormCanvas current() {
		Displayable d = Strings.display.getCurrent();
		return d instanceof FormCanvas ? (FormCanvas) d : null;
	}

	/** The texts of the items on display, one a line. */
	static String screen() {
		FormCanvas c = current();
		StringBuffer b = new StringBuffer();
		for (int i = 0; c != null && i < c.menu.size(); i++) {
			Item item = c.menu.getItem(i);
			if (item.label != null && item.label.length() > 0) {
				b.append(item.label).append('\n');
			}
			if (item instanceof TextItem) {
				b.append(((TextItem) item).text).append('\n');
			}
		}
		return b.toString();
	}

	static MapView map() throws InterruptedException {
		for (int i = 0; !(Strings.display.getCurrent() instanceof MapView); i++) {
			Assert.assertTrue("no map on display", i < 200);
			Thread.sleep(50);
		}
		return (MapView) Strings.display.getCurrent();
	}

	static void waitFor(String text) throws InterruptedException {
		for (int i = 0; screen().indexOf(text) < 0; i++) {
			Assert.assertTrue("no \"" + text + "\" on screen:\n" + screen(), i < 200);
			Thread.sleep(50);
		}
		Thread.sleep(100);
	}

	static Item find(String text) throws InterruptedException {
		waitFor(text);
		FormCanvas c = current();
		for (int i = 0; i < c.menu.size(); i++) {
			Item item = c.menu.getItem(i);
			if (item instanceof TextItem && ((TextItem) item).text != null
					&& ((TextItem) item).text.indexOf(text) >= 0) {
				return item;
			}
		}
		throw new AssertionError(text);
	}

	static void key(int gameAction) {
		FormCanvas c = current();
		int code = c.getKeyCode(gameAction);
		c.keyPressed(code);
		c.keyReleased(code);
	}

	/** Focuses the item showing the text and presses FIRE. */
	static void select(String text) throws InterruptedException {
		Item item = find(text);
		current().setFocus(item);
		PageDisplay.lastCommand = null;
		key(Canvas.FIRE);
	}

	/** Picks a command of the focused item from the options menu. */
	static void option(String text, String label) throws InterruptedException {
		Item item = find(text);
		FormCanvas c = current();
		c.setFocus(item);
		for (int i = 0; i < item.commands.count; i++) {
			Command cmd = (Command) item.commands.get(i);
			if (cmd.getLabel().equals(label)) {
				PageDisplay.lastCommand = null;
				c.handleCommand(cmd);
				return;
			}
		}
		throw new AssertionError("no option " + label + " on " + text);
	}

	/** Types into the text field whose label is given, as its editor's OK does. */
	static void type(String label, String text) throws InterruptedException {
		FormCanvas c = current();
		for (int i = 0; i < c.menu.size(); i++) {
			Item item = c.menu.getItem(i);
			if (item instanceof TextField && label.equals(item.label)) {
				((TextField) item).setText2(text);
				return;
			}
		}
		throw new AssertionError("no field " + label + ":\n" + screen());
	}

	static void home() throws Exception {
		start().showMainMenu();
		waitFor("I'm @");
	}
}
