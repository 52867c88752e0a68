package com.lorrivel.paintmail.components;

import java.awt.Label;

/**
 * A label of the console. A click on one shows the version (OptTab.mouseClicked).
 */
public class ConsoleLabel extends Label {

	/**
	 * Only its type sets it apart from a plain Label.
	 */
	public ConsoleLabel(String text) {
		super(text);
	}
}
