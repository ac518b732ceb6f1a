/*
 * Passes the key-event suppression flag to GameCanvas; adds nothing.
 */
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Plain GameCanvas subclass.
 *
 */
public final class GameView extends GameCanvas {
	public GameView(boolean suppressKeyEvents) {
		super(suppressKeyEvents);
	}
}
