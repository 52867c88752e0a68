/*
 * Builds a modal colour picker with three 0..255 scrollbars for red, green and blue and a sample
 * canvas that shows their mix. Every scrollbar move repaints the sample through getRgb. The
 * constructor blocks in setVisible until OK, Cancel or the window's close box disposes the dialog,
 * and then it disposes the hidden owner frame. Only OK copies the mix into the static selColor,
 * which each new dialog first resets to null.
 */
package com.lorrivel.paintmail.colorbox;

import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.util.DialogOwner;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal colour chooser with red, green and blue scrollbars. The constructor returns once the
 * dialog is answered; selColor then holds the chosen colour, or null when it was cancelled.
 */
public class ColorDialog extends Dialog implements ActionListener, AdjustmentListener {

	/**
	 * The label also serves as the action command, so actionPerformed matches this exact padded
	 * string; Cancel's command "Cancel" never matches it.
	 */
	protected static final String OK_LABEL = "   OK   ";

	/**
	 * Static and shared by every dialog, so read it right after the constructor returns and before
	 * another dialog is opened.
	 */
	public static Color selColor = null;

	protected Scrollbar[] _sbRgb = new Scrollbar[3];
	protected Canvas _cvsSample = null;

	public ColorDialog(Color current) {
		super(new DialogOwner(), PaintMail.t("btn_color"), true);
		// Cleared here so that Cancel or closing the window leaves null instead of an earlier
		// pick.
		selColor = null;

		String[] names = {"R", "G", "B"};
		int[] values = {current.getRed(), current.getGreen(), current.getBlue()};
		Panel pnlRgb = new Panel(new GridLayout(3, 1));
		for (int i = 0; i < 3; i++) {
			Panel row = new Panel(new BorderLayout());
			row.add("West", new Label(names[i]));
			// Maximum 256 with a visible amount of 1 makes 255 the highest reachable value, which
			// matches Color's component range.
			_sbRgb[i] = new Scrollbar(Scrollbar.HORIZONTAL, values[i], 1, 0, 256);
			_sbRgb[i].addAdjustmentListener(this);
			row.add("Center", _sbRgb[i]);
			pnlRgb.add(row);
		}
		add("Center", pnlRgb);

		_cvsSample = new Canvas();
		_cvsSample.setSize(60, 60);
		_cvsSample.setBackground(current);
		add("East", _cvsSample);

		Panel pnlBtn = new Panel();
		Button btnOk = new Button(OK_LABEL);
		btnOk.addActionListener(this);
		pnlBtn.add(btnOk);
		Button btnCancel = new Button("Cancel");
		btnCancel.addActionListener(this);
		pnlBtn.add(btnCancel);
		add("South", pnlBtn);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		setSize(320, 160);
		setLocationRelativeTo(null);
		// Blocks until the dialog is disposed.
		setVisible(true);
		// Reached only after the modal setVisible returns; it releases the DialogOwner that was
		// passed to super.
		getOwner().dispose();
	}

	protected Color getRgb() {
		return new Color(_sbRgb[0].getValue(), _sbRgb[1].getValue(), _sbRgb[2].getValue());
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		_cvsSample.setBackground(getRgb());
		_cvsSample.repaint();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(OK_LABEL)) {
			selColor = getRgb();
		}
		dispose();
	}
}
