/* Stand-in for Apama Designer: the constants that the visualizer reads. */
package com.apama.util;

public class Constants {
	public static final String FILE_EXTENSION_MONITORSCRIPT = "mon";
}
