/* Stand-in for Apama Designer: a logger that writes to standard error. */
package com.apama.util;

public class Logger {

	private final String name;

	private Logger(String name) {
		this.name = name;
	}

	public static Logger getLogger(Class<?> owner) {
		return new Logger(owner.getName());
	}

	public void error(String message, Throwable t) {
		System.err.println("ERROR " + name + ": " + message);
		if (t != null) t.printStackTrace();
	}
}
