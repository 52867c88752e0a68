package com.lorrivel.paintmail.components;

import java.awt.Button;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A panel of buttons with a margin, whose buttons are enabled by their labels.
 */
public class ButtonPanel extends Panel {

	protected int _margin;

	/**
	 * @param margin the margin in pixels on each side.
	 */
	public ButtonPanel(int margin) {
		_margin = margin;
	}

	/**
	 * The same margin on all four sides, e.g. 5 gives Insets(5, 5, 5, 5).
	 */
	public Insets getInsets() {
		return new Insets(_margin, _margin, _margin, _margin);
	}

	/**
	 * Enables or disables the button with the label.
	 */
	public void enableButton(String label, boolean flag) {
		// Every button with the label is switched, so buttons sharing a label change together. A
		// label with no button does nothing.
		Component[] comps = getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof Button && ((Button)comps[i]).getLabel().equals(label)) {
				comps[i].setEnabled(flag);
			}
		}
	}
}
