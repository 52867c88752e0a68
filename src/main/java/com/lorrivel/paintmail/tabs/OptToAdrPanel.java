/*
 * Builds the recipient list as a fixed grid of seven labelled text fields, with the labels
 * numbered from 1 and the field references kept in a static vector. Static accessors read and
 * write entries by zero-based index, so the field labelled 2 is index 1. Any edit marks the
 * configuration as modified.
 */
package com.lorrivel.paintmail.tabs;

import com.lorrivel.paintmail.components.ConsoleLabel;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.main.PaintMail;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

public class OptToAdrPanel
		extends Panel
		implements ActionListener, TextListener
{
	/**
	 * Rebuilt by each constructor, so the accessors see only the last panel's fields. It is null
	 * before any panel exists, when getToAdrNum returns 0.
	 */
	protected static Vector<TextField> _vecToAdr = null;
	protected static final int TO_ADR_MAX_NUM = 7;

	public OptToAdrPanel() {
		super();
		
		final GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		final GridBagConstraints constraints = new GridBagConstraints();
		Insets insets = new Insets(5, 5, 5, 5);
		constraints.insets = insets;
		
		Panel panel = new Panel();
		// One row per address, with the label and then the field in two columns.
		panel.setLayout(new GridLayout(TO_ADR_MAX_NUM, 2, 5, 5));
		_vecToAdr = new Vector<TextField>();

		for (int i = 0; i < TO_ADR_MAX_NUM; i++) {
			TextField txf = new TextField(20);
			_vecToAdr.addElement(txf);
			panel.add(new ConsoleLabel(PaintMail.t("email_address")
				+ Integer.toString(i + 1) + ": "));
			panel.add(txf);
			txf.addActionListener(this);
			txf.addTextListener(this);
		}
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		// VERTICAL fill keeps the grid at its preferred width instead of stretching it across the
		// panel.
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(panel, constraints);
		add(panel);
	}

	public void actionPerformed(ActionEvent actionEvt) {
	}
	
	public void textValueChanged(TextEvent textEvt) {
		ConfManager.setModified(true);
	}
	

	public static int getToAdrNum() {
		if (_vecToAdr != null) {
			return _vecToAdr.size();
		}
		return 0;
	}
	
	public static String getToAdr(int idx) {
		// The index must be below the size: with seven fields getToAdr(7) returns null. An empty
		// field returns an empty string.
		if (_vecToAdr != null && _vecToAdr.size() > idx) {
			return _vecToAdr.elementAt(idx).getText().trim();
		}
		return null;
	}
	
	/**
	 * Indexes at or beyond the size are ignored, and the text is stored untrimmed.
	 */
	public static void setToAdr(int idx, String adr) {
		if (_vecToAdr != null && _vecToAdr.size() > idx) {
			_vecToAdr.elementAt(idx).setText(adr);
		}
	}

}
