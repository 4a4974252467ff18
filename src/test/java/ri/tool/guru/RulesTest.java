/*
 * Checks the conversions and list handling that the window tests rely on, without the server:
 * RiNumC's two alphabets, its 1990 GMT epoch and its rejection of invalid digits, addCommas
 * grouping, CalcDialog's handling of bad and empty input, and how PComboBox2 orders and caps its
 * saved entries. It reuses GuruTimenowTest's find, text and onEdt.
 */
package ri.tool.guru;

import static org.junit.Assert.assertEquals;
import static ri.tool.guru.GuruTimenowTest.find;
import static ri.tool.guru.GuruTimenowTest.onEdt;
import static ri.tool.guru.GuruTimenowTest.text;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Test;

import ri.core.panel.PComboBox2;
import ri.core.util.RiNumC;

/** The rules that the jobs rest on. */
public class RulesTest {

	@Test
	public void riNumCUsesBothAlphabetsBothWays() {
		RiNumC r = new RiNumC(1023, false);
		r.setConversionBase(32);
		// 1023 is 31×32+31, and Z is index 31 of the base-32 alphabet; in base 36 it is 28×36+15,
		// which gives S and F.
		assertEquals("ZZ", r.toString());
		r.setConversionBase(36);
		assertEquals("SF", r.toString());
		assertEquals(1023, new RiNumC("ZZ", 32, false).toLong());
		// 35×36+35 = 1295.
		assertEquals(1295, new RiNumC("ZZ", 36, false).toLong());
	}

	@Test(expected = NumberFormatException.class)
	public void aCharacterOutsideTheBase32AlphabetThrows() {
		// The base-32 alphabet has no D, I, O or Q, so D fails the lookup.
		new RiNumC("12D", 32, false);
	}

	@Test
	public void guruTimeCountsFrom1990Gmt() {
		// The formatter is static and shared, so setting GMT here makes the result independent of
		// the machine's zone; the setting also stays in effect for later tests.
		RiNumC.setDateFormatterTimezone(TimeZone.getTimeZone("GMT"));
		RiNumC zero = new RiNumC(0, false);
		zero.setConversionBase(36);
		assertEquals("0 1-Jan-1990   0:00:00", zero + " " + zero.toDateString());
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// clear zeroes every field, milliseconds included, so the instant is exactly midnight GMT.
		cal.clear();
		cal.set(1990, Calendar.JANUARY, 2);
		assertEquals(86400, new RiNumC(cal, false).toLong());
		assertEquals(cal.getTimeInMillis(), new RiNumC(86400, false).getAsCalendar().getTimeInMillis());
	}

	@Test
	public void addCommasGroupsEveryNumberOfMoreThanThreeDigits() {
		assertEquals("-", GuruTimenow.addCommas("-"));
		assertEquals("123", GuruTimenow.addCommas("123"));
		assertEquals("1,234", GuruTimenow.addCommas("1234"));
		assertEquals("1,166,332,770", GuruTimenow.addCommas("1166332770"));
	}

	@Test
	public void calculatorRejectsANonNumberAndLeavesEmptyInputEmpty() throws Exception {
		onEdt(() -> {
			CalcDialog calc = new CalcDialog(null);
			JTextField in = find(calc, JTextField.class, "Gurutime (integer)");
			AbstractButton convert = find(calc, AbstractButton.class, "Convert time integer to time fields");
			in.setText("12x4");
			convert.doClick();
			assertEquals("error converting number", text(calc, "Date/Time"));
			in.setText("");
			convert.doClick();
			assertEquals("", text(calc, "Date/Time"));
			calc.dispose();
			return null;
		});
	}

	@Test
	public void guruListKeepsTheMostRecentFirstUpToItsCap() throws Exception {
		Preferences.userNodeForPackage(RulesTest.class).remove("rulesList");
		List<String> items = onEdt(() -> {
			PComboBox2 box = new PComboBox2(RulesTest.class, "rulesList", 3, "a,b,c");
			JTextField editor = (JTextField) box.getEditor().getEditorComponent();
			editor.setText("d");
			editor.postActionEvent();
			// Selecting b fires an action; with a cap of 3 the list goes from a,b,c to d,a,b after
			// d is typed, then to b,d,a.
			box.setSelectedItem("b");
			PComboBox2 next = new PComboBox2(RulesTest.class, "rulesList", 3, "a,b,c");
			List<String> l = new ArrayList<String>();
			for (int i = 0; i < next.getItemCount(); i++) {
				l.add(next.getItemAt(i));
			}
			return l;
		});
		assertEquals("[b, d, a]", items.toString());
	}
}
