package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Stand-in for MMAPI's VideoControl, which MicroEmulator 2.0.4 does not ship:
 * the two members MediaPlayback calls. MicroEmulator's players hand out no such
 * control, so this is only a type.
 */
public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setVisible(boolean visible);
}
