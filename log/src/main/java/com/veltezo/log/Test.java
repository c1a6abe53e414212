/*
 * Creates loggers through four LoggerFactory overloads, then logs one info message through the
 * class-keyed logger.
 */
package com.veltezo.log;

public class Test {
	/**
	 * All four loggers are built when the class loads, before main runs, though only log3 is used.
	 */
	static Logger log4 = LoggerFactory.getLogger("log");
	static Logger log3 = LoggerFactory.getLogger(Test.class);
	static Logger log2 = LoggerFactory.getLogger(Test.class,"log");
	static Logger log = LoggerFactory.getLogger("logFile1","logFile2");

	public static void main(String[] args) {
		new Test().test();
	}

	public void test() {
		log3.info("test");
	}
}
