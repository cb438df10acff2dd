package com.rational.test.ft.util;

/**
 * Stand-in for the trace of Rational Functional Tester, which the host hands in;
 * only the members that this plug-in calls. Traces go to standard error, debug
 * ones only when the system property ftdebug is true.
 */
public class FtDebug {

	public static final boolean DEBUG = Boolean.getBoolean("ftdebug");

	private final String name;

	public FtDebug(String name) {
		this.name = name;
	}

	public void debug(String message) {
		System.err.println(name + ": " + message);
	}

	public void error(String message) {
		System.err.println(name + ": ERROR " + message);
	}
}
