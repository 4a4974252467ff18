package ri.core.util;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/** Puts text on the system clipboard. */
public class ClipboardUtil {

	public static void putToClipboard(String s) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s), null);
	}
}
