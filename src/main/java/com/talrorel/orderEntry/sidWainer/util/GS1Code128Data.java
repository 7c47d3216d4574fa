package com.talrorel.orderEntry.sidWainer.util;

import org.joda.time.DateMidnight;

import java.util.HashMap;
import java.util.Map;

/**
 * The application identifiers (AIs) of a GS1-128 carton barcode, read from the text a scanner
 * sends. Elements of a fixed length follow each other directly; an element of variable length ends
 * at the separator character the caller names (the scanner's stand-in for FNC1) or at the end of
 * the text. A leading symbology identifier "]C1" and leading separators are skipped.
 * Each getter returns the element's digits or text as printed, or null when the barcode has no
 * such element. Text that is not GS1-128 data (an unknown AI, or an element cut short) makes the
 * constructor throw IllegalArgumentException; callers then treat the barcode as a plain code.
 */
public class GS1Code128Data {

	/** AIs of a fixed length: AI, number of data characters. */
	private static final String[][] FIXED = {
			{"00", "18"}, {"01", "14"}, {"02", "14"}, {"11", "6"}, {"12", "6"}, {"13", "6"},
			{"15", "6"}, {"16", "6"}, {"17", "6"}, {"20", "2"}};

	/** AIs of a variable length, ended by the separator: AI, largest number of data characters. */
	private static final String[][] VARIABLE = {
			{"10", "20"}, {"21", "20"}, {"22", "20"}, {"30", "8"}, {"37", "8"}, {"240", "30"},
			{"241", "30"}, {"250", "30"}, {"251", "30"}, {"400", "30"}, {"401", "30"},
			{"403", "30"}, {"420", "20"}};

	private final Map<String, String> elements = new HashMap<String, String>();

	public GS1Code128Data(String barcode, char separator) {
		String data = barcode.startsWith("]C1") ? barcode.substring(3) : barcode;
		int pos = 0;
		while (pos < data.length() && data.charAt(pos) == separator) {
			pos++;
		}
		if (pos >= data.length()) {
			throw new IllegalArgumentException("no GS1 data");
		}
		while (pos < data.length()) {
			String ai = null;
			int length = 0;
			boolean fixed = false;
			for (String[] f : FIXED) {
				if (data.startsWith(f[0], pos)) {
					ai = f[0];
					length = Integer.parseInt(f[1]);
					fixed = true;
				}
			}
			// Measures 31nn to 36nn: a four-digit AI (the last digit places the decimal point)
			// followed by six digits, e.g. 3202 = net weight in pounds with 2 decimals.
			if (ai == null && data.length() >= pos + 4 && data.charAt(pos) == '3'
					&& data.charAt(pos + 1) >= '1' && data.charAt(pos + 1) <= '6') {
				ai = data.substring(pos, pos + 4);
				length = 6;
				fixed = true;
			}
			if (ai == null) {
				for (String[] v : VARIABLE) {
					if (data.startsWith(v[0], pos)) {
						ai = v[0];
						length = Integer.parseInt(v[1]);
					}
				}
			}
			if (ai == null) {
				throw new IllegalArgumentException("unknown application identifier at " + pos);
			}
			pos += ai.length();
			String value;
			if (fixed) {
				if (pos + length > data.length()) {
					throw new IllegalArgumentException("element " + ai + " is too short");
				}
				value = data.substring(pos, pos + length);
				if (!value.matches("\\d+")) {
					throw new IllegalArgumentException("element " + ai + " is not numeric");
				}
				pos += length;
			} else {
				int end = data.indexOf(separator, pos);
				if (end < 0) {
					end = data.length();
				}
				value = data.substring(pos, end);
				if (value.isEmpty() || value.length() > length) {
					throw new IllegalArgumentException("element " + ai + " has a wrong length");
				}
				pos = end;
			}
			elements.put(ai, value);
			while (pos < data.length() && data.charAt(pos) == separator) {
				pos++;
			}
		}
	}

	/** Serial shipping container code (SSCC). */
	public String get00() {
		return elements.get("00");
	}

	/** GTIN of the trade item. */
	public String get01() {
		return elements.get("01");
	}

	/** Production date, YYMMDD. */
	public String get11() {
		return elements.get("11");
	}

	/** Packaging date, YYMMDD. */
	public String get13() {
		return elements.get("13");
	}

	/** Best before date, YYMMDD. */
	public String get15() {
		return elements.get("15");
	}

	/** Expiration date, YYMMDD. */
	public String get17() {
		return elements.get("17");
	}

	/** Serial number. */
	public String get21() {
		return elements.get("21");
	}

	/** Net weight in pounds, six digits with two implied decimals ("001250" is 12.50 lb). */
	public String get3202() {
		return elements.get("3202");
	}

	/**
	 * The due date (AI 12, YYMMDD) as a date in the default time zone, years taken as 20YY. A day
	 * of "00" means the last day of the month.
	 */
	public DateMidnight getDueDate() {
		String date = elements.get("12");
		if (date == null) {
			return null;
		}
		int year = 2000 + Integer.parseInt(date.substring(0, 2));
		int month = Integer.parseInt(date.substring(2, 4));
		int day = Integer.parseInt(date.substring(4, 6));
		DateMidnight firstOfMonth = new DateMidnight(year, month, 1);
		if (day == 0) {
			return firstOfMonth.dayOfMonth().withMaximumValue();
		}
		return firstOfMonth.withDayOfMonth(day);
	}
}
