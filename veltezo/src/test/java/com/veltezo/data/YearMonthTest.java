/*
 * Pins YearMonth's rules: months outside 1 to 12 roll into the adjacent year, and a negative month
 * keeps only the year. The text form pads the year and month, and named properties expose the
 * parts and conversions. Ordering is by year and then month.
 */
package com.veltezo.data;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class YearMonthTest {
	@Test
	public void normalisesMonth() {
		// Month 0 is December of the year before, 13 is January of the next year, and 24 is
		// December of the next year.
		assertEquals(new YearMonth(2019, 12), new YearMonth(2020, 0));
		assertEquals(new YearMonth(2021, 1), new YearMonth(2020, 13));
		assertEquals(new YearMonth(2021, 12), new YearMonth(2020, 24));
		// A negative month leaves only the year: toString adds '%' and getText does not.
		assertEquals("2020%", new YearMonth(2020, -5).toString());
		assertEquals("2020", new YearMonth(2020, -5).getText());
	}

	@Test
	public void textIsPadded() {
		// The year is zero-padded to four digits and the month to two; a negative year is written
		// as its absolute value after "BC ".
		assertEquals("000705", new YearMonth(7, 5).getText());
		assertEquals("BC 005012", new YearMonth(-50, 12).getText());
		assertEquals("202003", new YearMonth(2020, 3).toString());
	}

	@Test
	public void properties() {
		YearMonth ym = new YearMonth(2020, 3);
		assertEquals(2020, ym.get("year"));
		assertEquals(3, ym.get("month"));
		assertEquals("202003", ym.get("to_text"));
		assertEquals("202003", ym.get("unwrap"));
		assertEquals("2020年3月", ym.get("ym"));
		assertNull(ym.get("day"));
		assertTrue(ym.contains("to_date"));
		assertFalse(ym.contains("day"));
		Calendar c = Calendar.getInstance();
		// to_date is the first day of the month.
		c.setTime((java.util.Date) ym.get("to_date"));
		assertEquals(2020, c.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
		assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void comparesByYearThenMonth() {
		YearMonth ym = new YearMonth(2020, 3);
		assertEquals(0, ym.compareTo(new YearMonth(2020, 3)));
		assertEquals(1, ym.compareTo(new YearMonth(2020, 2)));
		assertEquals(-1, ym.compareTo(new YearMonth(2020, 4)));
		assertEquals(1, ym.compareTo(new YearMonth(2019, 12)));
		assertEquals(-1, ym.compareTo(new YearMonth(2021, 1)));
		// Any YearMonth compares above null instead of throwing.
		assertEquals(1, ym.compareTo(null));
		assertNotEquals(ym, new YearMonth(2021, 3));
		assertEquals(ym.hashCode(), new YearMonth(2020, 3).hashCode());
	}
}
