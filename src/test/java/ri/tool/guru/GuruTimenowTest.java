/*
 * Drives a live GuruTimenow window against a server process run from stubs/GuruServer.java on
 * localhost:50010, reading the UI by what the user sees (label text, button text, tool tips,
 * border titles) through find and text. Every UI read or action goes through onEdt, and waitFor
 * polls until an asynchronous result shows up. The server's output lines collect in _guruSaid so
 * tests can check REGISTER and UNREGISTER, and _guruConsole feeds it commands that it broadcasts
 * to registered apps. The server starts once per class; each test gets a fresh window from the
 * default Guru list and ends with it exited and every window disposed.
 */
package ri.tool.guru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ri.core.guru.GuruAccess;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.panel.PComboBox2;
import ri.core.riri.RiriApp;
import ri.core.util.RiNumC;

/** The jobs of GuruTimenow and its Calculator, against the Guru stand-in on localhost:50010. */
public class GuruTimenowTest {
	/**
	 * Shared by every test and destroyed only after the last one.
	 */
	private static Process _guru;
	/**
	 * Lines written here are console commands; the server turns them into TOP, EXIT, USER and MSG
	 * for each registered app.
	 */
	private static PrintWriter _guruConsole;
	/** What the stand-in prints */
	private static final List<String> _guruSaid = Collections.synchronizedList(new ArrayList<String>());
	private GuruTimenow _gtn;

