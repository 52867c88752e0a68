/*
 * Builds the SMTP settings form. It lays out labels and text fields in two columns for the sender
 * address, server address, port, user and password, plus an authentication checkbox. The widgets
 * are kept in static fields, so the static getters and setters act on whichever panel was
 * constructed last, and other code can read and write values without holding a reference to it.
 * Edits to most fields, and toggling the checkbox, call ConfManager.setModified. The checkbox also
 * enables or disables the user and password fields. Getters trim text and return null until a
 * panel has been built.
 */
package com.lorrivel.paintmail.tabs;

import com.lorrivel.paintmail.components.ConsoleLabel;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.main.PaintMail;

import java.awt.Checkbox;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class OptSettingsSmtpPanel
		extends Panel
		implements ActionListener, TextListener, ItemListener
{
	/**
	 * Static, so each new panel replaces these references, and every accessor below works on the
	 * last constructed instance.
	 */
	protected static Checkbox _chkAuth = null;
	protected static TextField _txfSmtpUser = null;
	protected static TextField _txfSmtpPassword = null;

	protected static TextField _txfSenderAdr = null;
	protected static TextField _txfSmtpSrvAdr = null;
	protected static TextField _txfSmtpSrvPort = null;

	public OptSettingsSmtpPanel() {
		super();

		//	[SMTP settings]
		//----------------------------------------------------------------
		Panel panel = new Panel();
		// Grid row index. Each label is placed at row and its field at row++, so the pair shares a
		// row and the next pair starts one row lower; the checkbox uses a row of its own.
		int row = 0;
		
		final GridBagLayout gridbag = new GridBagLayout();
		panel.setLayout(gridbag);
		// One constraints object is reused for every component, so each block resets every setting
		// it relies on. Insets are the exception and carry over once changed.
		final GridBagConstraints constraints = new GridBagConstraints();
		Insets insets = new Insets(2, 0, 2, 0);
		constraints.insets = insets;
		
		ConsoleLabel labelSenderAdr = new ConsoleLabel(
			PaintMail.t("my_email_address"));
		constraints.gridx = 0;	//	col 1
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(labelSenderAdr, constraints);
		panel.add(labelSenderAdr);
		
		_txfSenderAdr = new TextField(20);
		constraints.gridx = 1;	//	col 2
		constraints.gridy = row++;
		// REMAINDER makes the field the last cell of its row, so the next component starts a new
		// row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(_txfSenderAdr, constraints);
		panel.add(_txfSenderAdr);
		// Only outside applet mode does editing the sender address mark the configuration as
		// modified; in an applet this field has no listeners.
		if (!PaintMail.isApplet()) {
			_txfSenderAdr.addActionListener(this);
			_txfSenderAdr.addTextListener(this);
		}

		ConsoleLabel labelSmtpSrvAdr = new ConsoleLabel(
			PaintMail.t("smtp_server_address"));
		constraints.gridx = 0;	//	col 1
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(labelSmtpSrvAdr, constraints);
		panel.add(labelSmtpSrvAdr);
		
		_txfSmtpSrvAdr = new TextField(20);
		constraints.gridx = 1;	//	col 2
		constraints.gridy = row++;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(_txfSmtpSrvAdr, constraints);
		panel.add(_txfSmtpSrvAdr);
		_txfSmtpSrvAdr.addActionListener(this);
		_txfSmtpSrvAdr.addTextListener(this);

		ConsoleLabel labelSmtpSrvPort = new ConsoleLabel(
			PaintMail.t("smtp_server_port"));
		constraints.gridx = 0;	//	col 1
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(labelSmtpSrvPort, constraints);
		panel.add(labelSmtpSrvPort);
		
		_txfSmtpSrvPort = new TextField(10);
		constraints.gridx = 1;	//	col 2
		constraints.gridy = row++;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(_txfSmtpSrvPort, constraints);
		panel.add(_txfSmtpSrvPort);
		_txfSmtpSrvPort.addActionListener(this);
		_txfSmtpSrvPort.addTextListener(this);

		// Placed at gridx 0 with REMAINDER width, so it spans both columns alone on its row.
		_chkAuth = new Checkbox(PaintMail.t("smtp_auth"));
		_chkAuth.setBackground(PaintMail.BG_COLOR_TAB);
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(_chkAuth, constraints);
		panel.add(_chkAuth);
		_chkAuth.addItemListener(this);

		ConsoleLabel labelSmtpUser = new ConsoleLabel(PaintMail.t("smtp_user"));
		// The left inset of 10 indents the user and password rows under the checkbox. It stays in
		// effect for the password row because the constraints object is reused.
		insets = new Insets(2, 10, 2, 0);
		constraints.insets = insets;
		constraints.gridx = 0;	//	col 1
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(labelSmtpUser, constraints);
		panel.add(labelSmtpUser);
		
		_txfSmtpUser = new TextField(20);
		constraints.gridx = 1;	//	col 2
		constraints.gridy = row++;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(_txfSmtpUser, constraints);
		panel.add(_txfSmtpUser);
		_txfSmtpUser.addActionListener(this);
		_txfSmtpUser.addTextListener(this);

		ConsoleLabel labelSmtpPassword = new ConsoleLabel(
			PaintMail.t("smtp_password"));
		constraints.gridx = 0;	//	col 1
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(labelSmtpPassword, constraints);
		panel.add(labelSmtpPassword);
		
		_txfSmtpPassword = new TextField(20);
		constraints.gridx = 1;	//	col 2
		constraints.gridy = row++;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(_txfSmtpPassword, constraints);
		panel.add(_txfSmtpPassword);
		_txfSmtpPassword.addActionListener(this);
		_txfSmtpPassword.addTextListener(this);
		// Masks the displayed characters with '*'; getSmtpPassword still reads the real text.
		_txfSmtpPassword.setEchoChar('*');


		// The whole form is placed in this panel's own grid with 20-pixel side margins and weighty
		// 0, so it is not given extra vertical space.
		final GridBagLayout gb = new GridBagLayout();
		setLayout(gb);
		final GridBagConstraints gc = new GridBagConstraints();
		
		insets = new Insets(0, 20, 0, 20);
		gc.insets = insets;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = GridBagConstraints.RELATIVE;
		gc.gridheight = 1;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.fill = GridBagConstraints.BOTH;
		gc.anchor = GridBagConstraints.CENTER;
		gb.setConstraints(panel, gc);
		add(panel);

	}
	
	/**
	 * Pressing Enter in a field needs no action here; edits are handled in textValueChanged.
	 */
	public void actionPerformed(ActionEvent actionEvt) {
	}
	
	/**
	 * Flags the configuration as changed without recording which field changed.
	 */
	public void textValueChanged(TextEvent textEvt) {
		ConfManager.setModified(true);
	}
	
	/**
	 * Keeps the user and password fields enabled only while authentication is checked, and flags
	 * the configuration as changed.
	 */
	public void itemStateChanged(ItemEvent itemEvt) {
		ConfManager.setModified(true);

		_txfSmtpUser.setEnabled(_chkAuth.getState());
		_txfSmtpPassword.setEnabled(_chkAuth.getState());
	}
	
	/**
	 * Returns trimmed text, so " host " becomes "host". Returns null if no panel has been
	 * constructed.
	 */
	public static String getSmtpSrvAdr() {
		if (_txfSmtpSrvAdr != null) {
			return _txfSmtpSrvAdr.getText().trim();
		}
		return null;
	}
	
	public static void setSmtpSrvAdr(String adr) {
		if (_txfSmtpSrvAdr != null) {
			_txfSmtpSrvAdr.setText(adr);
		}
	}
	
	/**
	 * The port is returned as text and is not parsed; an empty field yields an empty string, not
	 * null.
	 */
	public static String getSmtpSrvPort() {
		if (_txfSmtpSrvPort != null) {
			return _txfSmtpSrvPort.getText().trim();
		}
		return null;
	}
	
	/**
	 * Setters store the text as given, untrimmed, and do nothing before a panel exists.
	 */
	public static void setSmtpSrvPort(String port) {
		if (_txfSmtpSrvPort != null) {
			_txfSmtpSrvPort.setText(port);
		}
	}
	
	public static String getSenderAdr() {
		if (_txfSenderAdr != null) {
			return _txfSenderAdr.getText().trim();
		}
		return null;
	}
	
	public static void setSenderAdr(String adr) {
		if (_txfSenderAdr != null) {
			_txfSenderAdr.setText(adr);
		}
	}

	/**
	 * Encodes the checkbox as the string "true" or "false". Unlike the other accessors it has no
	 * null check, so a panel must be constructed first.
	 */
	public static String getSmtpAuth() {
		if (_chkAuth.getState()) {
			return "true";
		} else {
			return "false";
		}
	}
	
	/**
	 * Only the exact string "true" checks the box; null, "TRUE" and "yes" all leave it unchecked.
	 */
	public static void setSmtpAuth(String value) {
		if (value != null && value.equals("true")) {
			_chkAuth.setState(true);
		} else {
			_chkAuth.setState(false);
		}
		
		// Syncs the user and password fields directly, so setting a value leaves their enabled
		// state matching the checkbox without going through itemStateChanged.
		boolean isEnabled = _chkAuth.getState();
		_txfSmtpUser.setEnabled(isEnabled);
		_txfSmtpPassword.setEnabled(isEnabled);
	}

	public static String getSmtpUser() {
		if (_txfSmtpUser != null) {
			return _txfSmtpUser.getText().trim();
		}
		return null;
	}
	
	public static void setSmtpUser(String name) {
		if (_txfSmtpUser != null) {
			_txfSmtpUser.setText(name);
		}
	}
	
	/**
	 * Because of trimming, leading or trailing spaces in a password are dropped.
	 */
	public static String getSmtpPassword() {
		if (_txfSmtpPassword != null) {
			return _txfSmtpPassword.getText().trim();
		}
		return null;
	}
	
	public static void setSmtpPassword(String password) {
		if (_txfSmtpPassword != null) {
			_txfSmtpPassword.setText(password);
		}
	}

}
