/*
 * Checks two formats from DateConstant. The GMT pattern must format a fixed instant in English and
 * parse it back to the same Date. The shared DATETIMEFORMAT must give the same text and parsed
 * value as a private SimpleDateFormat while two threads use it at once.
 */
package com.veltezo.common;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class DateConstantTest {
	@Test
	public void gmtPatternReadsDateToGMTString() throws Exception {
		SimpleDateFormat gmt = new SimpleDateFormat(DateConstant.D_MMM_yyyy_HH_mm_ss_GMT_DATE_PATTERN, Locale.ENGLISH);
		// The zone is set explicitly so the expected text does not depend on the machine's default
		// zone.
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = new Date(1797519845000L);
		assertEquals("17 Dec 2026 15:04:05 GMT", gmt.format(date));
		assertEquals(date, gmt.parse("17 Dec 2026 15:04:05 GMT"));
	}

	@Test
	public void sharedFormatsServeTwoThreads() throws Exception {
		final AtomicInteger wrong = new AtomicInteger();
		Runnable run = () -> {
			SimpleDateFormat own = new SimpleDateFormat(DateConstant.yyyy_MM_dd_HH_mm_ss_DATE_PATTERN);
			for (int i = 0; i < 20000; i++) {
				// i is widened to long before multiplying, and a step of 7919000001 ms is about
				// 91.7 days, so the 20000 instants spread over roughly five thousand years.
				Date date = new Date(i * 7919000001L);
				try {
					String text = DateConstant.DATETIMEFORMAT.format(date);
					// Any mismatch or exception counts as wrong; the main thread and one other
					// thread run this loop at the same time.
					if (!text.equals(own.format(date)) || !own.parse(text).equals(DateConstant.DATETIMEFORMAT.parse(text))) {
						wrong.incrementAndGet();
					}
				} catch (Exception e) {
					wrong.incrementAndGet();
				}
			}
		};
		Thread other = new Thread(run);
		other.start();
		run.run();
		other.join();
		assertEquals(0, wrong.get());
	}
}
