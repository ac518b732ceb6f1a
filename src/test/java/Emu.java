import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: the stand-in server and the real MIDlet, started once per JVM in
 * MicroEmulator's headless mode, and driven as a user drives it.
 */
public final class Emu {
	static MainView app;
	static int port;

	/**
	 * Runs once per JVM. Later calls, from any test class, get the running MIDlet.
	 */
	static synchronized MainView start() throws Exception {
		if (app != null) {
			return app;
		}
		// Binding port 0 yields a free port. It is closed again so the server can take it.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/StandInServer.java", "" + port)
				.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
		// The server process ends with the JVM.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				server.destroy();
			}
		});
		// Polls for up to 300 × 100 ms, about 30 s, until the server accepts connections.
		for (int i = 0; ; i++) {
			try {
				new Socket("localhost", port).close();
				break;
			} catch (Exception e) {
				Assert.assertTrue("stand-in server did not start", i < 300);
				Thread.sleep(100);
			}
		}
		// Set before the MIDlet starts.
		System.setProperty("sipfinder.server", "http://localhost:" + port + "/sipfinder");
		// the record stores live in a fresh folder of the build's
		File home = new File("target/emu-home").getAbsoluteFile();
		// Each JVM starts with empty record stores.
		new ProcessBuilder("rm", "-rf", home.getPath()).start().waitFor();
		System.setProperty("user.home", home.getPath());
		return restart();
	}

	/** Starts the MIDlet (again): what it shows comes from the record stores. */
	static MainView restart() throws Exception {
		// The lists are static and outlive the MIDlet. A restart replaces them so they are read
		// from the stores again.
		if (app != null) {
			// a new VM reads the stored location lists again
			Location.lists = new LocationList[] {new LocationList(10, "prevLocations", false),
					new LocationList(10, "placesViewed", false)};
		}
		// "--rms file" keeps the record stores on disk, so a restart sees what the last run
		// stored.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "MainView"});
		// Waits up to 10 s for a MainView other than the previous one.
		for (int i = 0; MIDletBridge.getCurrentMIDlet() == app || !(MIDletBridge.getCurrentMIDlet() instanceof MainView); i++) {
			Assert.assertTrue("the MIDlet did not start", i < 200);
			Thread.sleep(50);
		}
		app = (MainView) MIDletBridge.getCurrentMIDlet();
		waitFor("I'm @");
		return app;
	}

	/** Something the test does as the user would. */
	interface Action {
		void run() throws Exception;
	}

	/** Runs the action on the event thread, as MicroEmulator runs key presses and paints. */
	static void ui(final Action action) throws Exception {
		// Stays null until the action ends. It then holds TRUE or whatever the action threw.
		final Object[] done = new Object[1];
		Strings.display.callSerially(() -> {
			Object result = Boolean.TRUE;
			try {
				action.run();
			} catch (Throwable t) {
				result = t;
			}
			synchronized (done) {
				done[0] = result;
				done.notifyAll();
			}
		});
		synchronized (done) {
			// an exit ends the MIDlet's event thread
			for (int i = 0; done[0] == null && MIDletBridge.getCurrentMIDlet() == app; i++) {
				Assert.assertTrue("the event thread is stuck", i < 100);
				done.wait(100);
			}
		}
		// A failure inside the action is rethrown here, so it fails the test.
		if (done[0] instanceof Error) {
			throw (Error) done[0];
		} else if (done[0] instanceof Exception) {
			throw (Exception) done[0];
		}
	}

	/** The screen on display. */
	static FormCanvas current() {
		Displayable d = Strings.display.getCurrent();
		return d instanceof FormCanvas ? (FormCanvas) d : null;
	}

	/** The labels and texts of the items on display, one a line. */
	static String screen() throws Exception {
		final StringBuffer b = new StringBuffer();
		ui(() -> {
			FormCanvas c = current();
			for (int i = 0; c != null && i < c.menu.size(); i++) {
				Item item = c.menu.getItem(i);
				if (item.label != null && item.label.length() > 0) {
					b.append(item.label).append('\n');
				}
				if (item instanceof TextItem) {
					b.append(((TextItem) item).text).append('\n');
				}
			}
		});
		return b.toString();
	}

	static MapView map() throws InterruptedException {
		for (int i = 0; !(Strings.display.getCurrent() instanceof MapView); i++) {
			Assert.assertTrue("no map on display", i < 200);
			Thread.sleep(50);
		}
		return (MapView) Strings.display.getCurrent();
	}

	/** Waits until the request threads wait for work and the event thread has shown their answers. */
	static void settle() throws Exception {
		for (int i = 0; ; i++) {
			boolean busy = false;
			// TIMED_WAITING or RUNNABLE counts as busy. Only WAITING and TERMINATED count as idle.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				busy |= t instanceof RequestQueueThread && t.getState() != Thread.State.WAITING
						&& t.getState() != Thread.State.TERMINATED;
			}
			if (!busy) {
				break;
			}
			Assert.assertTrue("a request does not end", i < 200);
			Thread.sleep(50);
		}
		// Runs the answers the request threads queued for the event thread.
		ui(() -> {});
	}

	static void waitFor(String text) throws Exception {
		for (int i = 0; screen().indexOf(text) < 0; i++) {
			Assert.assertTrue("no \"" + text + "\" on screen:\n" + screen(), i < 200);
			Thread.sleep(50);
		}
	}

	/** The first item on display whose label or text holds the given text. */
	static Item find(String text) throws Exception {
		waitFor(text);
		final Item[] found = new Item[1];
		ui(() -> {
			FormCanvas c = current();
			// Walks backwards so the first match in the menu is the one kept.
			for (int i = c.menu.size() - 1; i >= 0; i--) {
				Item item = c.menu.getItem(i);
				if ((item.label + "\n" + (item instanceof TextItem ? ((TextItem) item).text : "")).indexOf(text) >= 0) {
					found[0] = item;
				}
			}
		});
		return found[0];
	}

	/** Presses and releases the key of a game action, as the emulator's keypad does. */
	static void key(final int gameAction) throws Exception {
		ui(() -> {
			DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
			int code = ((Canvas) d.getCurrent()).getKeyCode(gameAction);
			d.keyPressed(code);
			d.keyReleased(code);
		});
		ui(() -> {}); // after the key's events
	}

	/** Gives a command of the screen on display to its listener, as the emulator's soft keys do. */
	static void command(final Command c) throws Exception {
		ui(() -> {
			DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
			d.commandAction(c, d.getCurrent());
		});
		ui(() -> {});
	}

	/** Focuses the item showing the text and presses FIRE. */
	static void select(String text) throws Exception {
		settle();
		final Item item = find(text);
		ui(() -> current().setFocus(item));
		PageDisplay.lastCommand = null;
		key(Canvas.FIRE);
	}

	/** Focuses the item showing the text and picks one of its commands from the options menu. */
	static void option(String text, final String label) throws Exception {
		settle();
		final Item item = find(text);
		ui(() -> {
			current().setFocus(item);
			for (int i = 0; i < item.commands.count; i++) {
				Command cmd = (Command) item.commands.get(i);
				if (cmd.getLabel().equals(label)) {
					PageDisplay.lastCommand = null;
					current().handleCommand(cmd);
					// The first command with that label is taken. With none, the AssertionError
					// reaches the test through ui().
					return;
				}
			}
			throw new AssertionError("no option " + label + " on " + item);
		});
	}

	/** The labels of the commands of the item showing the text, one a line. */
	static String options(String text) throws Exception {
		final Item item = find(text);
		final StringBuffer b = new StringBuffer();
		ui(() -> {
			for (int i = 0; i < item.commands.count; i++) {
				b.append(((Command) item.commands.get(i)).getLabel()).append('\n');
			}
		});
		return b.toString();
	}

	/** Types into the text field with the given label, as its editor's OK does. */
	static void type(String label, final String text) throws Exception {
		final TextField field = (TextField) find(label);
		// Sets the field directly without opening its editor.
		ui(() -> field.setString(text));
	}

	static void home() throws Exception {
		start();
		ui(() -> app.showMainMenu());
		waitFor("I'm @");
	}
}
