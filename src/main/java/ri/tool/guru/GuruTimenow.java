/*
 * Main window that polls a Guru once a second for its GuruTime attribute, an integer count of
 * seconds, and shows it with commas, as a GMT date and time, and as base-32 and base-36 RiNumC
 * strings. A Swing Timer runs timerAction on the event thread, which reads the shared _guru
 * through getGuruTimeAsString; with no connection or a failed query every display shows "-".
 * Choosing an entry in the top combo box runs doConnect, which connects on a background thread and
 * swaps _guru in on the event thread. Clicking a value label copies its text, Tools opens a
 * CalcDialog, and closing or File > Exit unregisters and ends the process.
 */
package ri.tool.guru;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import ri.core.guru.GuruAccess;
import ri.core.guru.GuruHelper;
import ri.core.guru.GuruMgr;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.panel.AboutBox;
import ri.core.panel.PComboBox2;
import ri.core.panel.RiMessageDialog;
import ri.core.riri.RiriApp;
import ri.core.util.ClipboardUtil;
import ri.core.util.RiNumC;

/**
 * Display Guru Time as an integer, which is seconds since
 * Jan 1, 1990 GMT
 * Also display in d-MMM-yyyy and time of day format
 * And display in Base-32 and Base-36
 */
public class GuruTimenow extends JFrame implements RiriApp {
	private static final String _appVersionNo = "6";
	/**
	 * Created on first use by doCalc and reused after that.
	 */
	private CalcDialog _calcDialog = null;
	/**
	 * Reused by getCalendarFor on every tick, so a returned calendar is overwritten by the next
	 * call.
	 */
	private Calendar _calendar = null;
	private GuruMgr _guru = null;
	/**
	 * Its text names the Guru connection handed to GuruAccess.instance by doConnect.
	 */
	private PComboBox2 _tfldWhichGuru = new PComboBox2(getClass(), "gtnwg", 10, "localhost:50010,192.168.1.143:50000,192.168.1.144:50000,192.168.1.141:50000");
	/**
	 * _connectedTo holds the last successful target and is emptied after a failure; _connectionNew
	 * holds the target being tried; the lockout is true while an attempt runs so a second request
	 * is dropped instead of starting another thread.
	 */
	private String _connectedTo = "";
	private String _connectionNew = "";
	private AtomicBoolean _connectionLockout = new AtomicBoolean(false);

	private JLabel _lblIntval = new JLabel("", SwingConstants.CENTER);
	private JLabel _lblAsciiDate = new JLabel("", SwingConstants.CENTER);
	private JLabel _lblAsciiTime = new JLabel("", SwingConstants.CENTER);
	private JLabel _lblRiNum32 = new JLabel("", SwingConstants.CENTER);
	private JLabel _lblRiNum36 = new JLabel("", SwingConstants.CENTER);
	private JLabel _lblStatus = new JLabel(" ");

	private JSplitPane _splitPane;
	/**
	 * javax.swing.Timer fires on the event thread, so timerAction may update labels directly; it
	 * is started at the end of the constructor.
	 */
	private Timer _timer = new Timer(1000, new ActionListener(){
		public void actionPerformed(ActionEvent e){
			timerAction();
		}
	});
	
