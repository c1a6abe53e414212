/*
 * Represents a calendar month as a year and a month number, normalizing the month in the
 * constructor. It exposes read-only named properties through get and contains, in the same shape
 * as Context. Text pads the year to four digits and the month to two, and a negative month marks a
 * whole year. Ordering compares year first, then month.
 */
package com.veltezo.data;

import java.util.Calendar;
import java.util.Date;

/**
 * 月份
 * 
 */
public final class YearMonth implements Comparable<YearMonth> {
	private int year;
	private int month;
	
	public YearMonth(int year, int month) {
		// Every negative month collapses to -1, the marker for a whole year rather than a month.
		if (month < 0) {
			month = -1;
			
		} else if (month > 12) {
			// Months past 12 roll into later years: (Y, 14) becomes (Y+1, 2), and (Y, 24) becomes
			// (Y+2, 0) before the step below turns it into (Y+1, 12).
			year += (month / 12);
			month = month % 12;
			// 整年倍数的月份归入上一年的十二月
			if (month == 0) {
				year -= 1;
				month = 12;
			}
			
		} else if (month == 0) {
			// Month 0 is read as December of the year before.
			year -= 1;
			month = 12;
		}
		
		this.year = year;
		this.month = month;
	}
	
	public int getMonth() {
		return this.month;
	}
	
	public int getYear() {
		return this.year;
	}
	
	/**
	 * @see com.veltezo.context.Context
	 */
	public Object get(String property) {
		if ("year".equals(property)) {
			return this.year;
		}
		
		if ("month".equals(property)) {
			return this.month;
		}

		if ("to_date".equals(property)) { // 转化为该月第一天
			return toDate();
		}

		if ("to_text".equals(property)) {
			return getText();
		}
		
		if ("unwrap".equals(property)) {
			return toString();
		}
		
		// Unlike the other names, this one ignores case, so "ym" also matches.
		if ("YM".equalsIgnoreCase(property)) {
			return this.year + "年" + this.month + "月";
		}
		
		return null;
	}
	
	/**
	 * 转化为日期，得到该月第一天
	 */
	public Date toDate() {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields and Calendar months start at 0, so the result is midnight
		// on day 1 of this month in the default time zone.
		c.clear();
		c.set(this.year, this.month - 1, 1);
		
		return c.getTime();
	}

	/**
	 * @see com.veltezo.context.Context
	 */
	public boolean contains(String property) {
		if ("year".equals(property)) {
			return true;
		}
		
		if ("month".equals(property)) {
			return true;
		}

		if ("to_date".equals(property)) {
			return true;
		}

		if ("to_text".equals(property)) {
			return true;
		}
		
		if ("unwrap".equals(property)) {
			return true;
		}
		
		if ("YM".equalsIgnoreCase(property)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Always refuses, so the value is read-only through this interface.
	 */
	public boolean set(String property, Object value) {
		return false;
	}
	
	public int hashCode() {
		final int prime = 31;

		int result = 1;
		result = prime * result + this.month;
		result = prime * result + this.year;

		return result;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		
		YearMonth other = (YearMonth) obj;
		
		if (this.month != other.month) {
			return false;
		}
		
		if (this.year != other.year) {
			return false;
		}
		
		return true;
	}
	
	public String toString() {
		if (this.month < 0) {
			return this.year + "%";
		}
		return getText();
	}
	
	public String getText() {
		if (this.month < 0) {
			return String.valueOf(this.year);
		}
		
		StringBuilder sb = new StringBuilder();
		
		if (this.year < 0) {
			sb.append("BC ");
		}
		
		// For example, year -5 with month 3 gives "BC 000503"; a year of 1000 or more is printed
		// without padding.
		int y = Math.abs(this.year);
		
		if (y < 10) {
			sb.append("000");
			
		} else if (y < 100) {
			sb.append("00");
			
		} else if (y < 1000) {
			sb.append("0");
		}
		
		sb.append(y);
		
		if (this.month < 10) {
			sb.append("0");
		}
		
		sb.append(this.month);
		
		return sb.toString();
	}
	
	public int compareTo(YearMonth ym) {
		if (ym == null) {
			return 1;
		}
		
		// Returns only -1, 0 or 1. null sorts below everything, and a whole-year value, with month
		// -1, sorts before every month of its year.
		if (this.year > ym.year) {
			return 1;
		}
		
		if (this.year == ym.year) {
			if (this.month > ym.month) {
				return 1;
				
			} else if (this.month == ym.month) {
				return 0;
				
			} else {
				return -1;
			}
		}
		
		return -1;
	}
}
