package com.lorrivel.paintmail.util;

import java.awt.Frame;

/**
 * A hidden frame that owns a dialog; dispose it once the dialog has returned.
 */
public class DialogOwner extends Frame {

	public DialogOwner() {
		// Each dialog makes its own, so disposing one affects no other.
		super();
	}
}
