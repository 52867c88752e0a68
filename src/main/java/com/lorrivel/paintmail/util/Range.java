package com.lorrivel.paintmail.util;

/**
 * A part of a text. Both ends are inclusive, so the part is substring(start, end + 1).
 */
public class Range {

	public int start;
	public int end;

	/**
	 * e.g. start 3 and end 5 cover three characters. end = start - 1 is an empty part.
	 */
	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
