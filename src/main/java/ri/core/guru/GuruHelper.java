package ri.core.guru;

import java.awt.Frame;

public class GuruHelper {

	/** Brings the window to the front, restoring it first if iconified. */
	public static void doZorderTopFor(Frame frame) {
		if ((frame.getExtendedState() & Frame.ICONIFIED) != 0) {
			frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
		}
		frame.toFront();
		frame.requestFocus();
	}
}
