package ri.core.panel;

import java.awt.Frame;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/** A modal About dialog that shows its lines. */
public class AboutBox {

	/** @param icon null for the default one */
	public AboutBox(Frame owner, String[] lines, Icon icon) {
		JOptionPane.showMessageDialog(owner, lines, "About", JOptionPane.INFORMATION_MESSAGE, icon);
	}

	/** e.g. "2008-2026", from firstYear to the current year */
	public static String getYearStringFor(int firstYear) {
		return new StringBuilder().append(firstYear).append('-')
				.append(Calendar.getInstance().get(Calendar.YEAR)).toString();
	}
}