	public GuruTimenow(){
		
		// Needed so processWindowEvent receives the closing event that triggers doExit without a
		// registered listener.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		// This registers GuruTimenow as a Riri App so that ririExit...() etc, can be called
		_guru = GuruAccess.hookupAndRegister(this, "Guru Time", false);
		if (_guru == null) {
			// Could not get access to local Guru; keep running and report it
			status("Local Guru not found");
		}
		guiInit();
		// Sizes the frame to wide placeholder texts before it is shown.
		doSetOptimumSize();
		positionWindow();
		setVisible(true);
		// Runs once the frame is visible, connecting to whatever the combo box holds at start-up.
		doConnect();

		RiNumC.setDateFormatterTimezone(TimeZone.getTimeZone("GMT"));
		
		// give 40% of extra space to left component:
		_splitPane.setResizeWeight(0.4);
		// set the divider location once the frame has been laid out:
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				_splitPane.setDividerLocation(0.4);
				validate();
			}
		});

		_timer.start();
	}

	/** Copy this text to the clipboard when clicked */ 
	MouseListener copyToClipboard = new MouseAdapter(){
		@Override
		public void mouseClicked(MouseEvent e) {
			Object ob = e.getSource();
			if (ob == null) {
				return;
			}
			if (!(ob instanceof JLabel)){
				return;
			}
			String s = ((JLabel) ob).getText();
			ClipboardUtil.putToClipboard(s);
			new RiMessageDialog(GuruTimenow.this, "Copied to Clipboard:", s, JOptionPane.INFORMATION_MESSAGE, false);
		}
		
	};
	
	private void guiInit(){
		setTitle("Guru Time");
		setupMenuBar();
		final String gtFormatFnt = "Arial";
		
		_lblAsciiDate.setFont(new Font(gtFormatFnt, Font.PLAIN, 20));
		_lblAsciiTime.setFont(new Font(gtFormatFnt, Font.PLAIN, 20));
		_lblIntval.setBorder(new TitledBorder("Guru time:"));
		_lblRiNum32.setBorder(new TitledBorder("Base-32:"));
		_lblRiNum36.setBorder(new TitledBorder("Base-36:"));
		_lblRiNum36.setFont(new Font(gtFormatFnt, Font.BOLD, 12));
		
		_lblAsciiDate.addMouseListener(copyToClipboard);
		_lblAsciiTime.addMouseListener(copyToClipboard);
		_lblIntval.addMouseListener(copyToClipboard);
		_lblRiNum32.addMouseListener(copyToClipboard);
		_lblRiNum36.addMouseListener(copyToClipboard);
		
		/** A label used to provide some space in the JPanel layouts */
		JLabel lblFiller1 = new JLabel(" ");
		/** A label used to provide some space in the JPanel layouts */
		JLabel lblFiller2 = new JLabel(" ");
		JPanel pnlC1 = new JPanel(new GridLayout(0,1));
			_lblIntval.setToolTipText("Click to Copy. Guru time is seconds (GMT) since 1-Jan-1990.");
			_lblRiNum32.setToolTipText("Click to Copy. Base 32 time is based on these characters: 0123456789ABCEFGHJKLMNPRSTUVWXYZ");
			_lblRiNum36.setToolTipText("Click to Copy. Base 36 time is based on these characters: 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			pnlC1.setToolTipText("This should reflect GMT");
		JPanel pnlC = new JPanel(new GridLayout(0,1));
		JPanel pnlW = new JPanel(new GridLayout(0,1));
			// Integer and base labels on the left, date and time on the right, each in a scroll
			// pane so the divider can shrink either side.
			_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(pnlW), new JScrollPane(pnlC));
		
			pnlC1.add(_lblAsciiDate);
				pnlC1.add(_lblAsciiTime);
			
			pnlW.add(_lblIntval);
				pnlW.add(_lblRiNum32);
				pnlW.add(_lblRiNum36);
				
			pnlC.add(lblFiller1);
				pnlC.add(pnlC1);
			pnlC.add(lblFiller2);
			
		JPanel pnlN = new JPanel(new BorderLayout());
		pnlN.setBorder(new TitledBorder("Guru Connection:"));
		pnlN.add(_tfldWhichGuru, BorderLayout.CENTER);
			
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlN, BorderLayout.NORTH);
		getContentPane().add(_splitPane, BorderLayout.CENTER);
		getContentPane().add(_lblStatus, BorderLayout.SOUTH);
		
		// doConnect ignores this request when the target is unchanged or an attempt is already
		// running.
		_tfldWhichGuru.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				doConnect();
			}
		});
	}

	private void setupMenuBar(){
		JMenuBar menuBar = new JMenuBar();
		JMenu menuFile = new JMenu("File");
		JMenu menuTools = new JMenu("Tools");
		JMenu menuHelp = new JMenu("Help");
		JMenuItem menuFileExit = new JMenuItem("Exit");
		JMenuItem menuToolsCalc = new JMenuItem("Calculator");
		JMenuItem menuHelpAbout = new JMenuItem("About");
	
		setJMenuBar(menuBar);
		menuBar.add(menuFile);
		menuBar.add(menuTools);
		menuBar.add(menuHelp);
		menuFile.add(menuFileExit);
		menuTools.add(menuToolsCalc);
		menuHelp.add(menuHelpAbout);
		
		menuFileExit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				doExit();
			}
		});

		menuToolsCalc.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				doCalc();
			}
		});
		
		menuHelpAbout.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				doHelpAbout();
			}
		});
	}
	
	private void positionWindow(){
		Dimension scnSz = Toolkit.getDefaultToolkit().getScreenSize();
		getSize();
		Random random = new Random();
		// Random spot in the top-left quarter plus 20 pixels; on a 1920-wide screen x falls
		// between 20 and 499.
		int xpos = random.nextInt(scnSz.width / 4) + 20;
		int ypos = random.nextInt(scnSz.height / 4) + 20;
		setLocation(xpos, ypos);
	}
	
	private void timerAction() {
		// Without a connection this is "-": addCommas leaves it, getCalendarFor returns null, and
		// every label shows "-".
		String guruTimeVal = getGuruTimeAsString();
		_lblIntval.setText(addCommas(guruTimeVal));
		Calendar d = getCalendarFor(guruTimeVal);
		if (d != null) {
			_lblAsciiDate.setText(tformatDate(d));
			_lblAsciiTime.setText(tformatTime(d));
			
			RiNumC r = new RiNumC(Integer.parseInt(guruTimeVal), false);
			// One RiNumC yields both forms by switching its conversion base between toString
			// calls.
			r.setConversionBase(36);
			_lblRiNum36.setText(r.toString());
			r.setConversionBase(32);
			_lblRiNum32.setText(r.toString());
		} else {
			_lblAsciiDate.setText("-");
			_lblAsciiTime.setText("-");
			_lblRiNum36.setText("-");
			_lblRiNum32.setText("-");
		}
	}
	
	private void doSetOptimumSize(){
		// (optimum sizes for the cells
		_lblIntval.setText("000,000,000 XXXX");
		_lblRiNum32.setText("HHHHHHH XXXX");
		_lblRiNum36.setText("HHHHHHH XXXX");
		_lblAsciiDate.setText("00-HHH-0000 XXXX");
		_lblAsciiTime.setText("00:00:00 XXXX");
		pack();
		timerAction();
	}
	
	private void doConnect(){
		// compareAndSet lets only one attempt run; the flag is released below when the target is
		// unchanged, or on the event thread once the background attempt ends.
		if (!_connectionLockout.compareAndSet(false, true)){
			System.out.println("Connection request ignored");
			return;
		}
		_connectionNew = _tfldWhichGuru.getText();
		if (_connectedTo.equals(_connectionNew)) {
			_connectionLockout.set(false);
			return;
		}
		status(new StringBuilder("Connecting to: ").append(_connectionNew)
				.append("...").toString());
		// Clearing _guru first makes the timer show "-" while connecting.
		_guru = null;
		new Thread() {
			@Override
			public void run() {
				GuruMgr guru = null;
				try {
					// Any exception leaves guru null, which is reported as a failed connection.
					guru = GuruAccess.instance(_connectionNew);
				} catch (Exception e) {
				}
				final GuruMgr connected = guru;
				// The timer reads _guru and the labels on the event thread, so they are set there
				// too, and the lockout is released after them, on success or failure alike.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						_guru = connected;
						if (connected != null) {
							_connectedTo = _connectionNew;
							status(new StringBuilder("Connected to: ").append(_connectedTo).toString());
						} else {
							_connectedTo = "";
							status("Failed to connect.");
						}
						_connectionLockout.set(false);
					}
				});
			}
		}.start();
	}
	
	private void status(String s){
		_lblStatus.setText(s);
	}
	
	private void doCalc(){
		if (_calcDialog == null){
			_calcDialog = new CalcDialog(this);
		}
		_calcDialog.setVisible(true);
	}

	private void doHelpAbout() {
		new AboutBox(this, new String[]{"Guru Timenow", "Version: " + _appVersionNo,
				new StringBuilder("Copyright Sample Devices (c) ").append(AboutBox.getYearStringFor(2008)).toString(),
				"", "Displays Guru Time In Various Formats "}, null);
	}
	
	private void doExit(){
		ririExitApplication();
		// ririExitApplication runs first so the app is unregistered before the process ends.
		System.exit(0);
	}

	public static String addCommas(String s){
		// Null and strings of up to three characters return unchanged, so "-" passes through.
		if (s == null || s.length() <= 3) {
			return s;
		}

		StringBuilder sb = new StringBuilder(s);
		// group digits in threes, counting from the right
		for (int i = sb.length() - 3; i > 0 && Character.isDigit(sb.charAt(i - 1)); i -= 3) {
			sb.insert(i, ',');
		}
		return sb.toString();
	}
	
	/**
	 * Ask guru for GuruTime and retrieve its val as a String or return a "-" if not successful
	 */
	private String getGuruTimeAsString(){
		if (_guru == null) {
			return "-";
		}
		try {
			// A failed query yields the same "-" as having no Guru.
			return _guru.attributeQuery("GuruTime").getVal();
		} catch (Exception e){
			return "-";
		}
	}

	private Calendar getCalendarFor(String s){
		try {
			// Seconds become milliseconds offset from the Java epoch: "0" gives 1-Jan-1990
			// 00:00:00 GMT and "86400" gives 2-Jan-1990; "-" throws NumberFormatException and
			// returns null.
			long val = Long.parseLong(s) * 1000;
			// 1-Jan-1990 GMT in Java milliseconds
			val += 631152000000L;
			if (_calendar == null) {
				_calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			}
			_calendar.setTimeInMillis(val);
			return _calendar;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Day is not zero-padded: 5 March 2010 gives "5-Mar-2010".
	 */
	private final String tformatDate(Calendar cal) {
		int yr = cal.get(Calendar.YEAR);
		int mo = cal.get(Calendar.MONTH);
		int date = cal.get(Calendar.DATE);

		StringBuilder sb = new StringBuilder();
		sb.append(date).append("-").append(getMoAsString(mo)).append("-")
				.append(yr);
		return sb.toString();
	}
	
	private final String tformatTime(Calendar cal) {
		int hr = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		StringBuilder sb = new StringBuilder();
		// Three leading spaces, unpadded hour, two-digit minute and second: 9:05:07 gives "
		// 9:05:07".
		sb.append("   ").append(hr).append(':');
		if (min < 10) {
			sb.append('0');
		}
		sb.append(Integer.toString(min)).append(':');
		if (sec < 10) {
			sb.append('0');
		}
		sb.append(Integer.toString(sec));
		return sb.toString();
	}

	/**
	 * Same conversion as getCalendarFor but into a fresh calendar, giving e.g. "1-Jan-1990
	 * 0:00:00", or "-" when the text does not parse.
	 */
	private final String tformatDateTime(String s) {
		Calendar cal = null;
		try {
			long val = Long.parseLong(s) * 1000;
			val += 631152000000L;
			cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTimeInMillis(val);
		} catch (Exception e) {
		}
		if (cal == null){
			return "-";
		}
		
		int yr = cal.get(Calendar.YEAR);
		int mo = cal.get(Calendar.MONTH);
		int date = cal.get(Calendar.DATE);
		int hr = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		StringBuilder sb = new StringBuilder();
		sb.append(date).append("-").append(getMoAsString(mo)).append("-")
				.append(yr).append("   ");
		sb.append(hr).append(':');
		if (min < 10) {
			sb.append('0');
		}
		sb.append(Integer.toString(min)).append(':');
		if (sec < 10) {
			sb.append('0');
		}
		sb.append(Integer.toString(sec));
		return sb.toString();
	}
	
	/**
	 * Maps Calendar's zero-based month to a three-letter name; any other value returns as its
	 * decimal text.
	 */
	private String getMoAsString(int mo){
		switch (mo){
			case 0: return "Jan";
			case 1: return "Feb";
			case 2: return "Mar";
			case 3: return "Apr";
			case 4: return "May";
			case 5: return "Jun";
			case 6: return "Jul";
			case 7: return "Aug";
			case 8: return "Sep";
			case 9: return "Oct";
			case 10: return "Nov";
			case 11: return "Dec";
		}
		return new StringBuilder().append(mo).toString();
	}
	
	@Override
	public void ririExitApplication() {
		// Exceptions are swallowed so a failed unregister never blocks the System.exit in doExit.
		try {
			// normal exit:
			GuruAccess.instance().unregisterRiriApp(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void ririUserChanged(String cid) {
	}

	@Override
	public void ririZorderTop() {
		GuruHelper.doZorderTopFor(this);
	}

	@Override
	public void receiveGuruSystemMessage(GuruSystemMessage sm) {
	}
	
	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// super runs first so default close handling still happens before doExit ends the process.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			doExit();
		}
	}
	
	public static void main(String[] args) {
		new GuruTimenow();
	}
	

}
