package ri.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One Guru time: whole seconds since 1-Jan-1990 00:00:00 GMT, shown as digits in a
 * conversion base (32 or 36, or 10 until one is set) or as a date and time.
 */
public class RiNumC {
	/** 1-Jan-1990 GMT in Java milliseconds */
	private static final long EPOCH_MILLIS = 631152000000L;
	private static final String DIGITS_32 = "0123456789ABCEFGHJKLMNPRSTUVWXYZ";
	private static final String DIGITS_36 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/** Shared by every toDateString; setDateFormatterTimezone sets its zone. */
	private static final SimpleDateFormat _dateFormatter = new SimpleDateFormat("d-MMM-yyyy   H:mm:ss", Locale.ENGLISH);

	private long _seconds;
	private int _conversionBase = 10;

	/** @param flag false at every call */
	public RiNumC(long seconds, boolean flag) {
		_seconds = seconds;
	}

	/**
	 * Parses digits in base 32 or 36.
	 * @throws NumberFormatException for a character outside the base's alphabet
	 */
	public RiNumC(String digits, int base, boolean flag) {
		String alphabet = alphabetFor(base);
		for (int i = 0; i < digits.length(); i++) {
			int d = alphabet.indexOf(digits.charAt(i));
			if (d < 0) {
				throw new NumberFormatException(new StringBuilder("Not a base-").append(base)
						.append(" digit: ").append(digits.charAt(i)).toString());
			}
			_seconds = _seconds * base + d;
		}
	}

	/** The calendar's instant, to the whole second */
	public RiNumC(Calendar cal, boolean flag) {
		_seconds = Math.floorDiv(cal.getTimeInMillis() - EPOCH_MILLIS, 1000L);
	}

	private static String alphabetFor(int base) {
		return base == 32 ? DIGITS_32 : DIGITS_36.substring(0, base);
	}

	public static void setDateFormatterTimezone(TimeZone tz) {
		_dateFormatter.setTimeZone(tz);
	}

	/** The base that toString renders in */
	public void setConversionBase(int base) {
		_conversionBase = base;
	}

	public long toLong() {
		return _seconds;
	}

	/** A GMT calendar at this instant */
	public Calendar getAsCalendar() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(EPOCH_MILLIS + _seconds * 1000L);
		return cal;
	}

	/** e.g. 5-Mar-2010   7:05:09 */
	public String toDateString() {
		return _dateFormatter.format(getAsCalendar().getTime());
	}

	/** The digits in the conversion base */
	@Override
	public String toString() {
		String alphabet = alphabetFor(_conversionBase);
		StringBuilder sb = new StringBuilder();
		long val = _seconds;
		do {
			sb.insert(0, alphabet.charAt((int) (val % _conversionBase)));
			val /= _conversionBase;
		} while (val > 0);
		return sb.toString();
	}
}
