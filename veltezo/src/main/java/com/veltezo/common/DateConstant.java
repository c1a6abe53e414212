/*
 * Holds the date and time pattern strings used across the program, a subset of them as an array,
 * and ready-made formatters built from them. Each formatter is a SharedDateFormat, whose
 * formatting and parsing methods are synchronized on the formatter itself. Threads that share one
 * of these static instances therefore take turns inside SimpleDateFormat instead of using its
 * internal calendar at the same time. Only those entry points are overridden; setters such as
 * setTimeZone are inherited unchanged.
 */
package com.veltezo.common;

import java.text.AttributedCharacterIterator;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConstant {	
	/**
	 * Seventeen digits with no separators: four for the year, two each for month, day, hour,
	 * minute and second, then three for milliseconds.
	 */
	public static final String yyyyMMddHHmmssSSS_DATE_PATTERN = "yyyyMMddHHmmssSSS";
	
	public static final String yyyy_MM_dd_HH_mm_ss_SSS_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
	
	public static final String yyyyMMddHHmmss_DATE_PATTERN = "yyyyMMddHHmmss";
	
	/**
	 * When SimpleDateFormat parses yy, it places the year in a window from 80 years before to 20
	 * years after the moment the formatter was created.
	 */
	public static final String yyMMddHHmmss_DATE_PATTERN = "yyMMddHHmmss";
	
	public static final String yyyy_MM_dd_HH_mm_ss_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	public static final String yyyy_MM_dd_HH_mm_DATE_PATTERN = "yyyy-MM-dd HH:mm";
	
	/**
	 * Single M and d print without zero padding, so month 3 appears as 3 rather than 03; parsing
	 * accepts one or two digits.
	 */
	public static final String yyyy_M_d_DATE_PATTERN = "yyyy-M-d";
	
	public static final String yyyy_MM_dd_DATE_PATTERN = "yyyy-MM-dd";
	
	public static final String yyyy_DATE_PATTERN = "yyyy";
	
	public static final String yyyyMMdd_DATE_PATTERN = "yyyyMMdd";
	
	public static final String yyMMdd_DATE_PATTERN = "yyMMdd";
	
	
	public static final String HH_mm_ss_DATE_PATTERN = "HH:mm:ss";
	
	public static final String HH_mm_DATE_PATTERN = "HH:mm";
	
	public static final String HH_DATE_PATTERN = "HH";
	
	
	public static final String yyyy_MM_dd_HH_mm_ss2_DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";
	
	public static final String yyyy_MM_dd_HH_mm2_DATE_PATTERN = "yyyy/MM/dd HH:mm";
	
	public static final String yyyy_MM_dd2_DATE_PATTERN = "yyyy/MM/dd";
	
	public static final String yyyy_MM_dd_HH_mm_ss3_DATE_PATTERN = "yyyy.MM.dd HH:mm:ss";
	
	public static final String yyyy_MM_dd_HH_mm3_DATE_PATTERN = "yyyy.MM.dd HH:mm";
	
	public static final String yyyy_MM_dd3_DATE_PATTERN = "yyyy.MM.dd";
	
	/**
	 * Matches the shape of the text that Date.toString() produces; zzz prints a short zone name.
	 */
	public static final String EEE_MMM_dd_HH_mm_ss_zzz_yyyy_DATE_PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy";
	
	/**
	 * The quoted GMT is literal text, not a zone field, so the time printed is in whatever zone
	 * the formatter uses.
	 */
	public static final String D_MMM_yyyy_HH_mm_ss_GMT_DATE_PATTERN = "d MMM yyyy HH:mm:ss 'GMT'";
	
	public static final String E_d_MMM_yyyy_HH_mm_ss_DATE_PATTERN = "E, d MMM yyyy HH:mm:ss";
	
	public static final String EEE_dd_MMM_yyyy_HH_mm_ss_GMT_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
	
	/**
	 * Holds 16 of the 24 patterns above, in this order. yyyy, yyyyMMdd, yyMMdd, yyyyMMddHHmmss,
	 * yyMMddHHmmss, HH:mm:ss, the dashed millisecond pattern and the comma GMT pattern are not in
	 * it.
	 */
	public static final String[] DATE_PATTERN = new String[]{
				yyyyMMddHHmmssSSS_DATE_PATTERN, 
				yyyy_MM_dd_HH_mm_ss_DATE_PATTERN, 
				yyyy_MM_dd_HH_mm_DATE_PATTERN,
				yyyy_M_d_DATE_PATTERN,
				yyyy_MM_dd_DATE_PATTERN, 
				HH_mm_DATE_PATTERN,
				HH_DATE_PATTERN,
				yyyy_MM_dd_HH_mm_ss2_DATE_PATTERN, 
				yyyy_MM_dd_HH_mm2_DATE_PATTERN, 
				yyyy_MM_dd2_DATE_PATTERN,
				yyyy_MM_dd_HH_mm_ss3_DATE_PATTERN,
				yyyy_MM_dd_HH_mm3_DATE_PATTERN,
				yyyy_MM_dd3_DATE_PATTERN,
				EEE_MMM_dd_HH_mm_ss_zzz_yyyy_DATE_PATTERN,
				D_MMM_yyyy_HH_mm_ss_GMT_DATE_PATTERN,
				E_d_MMM_yyyy_HH_mm_ss_DATE_PATTERN,
			   };


	public static final SimpleDateFormat SHORTDATEFORMAT
		= new SharedDateFormat(
		  yyyy_M_d_DATE_PATTERN);

	public static final SimpleDateFormat DATEFORMAT
		= new SharedDateFormat(
		  yyyy_MM_dd_DATE_PATTERN);

	public static final SimpleDateFormat DATEFORMAT2
		= new SharedDateFormat(
		  yyyyMMdd_DATE_PATTERN);
	
	public static final SimpleDateFormat DATEFORMAT3
		= new SharedDateFormat(
		  yyMMdd_DATE_PATTERN);

	public static final SimpleDateFormat DATEFORMAT4
		= new SharedDateFormat(
		  yyyy_MM_dd2_DATE_PATTERN);


	public static final SimpleDateFormat YEAEFORMAT
		= new SharedDateFormat(
		  yyyy_DATE_PATTERN);


	public static final SimpleDateFormat DATETIMEFORMAT
		= new SharedDateFormat(
		  yyyy_MM_dd_HH_mm_ss_DATE_PATTERN);

	public static final SimpleDateFormat DATETIMEFORMAT2
		= new SharedDateFormat(
		  yyyyMMddHHmmss_DATE_PATTERN);
	
	public static final SimpleDateFormat DATETIMEFORMAT3
		= new SharedDateFormat(
		  yyMMddHHmmss_DATE_PATTERN);
	
	public static final SimpleDateFormat DATETIMEMILLISENCONDFORMAT 
		= new SharedDateFormat(
		  yyyyMMddHHmmssSSS_DATE_PATTERN);
	
	public static final SimpleDateFormat DATETIMEMILLISENCONDFORMAT2 
	= new SharedDateFormat(
	  yyyy_MM_dd_HH_mm_ss_SSS_DATE_TIME_PATTERN);


	/**
	 * The formats above are shared by every thread, so format and parse hold the format's lock.
	 */
	private static final class SharedDateFormat extends SimpleDateFormat {
		private static final long serialVersionUID = 1L;

		/**
		 * Built from the pattern alone, so month and weekday names follow the default locale and
		 * times use the default time zone.
		 */
		SharedDateFormat(String pattern) {
			super(pattern);
		}

		/**
		 * DateFormat's format(Date) ends up here, so even a plain format call holds this
		 * instance's lock while the shared calendar is set and read.
		 */
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		@Override
		public synchronized AttributedCharacterIterator formatToCharacterIterator(Object obj) {
			return super.formatToCharacterIterator(obj);
		}

		/**
		 * DateFormat's parse(String) and parseObject reach this override, so parsing waits on the
		 * same lock as formatting.
		 */
		@Override
		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	}
}