	@BeforeClass
	public static void startGuru() throws Exception {
		// Runs the source file with this JVM's own java launcher, so the relative path needs the
		// project root as the working directory; stderr is merged so errors also land in
		// _guruSaid.
		_guru = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/GuruServer.java").redirectErrorStream(true).start();
		_guruConsole = new PrintWriter(_guru.getOutputStream(), true);
		final BufferedReader out = new BufferedReader(new InputStreamReader(_guru.getInputStream()));
		// Drains the process output continuously, so a full pipe never blocks the server and tests
		// can count what it printed.
		new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					_guruSaid.add(line);
				}
			} catch (IOException e) {
			}
		}).start();
		// Without this wait the first window could try to connect before the server socket is
		// listening.
		waitFor(() -> _guruSaid.contains("Guru stand-in listening on localhost:50010"));
	}

	@AfterClass
	public static void stopGuru() {
		_guru.destroy();
	}

	/** Each window starts from the default Guru list. */
	@Before
	public void openWindow() throws Exception {
		// Removes the stored Guru list so PComboBox2 falls back to its defaults; otherwise a host
		// saved by connectsThroughTheGuruConnectionBox, such as localhost:1, would carry into
		// later tests.
		Preferences.userNodeForPackage(GuruTimenow.class).remove("gtnwg");
		_gtn = new GuruTimenow();
		waitFor(() -> text(_gtn, "Connected to: localhost:50010") != null);
	}

	@After
	public void closeWindows() throws Exception {
		onEdt(() -> {
			// Exits before disposing so the app unregisters; exitUnregistersWithTheGuru has
			// already exited once by the time this runs.
			_gtn.ririExitApplication();
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}

	@Test
	public void showsGuruTimeInEveryForm() throws Exception {
		// The field shows "-" until the first Guru time arrives, so this waits for digits and
		// commas.
		waitFor(() -> text(_gtn, "Guru time:").matches("[\\d,]+"));
		String[] shown = onEdt(() -> new String[] {text(_gtn, "Guru time:"), text(_gtn, "Base-32:"), text(_gtn, "Base-36:"),
				dateTimeLabels()});
		long seconds = Long.parseLong(shown[0].replace(",", ""));
		// Allows 2 seconds between the server's reading of the clock and this one; both use this
		// machine's clock.
		assertEquals((System.currentTimeMillis() - 631152000000L) / 1000, seconds, 2);
		assertEquals(GuruTimenow.addCommas(Long.toString(seconds)), shown[0]);
		// Base 32 is checked by parsing with RiNumC, because its alphabet differs from
		// Long.toString's; base 36 uses the standard digits, upper-cased.
		assertEquals(seconds, new RiNumC(shown[1], 32, false).toLong());
		assertEquals(Long.toString(seconds, 36).toUpperCase(), shown[2]);
		// The | is not a pattern letter, so it prints as is, matching how dateTimeLabels joins the
		// two labels.
		SimpleDateFormat fmt = new SimpleDateFormat("d-MMM-yyyy|   H:mm:ss", Locale.ENGLISH);
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		assertEquals(fmt.format(631152000000L + seconds * 1000), shown[3]);
	}

	@Test
	public void connectsThroughTheGuruConnectionBox() throws Exception {
		final List<String> offEdt = Collections.synchronizedList(new ArrayList<String>());
		// Records any status text set off the event thread, so the final assertion can show that
		// every change was made on it.
		onEdt(() -> find(_gtn, JLabel.class, "Connected to: localhost:50010")).addPropertyChangeListener("text", e -> {
			if (!SwingUtilities.isEventDispatchThread()) {
				offEdt.add((String) e.getNewValue());
			}
		});
		connectTo("127.0.0.1:50010");
		waitFor(() -> text(_gtn, "Connected to: 127.0.0.1:50010") != null);
		// A new box on the same preferences key reads the saved list, which proves the typed host
		// was stored first.
		assertEquals("127.0.0.1:50010", new PComboBox2(GuruTimenow.class, "gtnwg", 10, "").getItemAt(0));

		// Nothing is expected to listen on port 1, so the connection fails and every value falls
		// back to "-".
		connectTo("localhost:1");
		waitFor(() -> text(_gtn, "Failed to connect.") != null && text(_gtn, "Guru time:").equals("-"));
		assertEquals("-|-|-", onEdt(() -> text(_gtn, "Base-36:") + "|" + dateTimeLabels()));
		assertEquals("status set off the event thread", "[]", offEdt.toString());
	}

	@Test
	public void clickingAValueCopiesIt() throws Exception {
		String copied = onEdt(() -> {
			JLabel lbl = find(_gtn, JLabel.class, "Base-36:");
			// A single click with button 1 at the label's origin.
			lbl.dispatchEvent(new MouseEvent(lbl, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			return lbl.getText();
		});
		assertEquals(copied, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		assertTrue(onEdt(() -> dialog("Copied to Clipboard:") != null));
	}

	@Test
	public void calculatorConvertsBetweenAllForms() throws Exception {
		final JDialog calc = onEdt(() -> {
			menuItem("Calculator").doClick();
			return dialog("Calculator");
		});
		final String[] boxes = {"Year", "Month", "Date", "Hour", "Min", "Sec"};
		final String[] date = {"2026", "12", "17", "5", "19", "30"};
		assertEquals("1,166,332,770 12S9MV2 JAEK4I", onEdt(() -> {
			for (int i = 0; i < boxes.length; i++) {
				find(calc, JComboBox.class, boxes[i]).setSelectedItem(date[i]);
			}
			find(calc, AbstractButton.class, "Convert time value to all fields below").doClick();
			return text(calc, "Gurutime (integer)") + " " + text(calc, "Base-32 RiNum") + " " + text(calc, "Base-36 RiNum");
		}));

		for (String convert : new String[] {"Convert time integer to time fields", "Convert base 32 value into time fields",
				"Convert base 36 value into time fields"}) {
			// Each pass clears Year and Date/Time first, so the result proves that this button
			// alone refilled them from its source field.
			assertEquals(convert, "2026 12 17 5 19 30 17-Dec-2026   5:19:30", onEdt(() -> {
				find(calc, JComboBox.class, "Year").setSelectedIndex(0);
				find(calc, JTextField.class, "Date/Time").setText("");
				find(calc, AbstractButton.class, convert).doClick();
				StringBuilder sb = new StringBuilder();
				for (String box : boxes) {
					sb.append(find(calc, JComboBox.class, box).getSelectedItem()).append(' ');
				}
				return sb.append(text(calc, "Date/Time")).toString();
			}));
		}

		onEdt(() -> {
			// Close only hides the dialog; the menu then shows the same instance again, with the
			// converted values kept.
			find(calc, AbstractButton.class, "Close").doClick();
			assertFalse(calc.isVisible());
			menuItem("Calculator").doClick();
			return null;
		});
		assertEquals(calc, onEdt(() -> dialog("Calculator")));
		assertEquals("1,166,332,770", onEdt(() -> text(calc, "Gurutime (integer)")));
	}

	@Test
	public void aboutShowsItsLinesWithTheYears() throws Exception {
		// invokeLater, not onEdt, because About opens a modal dialog whose call blocks until it
		// closes, and waiting on it would hang the test.
		SwingUtilities.invokeLater(() -> menuItem("About").doClick());
		waitFor(() -> dialog("About") != null);
		String copyright = "Copyright Sample Devices (c) 2008-" + Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(copyright + "Version: 6", onEdt(() -> text(dialog("About"), copyright) + text(dialog("About"), "Version: 6")));
	}

	@Test
	public void exitUnregistersWithTheGuru() throws Exception {
		// Server output builds up across tests, so the count is relative to what has already been
		// printed.
		int before = count("UNREGISTER Guru Time");
		onEdt(() -> {
			_gtn.ririExitApplication();
			return null;
		});
		waitFor(() -> count("UNREGISTER Guru Time") == before + 1);
	}

	@Test
	public void whatTheGuruSendsReachesTheApp() throws Exception {
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		final RiriApp app = new RiriApp() {
			public void ririExitApplication() {
				hear("exit");
			}
			public void ririUserChanged(String cid) {
				hear("user " + cid);
			}
			public void ririZorderTop() {
				hear("top");
			}
			public void receiveGuruSystemMessage(GuruSystemMessage sm) {
				hear("msg " + sm.getText());
			}
			private void hear(String s) {
				heard.add(SwingUtilities.isEventDispatchThread() ? s : s + " off the event thread");
			}
		};
		onEdt(() -> {
			// Exits the window first so its connection is unregistered and the commands below are
			// aimed at the Recorder.
			_gtn.ririExitApplication();
			return GuruAccess.hookupAndRegister(app, "Recorder", false);
		});
		waitFor(() -> _guruSaid.contains("REGISTER Recorder"));
		for (String cmd : new String[] {"top", "user 42", "msg hello there", "exit"}) {
			_guruConsole.println(cmd);
		}
		waitFor(() -> heard.size() == 4);
		// hear marks any call made off the event thread, so this exact list shows that all four
		// arrived in order on the event thread.
		assertEquals("[top, user 42, msg hello there, exit]", heard.toString());
	}

	@Test(expected = IOException.class)
	public void attributeQueryThrowsOnErr() throws Exception {
		// The server answers ERR for every name except GuruTime, and attributeQuery throws
		// IOException on ERR.
		GuruAccess.instance("localhost:50010").attributeQuery("NoSuchAttribute");
	}

	private void connectTo(final String hostPort) throws Exception {
		onEdt(() -> {
			// A null name matches the first PComboBox2 found, which is the Guru list; posting the
			// action runs its listener, which saves the entry and makes the window connect.
			JTextField editor = (JTextField) find(_gtn, PComboBox2.class, null).getEditor().getEditorComponent();
			editor.setText(hostPort);
			editor.postActionEvent();
			return null;
		});
	}

	/** The date and time labels, joined by | */
	private String dateTimeLabels() {
		JComponent pnl = find(_gtn, JComponent.class, "This should reflect GMT");
		// The panel is found by its tool tip; child 0 is the date label and child 1 the time
		// label.
		return ((JLabel) pnl.getComponent(0)).getText() + "|" + ((JLabel) pnl.getComponent(1)).getText();
	}

	private static int count(String line) {
		// Counts a copy, because iterating the synchronized list directly would race with the
		// reader thread.
		return Collections.frequency(new ArrayList<String>(_guruSaid), line);
	}

	private JMenuItem menuItem(String name) {
		// Each menu bar child must be a JMenu and each menu child a JMenuItem, or the casts throw.
		for (Component menu : _gtn.getJMenuBar().getComponents()) {
			for (Component item : ((JMenu) menu).getMenuComponents()) {
				if (name.equals(((JMenuItem) item).getText())) {
					return (JMenuItem) item;
				}
			}
		}
		return null;
	}

	/** The visible dialog with this title, or null */
	static JDialog dialog(String title) {
		for (Window w : Window.getWindows()) {
			// Only visible dialogs count, so a hidden calculator is not found.
			if (w.isVisible() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
				return (JDialog) w;
			}
		}
		return null;
	}

	/** The text of the label or text field named so, or null */
	static String text(Container in, String name) {
		Component c = find(in, Component.class, name);
		return c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextField ? ((JTextField) c).getText() : null;
	}

	/**
	 * The first component of the type whose border title, tool tip or text is name, as the user
	 * sees them; any of the type for a null name.
	 */
	static <T> T find(Container in, Class<T> type, String name) {
		// Depth-first in component order; a matching container is returned before any of its
		// children are checked.
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && (name == null || name.equals(nameOf(c)) || c instanceof JComponent
					&& name.equals(((JComponent) c).getToolTipText()))) {
				return type.cast(c);
			}
			T found = c instanceof Container ? find((Container) c, type, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String nameOf(Component c) {
		if (c instanceof JComponent && ((JComponent) c).getBorder() instanceof TitledBorder) {
			return ((TitledBorder) ((JComponent) c).getBorder()).getTitle();
		}
		return c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> f = new FutureTask<T>(task);
		// An exception thrown by the task, an assertion failure included, is stored and rethrown
		// by get wrapped in ExecutionException, so it fails the test.
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 100 tries 100 ms apart, about 10 seconds, checking the condition on the event
		// thread each time.
		for (int i = 0; i < 100; i++) {
			if (onEdt(condition)) {
				return;
			}
			Thread.sleep(100);
		}
		fail("Timed out");
	}
}
