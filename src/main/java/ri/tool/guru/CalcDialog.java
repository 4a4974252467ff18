/*
 * Modeless calculator that converts between a Guru time value, typed as a plain integer or as a
 * base-32 or base-36 RiNumC string, and a GMT date and time picked in six combo boxes. Each
 * left-hand Convert button passes its field and base to doConvertToTime, which fills the Date/Time
 * field and moves the combo boxes to the same instant. The Convert button beside the boxes goes
 * the other way: doFromTime reads the boxes into the shared GMT calendar and writes all three
 * forms back into the input fields.
 */
package ri.tool.guru;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ri.core.util.RiNumC;

public class CalcDialog extends JDialog {
	
	private JTextField _tfldInLong = new JTextField(12);
	private JTextField _tfldIn32 = new JTextField(12);
	private JTextField _tfldIn36 = new JTextField(12);
	private JTextField _tfldOutTime = new JTextField(12);
	
	private JComboBox _cboxYr;
	private JComboBox _cboxMo;
	private JComboBox _cboxDate;
	private JComboBox _cboxHr;
	private JComboBox _cboxMin;
	private JComboBox _cboxSec;
	
	/**
	 * GMT calendar that starts at the current instant to seed the combo boxes and is reused by
	 * every doFromTime call, so conversions are not shifted by the local time zone.
	 */
	private Calendar _calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

	public CalcDialog(JFrame parent) {
		
		// The false flag makes the dialog modeless, so the main window keeps ticking while it is
		// open.
		super(parent, "Calculator", false);
		guiInit();
		setLocation(300, 300);
		pack();
	}
	
	/**
	 * Counts up from startVal; with twoDigits, values below 10 get a leading zero, e.g.
	 * makeArray(60, 0, true) gives "00" to "59" and makeArray(40, 1990, false) gives "1990" to
	 * "2029".
	 */
	private String[] makeArray(int len, int startVal, boolean twoDigits){
		String[] sa = new String[len];
		int j = startVal;
		for (int i = 0; i < len; i++) {
			if (j < 10 && twoDigits) {
				sa[i] = new StringBuilder("0").append(j).toString();
			} else {
				sa[i] = Integer.toString(j);
			}
			j++;
		}
		return sa;
	}
	
	private void guiInit() {
		JButton butnConvertToTimeFromLong = new JButton("Convert >");
		JButton butnConvertToTimeFrom32 = new JButton("Convert >");
		JButton butnConvertToTimeFrom36 = new JButton("Convert >");
		JButton butnFromTime = new JButton("Convert >");
		
		butnConvertToTimeFromLong.setToolTipText("Convert time integer to time fields");
		butnConvertToTimeFrom32.setToolTipText("Convert base 32 value into time fields");
		butnConvertToTimeFrom36.setToolTipText("Convert base 36 value into time fields");
		butnFromTime.setToolTipText("Convert time value to all fields below");
		
		_tfldInLong.setBorder(new TitledBorder("Gurutime (integer)"));
		_tfldIn32.setBorder(new TitledBorder("Base-32 RiNum"));
		_tfldOutTime.setBorder(new TitledBorder("Date/Time"));
		_tfldIn36.setBorder(new TitledBorder("Base-36 RiNum"));
		
		// Index i maps back by the offsets setDateEntryFieldsTo subtracts: year 1990 + i, month
		// and date 1 + i, hour, minute and second i.
		_cboxYr = new JComboBox(makeArray(40, 1990, false));
		_cboxMo = new JComboBox(makeArray(12, 1, false)); // month
		_cboxDate = new JComboBox(makeArray(31, 1, false)); // day
		_cboxHr = new JComboBox(makeArray(24, 0, false));
		_cboxMin = new JComboBox(makeArray(60, 0, true));
		_cboxSec = new JComboBox(makeArray(60, 0, true));
		
		setDateEntryFieldsTo(_calendar);
		
		_cboxYr.setBorder(new TitledBorder("Year"));
		_cboxMo.setBorder(new TitledBorder("Month"));
		_cboxDate.setBorder(new TitledBorder("Date"));
		_cboxHr.setBorder(new TitledBorder("Hour"));
		_cboxMin.setBorder(new TitledBorder("Min"));
		_cboxSec.setBorder(new TitledBorder("Sec"));
		
		// Three rows of three cells filled left to right: an input field, its Convert button, then
		// a cell that is blank in rows one and three and holds the Date/Time result in row two.
		JPanel pnlC = new JPanel(new GridLayout(3,0));
			pnlC.add(_tfldInLong);
			JPanel pnl = new JPanel();
				pnl.add(butnConvertToTimeFromLong);
				pnlC.add(pnl);
			pnlC.add(new JLabel(" "));
			pnlC.add(_tfldIn32);
			pnl = new JPanel();
				pnl.add(butnConvertToTimeFrom32);
			pnlC.add(pnl);
			pnlC.add(_tfldOutTime);
			pnlC.add(_tfldIn36);
			pnl = new JPanel();
				pnl.add(butnConvertToTimeFrom36);
			pnlC.add(pnl);
			pnlC.add(new JLabel(" "));
		
		JPanel pnlW = new JPanel();
			JPanel pnlTm = new JPanel();
			pnlTm.add(_cboxYr);
			pnlTm.add(_cboxMo);
			pnlTm.add(_cboxDate);
			pnlTm.add(new JLabel("   "));
			pnlTm.add(_cboxHr);
			pnlTm.add(new JLabel(":"));
			pnlTm.add(_cboxMin);
			pnlTm.add(new JLabel(":"));
			pnlTm.add(_cboxSec);
			pnlTm.add(butnFromTime);
		pnlW.add(pnlTm);
			
		JPanel pnlS = new JPanel();
			JButton butnClose = new JButton("Close");
			pnlS.add(butnClose);
			
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlC, BorderLayout.CENTER);
		getContentPane().add(pnlS, BorderLayout.SOUTH);
		getContentPane().add(pnlW, BorderLayout.NORTH);
		
		butnClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setVisible(false);
			}
		});
		
		butnConvertToTimeFromLong.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				_tfldOutTime.setText(doConvertToTime(_tfldInLong, 0));
			}
		});
		
		butnConvertToTimeFrom32.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				_tfldOutTime.setText(doConvertToTime(_tfldIn32, 32));
			}
		});
		
		butnConvertToTimeFrom36.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				_tfldOutTime.setText(doConvertToTime(_tfldIn36, 36));
			}
		});
		
		butnFromTime.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				doFromTime();
			}
		});
		
	}
	
	/**
	 * Set all the date/time spinner (combo boxes, actually) based on passed-in Calendar
	 * @param cal
	 */
	private void setDateEntryFieldsTo(Calendar cal) {
		try {
			// Indexes follow the makeArray ranges, so 2005 selects index 15; a year outside 1990
			// to 2029 gives an index JComboBox rejects with IllegalArgumentException.
			_cboxYr.setSelectedIndex(cal.get(Calendar.YEAR) - 1990);
			_cboxMo.setSelectedIndex(cal.get(Calendar.MONTH)); // index starts at 0
			_cboxDate.setSelectedIndex(cal.get(Calendar.DATE) - 1); // index starts at 0
			_cboxHr.setSelectedIndex(cal.get(Calendar.HOUR_OF_DAY));
			_cboxMin.setSelectedIndex(cal.get(Calendar.MINUTE)); // index starts at 0
			_cboxSec.setSelectedIndex(cal.get(Calendar.SECOND)); // index starts at 0
		} catch (Exception e){
			// On any failure all six boxes fall back to index 0, i.e. 1990-1-1 0:00:00, even those
			// already set.
			e.printStackTrace();
			_cboxYr.setSelectedIndex(0);
			_cboxMo.setSelectedIndex(0);
			_cboxDate.setSelectedIndex(0);
			_cboxHr.setSelectedIndex(0);
			_cboxMin.setSelectedIndex(0);
			_cboxSec.setSelectedIndex(0);
		}
	}
	
	/**
	 * Returns the Date/Time text and, as a side effect, moves the combo boxes to that instant;
	 * base 0 means a decimal integer, 32 or 36 a RiNumC string, and empty input returns "" without
	 * touching the boxes.
	 */
	private String doConvertToTime(JTextField tfld, int base) {
	String s = tfld.getText();
		if (s.length() == 0){
			return "";
		}
		
		if (base == 0){ // 0 indicates long integer
			// remove commas or spaces
			s = s.replaceAll("[, ]", ""); // ok to strip out spaces
			
			try {
				RiNumC r = new RiNumC(Long.parseLong(s), false);
				setDateEntryFieldsTo(r.getAsCalendar());
				return r.toDateString();
			} catch (Exception e){
				return "error converting number";
			}
			
		}	
		// else Base 32 or base 36 
		// strip leading zeros, then keep at most the first 7 characters
		for (; s.length() > 7 && s.charAt(0) == '0';) {
			s = s.substring(1);
		}
		if (s.length() > 7){
			s = s.substring(0,7);
		}
		RiNumC r = new RiNumC(s, base, false);
		setDateEntryFieldsTo(r.getAsCalendar());
		return r.toDateString();
	}
	
	/**
	 * Using year, month, date, hour, minute, second, set into
	 * calendar object for date; then create a RiNumC object from that, and 
	 * place that object's different formats into the text fields at left.
	 */
	private void doFromTime() {
		String yy = _cboxYr.getSelectedItem().toString();
		String dd = _cboxDate.getSelectedItem().toString();
		String mm = _cboxMo.getSelectedItem().toString(); // 1 - 12
		String hh = _cboxHr.getSelectedItem().toString();
		String nn = _cboxMin.getSelectedItem().toString();
		String ss = _cboxSec.getSelectedItem().toString();
		
		int d = Integer.parseInt(dd);
		// Boxes show months 1 to 12 but Calendar months start at 0, so "3" becomes 2 for March.
		int m = Integer.parseInt(mm) - 1;
		int y = Integer.parseInt(yy);
		int h = Integer.parseInt(hh);
		int n = Integer.parseInt(nn);
		int s = Integer.parseInt(ss);
		// With the default lenient Calendar, a day past the month's end, such as 31 with month 2,
		// rolls forward into the next month rather than failing.
		_calendar.set(y, m, d, h, n, s);
		RiNumC r = new RiNumC(_calendar, false);
		
		// The integer form gets commas, e.g. "631,152,000"; the same RiNumC is then switched to
		// base 32 and base 36 for the other two fields.
		_tfldInLong.setText(GuruTimenow.addCommas(new StringBuilder().append(r.toLong()).toString()));
		r.setConversionBase(32);
		_tfldIn32.setText(r.toString());
		r.setConversionBase(36);
		_tfldIn36.setText(r.toString());
	}
	
	public static void main(String[] args) {
		
		CalcDialog d = new CalcDialog(null);
		d.setVisible(true);
	}

}
