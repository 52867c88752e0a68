/*
 * Clears the mark on the canvas named by the action command, then updates the send button's state
 * to match.
 */
package com.lorrivel.paintmail.main;

import com.lorrivel.paintmail.frames.CanvasFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TabImgCanvasActionListener
implements ActionListener {
	
	public TabImgCanvasActionListener() {
	}
	
	public void actionPerformed(ActionEvent e) {
		CanvasFrame.setMarked(e.getActionCommand(), false);
		CanvasFrame.updateSendButton();
	}
}
