/*
 * Accepts file names ending in .png and ignores the directory argument.
 */
package com.lorrivel.paintmail.util.filters;

import java.io.File;
import java.io.FilenameFilter;

public class PngFileFilter implements FilenameFilter {

	public PngFileFilter() {
		super();
	}

	public boolean accept(File dir, String name) {
		
		// Lower-casing first lets .PNG and .Png match as well.
		if (name.toLowerCase().endsWith(".png")) return true;
		
		return false;
	}
}
