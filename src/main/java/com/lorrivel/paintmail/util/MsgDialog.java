package com.lorrivel.paintmail.util;

import com.lorrivel.paintmail.main.PaintMail;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal message box. The constructor returns once the box is answered, and selButton then holds
 * the label of the pressed button ("" when the box was closed by its window).
 */
public class MsgDialog extends Dialog implements ActionListener {

	/**
	 * Public so callers can compare selButton with it; the spaces are part of the label.
	 */
	public static final String OK_LABEL = "   OK   ";
	protected static final String CANCEL_LABEL = " Cancel ";

	/**
	 * Shared by every box and reset by each new one, so it holds only the latest answer.
	 */
	public static String selButton = "";

	/**
	 * One line with an OK button.
	 */
	public MsgDialog(String msg) {
		this(new String[] {msg}, 0);
	}

	/**
	 * @param lines the lines of the message.
	 * @param type 0: OK only, 1: OK and Cancel.
	 */
	public MsgDialog(String[] lines, int type) {
		super(new DialogOwner(), PaintMail.TITLE, true);
		// Reset first so a box closed by its window reads "" and not an earlier answer.
		selButton = "";

		Panel pnlMsg = new Panel(new GridLayout(lines.length, 1));
		for (int i = 0; i < lines.length; i++) {
			pnlMsg.add(new Label(lines[i]));
		}
		add("Center", pnlMsg);

		Panel pnlBtn = new Panel();
		Button btnOk = new Button(OK_LABEL);
		btnOk.addActionListener(this);
		pnlBtn.add(btnOk);
		// Any type other than 1 shows OK only.
		if (type == 1) {
			Button btnCancel = new Button(CANCEL_LABEL);
			btnCancel.addActionListener(this);
			pnlBtn.add(btnCancel);
		}
		add("South", pnlBtn);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(null);
		// Blocks until the box is disposed.
		setVisible(true);
		// The hidden owner frame is released once the modal wait ends.
		getOwner().dispose();
	}

	public void actionPerformed(ActionEvent e) {
		selButton = e.getActionCommand();
		dispose();
	}
}
