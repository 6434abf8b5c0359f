/*
 * Extracts text between marker strings in an HTML or text body, and converts date strings between
 * formats. The search methods find a start marker (the first one, the first after another marker
 * or a position, or the last one) and return the text from just after it up to the next end
 * marker. The date methods parse with SimpleDateFormat; most fall back to the current time when
 * parsing fails, while FromAmityToTIME returns 0.
 */
package com.weltalia.zipzapdeals.data;

import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Scraper {
	public Scraper() {

	}

	/**
	 * Returns "" when BEG is absent; for example, "a<b>c</b>" searched with "<b>" and "</b>" gives
	 * "c". When no END follows BEG, substring throws and the catch also yields "".
	 */
	public String SearchFor(String HTML, String BEG, String END) {

		String sub = "";
		int checkBEG = HTML.indexOf(BEG);

		int len = BEG.length();
		int checkEND = HTML.indexOf(END, checkBEG + len);
		if (checkBEG != -1) {
			try {
				sub = HTML.substring(checkBEG + len, checkEND);
			} catch (Exception e) {
				sub = "";
				Log.e("SearchFor", "BEG:" + BEG + "END:" + END);
			}
		}
		return sub;
	}

	public String SearchFor_AfterThat(String HTML, String BEG, String END, String That) {
		String sub = "";
		int check = HTML.indexOf(That);
		// BEG is searched from one past the start of That; if That is absent, check is -1 and the
		// search starts at 0.
		int checkBEG = HTML.indexOf(BEG, check + 1);

		int len = BEG.length();
		int checkEND = HTML.indexOf(END, checkBEG + len);
		if (checkBEG != -1) {
			sub = HTML.substring(checkBEG + len, checkEND);
		}
		if (sub == null) {
			sub = "";
		}
		return sub;
	}

	public String SearchFor_AfterPos(String HTML, String BEG, String END, int Pos) {
		String sub = "";
		int check = Pos;
		// Starting at Pos + 1 skips a BEG that begins exactly at Pos.
		int checkBEG = HTML.indexOf(BEG, check + 1);

		int len = BEG.length();
		int checkEND = HTML.indexOf(END, checkBEG + len);
		if (checkBEG != -1) {
			sub = HTML.substring(checkBEG + len, checkEND);
		}

		return sub;
	}

	public String SearchFor_FromEnd(String HTML, String BEG, String END) { // searchfor
																			// BEG
																			// from
																			// END
		String sub = "";
		// The last BEG in the text is used, and END is looked for from that BEG's start position.
		int checkBEG = HTML.lastIndexOf(BEG);
		int checkEND = HTML.indexOf(END, checkBEG);

		int len = BEG.length();
		if (checkBEG != -1) {
			sub = HTML.substring(checkBEG + len, checkEND);
		}

		return sub;
	}

	public String SearchFor_FromEnd_BeforeThat(String HTML, String BEG, String END, String That) {
		String sub;
		// Searches the text before the last That, e.g. "abXthat" searched with "that" keeps "abX";
		// with That absent the whole text is searched.
		int that = HTML.lastIndexOf(That);
		String Search = that == -1 ? HTML : HTML.substring(0, that);
		int checkBEG = Search.lastIndexOf(BEG);
		int checkEND = Search.indexOf(END, checkBEG);
		int len = BEG.length();
		if (checkBEG != -1) {
			sub = Search.substring(checkBEG + len, checkEND);
		} else {
			// Unlike the other searches, an absent BEG gives "none" rather than "".
			sub = "none";
		}
		return sub;
	}

	public int Count_Occurence_Of(String HTML, String Occ) {
		int counter = 0;
		int cur_pos = -1;
		// Matches may overlap, because each search resumes one character after the last hit: "aaa"
		// counts "aa" twice.
		do {
			cur_pos = HTML.indexOf(Occ, cur_pos + 1);
			if (cur_pos != -1)
				counter++;
		} while (cur_pos != -1);
		return counter;
	}

	public String Format_Date(String date) { // Convert dd/MM/yyyy To
												// MMM dd, yyyy (EEEE)
		SimpleDateFormat before = new SimpleDateFormat("dd/MM/yyyy");
		// A failed parse leaves d as the current date, and month and day names follow the default
		// locale, since no Locale is given to the output format.
		Date d = new Date();
		try {
			d = before.parse(date);

		} catch (ParseException e) {

			e.printStackTrace();
		}
		SimpleDateFormat after = new SimpleDateFormat("MMM dd, yyyy (EEEE)");
		return after.format(d);
	}

	public String Format_Date_Reverse(String date) { // Convert dd/mm/yyyy To
														// yyyy/MM/dd
		SimpleDateFormat before = new SimpleDateFormat("dd/MM/yyyy");
		Date d = new Date();
		try {
			d = before.parse(date);

		} catch (ParseException e) {

			e.printStackTrace();
		}
		SimpleDateFormat after = new SimpleDateFormat("yyyy/MM/dd");
		return after.format(d);
	}

	public String FromAmityToMine(String S) {
		SimpleDateFormat before = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
		Date d = new Date();
		try {
			d = before.parse(S.trim());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.i("AmityDateFormat:", d.toString());
		SimpleDateFormat after = new SimpleDateFormat("(EEE) MMM dd, HH:mm");
		return after.format(d);
	}

	public long FromAmityToTIME(String S) {
		SimpleDateFormat before = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
		Date d = new Date();
		// Stays 0 when S doesn't match the pattern, so callers get 0 instead of a timestamp.
		long Time = 0;
		try {
			d = before.parse(S.trim());
			Time = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Time;
	}

	public Date IncOrDecDateByI(Date d, int i) {
		// Adds i whole days in milliseconds; a negative i moves back, so i = -2 subtracts
		// 172,800,000 ms.
		return new Date(d.getTime() + DateUtils.DAY_IN_MILLIS * i);
	}
	public boolean LSUisToday(String LSU){
		Date Today = new Date(System.currentTimeMillis()); 
		
		
		SimpleDateFormat before = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
		Date d = new Date();
		try {
			d = before.parse(LSU);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Compares day of month, month and year in the default time zone; an unparseable LSU
		// leaves d as now, so the answer is then true.
		if (d.getDate() == Today.getDate() && d.getMonth() == Today.getMonth() && d.getYear() == Today.getYear()){
			return true;
		}else {
			return false;
		}
	}
	public String LSUpdateToFormatDate(String LSU, int i) {
		String S = LSU;
		Log.i("AmityDate", S);
		SimpleDateFormat before = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
		SimpleDateFormat DF = new SimpleDateFormat("dd/MM/yyyy");
		Date d = new Date();
		try {
			d = before.parse(S);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Only i == -1 shifts the date back one day; any other i formats LSU's own date.
		if (i == -1) {
			d = new Date(d.getTime() + DateUtils.DAY_IN_MILLIS * i);
		}

		return DF.format(d);

	}

}
