package com.lorrivel.paintmail.components;

import java.awt.Component;

/**
 * One tab of a TabStrip: its name and its state.
 */
public class TabPane {

	public String myName;
	public boolean enabled;
	public boolean marked = false;

	/**
	 * child is not stored; only the name and the enabled flag are.
	 */
	public TabPane(String name, Component child, boolean enabled) {
		this.myName = name;
		this.enabled = enabled;
	}
}
