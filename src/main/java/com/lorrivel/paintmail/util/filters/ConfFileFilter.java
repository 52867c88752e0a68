/*
 * Accepts only file names ending in .conf, with case-sensitive matching; the directory argument is
 * ignored.
 */
package com.lorrivel.paintmail.util.filters;

import java.io.File;
import java.io.FilenameFilter;

public class ConfFileFilter implements FilenameFilter {

	public ConfFileFilter() {
		super();
	}

	public boolean accept(File dir, String name) {
		
		if (name.endsWith(".conf")) return true;
		
		return false;
	}
}
