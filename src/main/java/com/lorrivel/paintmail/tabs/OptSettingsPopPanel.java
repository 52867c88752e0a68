/*
 * Lays out labeled rows in a GridBagLayout for the POP address, port, account, masked password,
 * poll interval, image folder with a Select button, and language, and exposes each value through
 * static getters and setters. Other classes reach the values through these, e.g.
 * OptExePanel.startExe, without holding a panel. Because the fields are static, the most recently
 * built panel is the one read and written; before any panel exists the getters return null and the
 * setters do nothing. Text edits in the fields and changes of the language choice call
 * ConfManager.setModified(true).
 */
package com.lorrivel.paintmail.tabs;

import com.lorrivel.paintmail.components.ConsoleLabel;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.util.DialogOwner;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.FileDialog;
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

/**
 * This panel holds the POP server, account and interval settings, the image folder and the
 * language. Any text or choice change marks the configuration modified.
 */
public class OptSettingsPopPanel
		extends Panel
		implements ActionListener, TextListener, ItemListener
{
	protected static TextField _txfPopSrvAdr = null;
	protected static TextField _txfPopSrvPort = null;
	protected static TextField _txfPopUser = null;
	protected static TextField _txfPopPassword = null;
	protected static TextField _txfPopInterval = null;
	protected static TextField _txfConfDir = null;
	protected static Choice _choLanguage = null;

	/** Translator's language codes. */
	protected static final String[] LANGUAGES = {"en", "ja", "de"};

	public OptSettingsPopPanel() {
		super();

		//	[POP settings]
		//----------------------------------------------------------------
		Panel panel = new Panel();
		// Incremented once per addRow, so the seven settings fill grid rows 0 to 6.
		int row = 0;

		final GridBagLayout gridbag = new GridBagLayout();
		panel.setLayout(gridbag);

		_txfPopSrvAdr = new TextField(20);
		addRow(panel, gridbag, row++, PaintMail.t("pop_server_address"), _txfPopSrvAdr);
		_txfPopSrvPort = new TextField(10);
		addRow(panel, gridbag, row++, PaintMail.t("pop_server_port"), _txfPopSrvPort);
		_txfPopUser = new TextField(20);
		addRow(panel, gridbag, row++, PaintMail.t("pop_account"), _txfPopUser);
		_txfPopPassword = new TextField(20);
		// Only the display is masked; getText still returns the typed password.
		_txfPopPassword.setEchoChar('*');
		addRow(panel, gridbag, row++, PaintMail.t("pop_password"), _txfPopPassword);
		_txfPopInterval = new TextField(10);
		addRow(panel, gridbag, row++, PaintMail.t("pop_interval"), _txfPopInterval);

		_txfConfDir = new TextField(20);
		Panel pnlConfDir = new Panel(new BorderLayout(2, 0));
		pnlConfDir.add("Center", _txfConfDir);
		Button btnSelect = new Button(PaintMail.t("select"));
		btnSelect.addActionListener(this);
		pnlConfDir.add("East", btnSelect);
		// Added by hand because addRow attaches a listener only when the component it gets is a
		// TextField, and this row passes the wrapping panel.
		_txfConfDir.addTextListener(this);
		addRow(panel, gridbag, row++, PaintMail.t("conf_dir"), pnlConfDir);

		_choLanguage = new Choice();
		for (int i = 0; i < LANGUAGES.length; i++) {
			// The items are the codes themselves, so getLanguage returns "en", "ja" or "de" and
			// setLanguage expects the same codes.
			_choLanguage.add(LANGUAGES[i]);
		}
		_choLanguage.addItemListener(this);
		addRow(panel, gridbag, row++, PaintMail.t("language"), _choLanguage);

		final GridBagLayout gb = new GridBagLayout();
		setLayout(gb);
		final GridBagConstraints gc = new GridBagConstraints();
		// The single inner panel is stretched across the width, with 20-pixel margins on the left
		// and right.
		gc.insets = new Insets(0, 20, 0, 20);
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		gb.setConstraints(panel, gc);
		add(panel);
	}

	/**
	 * Adds a label in column 1 and its component in column 2 of the row.
	 */
	protected void addRow(Panel panel, GridBagLayout gridbag, int row, String label, Component comp) {
		// One constraints object serves both cells: the label goes in column 0 anchored west, and
		// the component takes column 1 through the end of the row.
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 0, 2, 0);
		constraints.gridy = row;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;

		ConsoleLabel lbl = new ConsoleLabel(label);
		constraints.gridx = 0;	//	col 1
		constraints.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(lbl, constraints);
		panel.add(lbl);

		constraints.gridx = 1;	//	col 2
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(comp, constraints);
		panel.add(comp);
		// Only plain TextField components get the modified-flag listener here; the Choice and the
		// folder panel are wired in the constructor.
		if (comp instanceof TextField) {
			((TextField)comp).addTextListener(this);
		}
	}

	/**
	 * Select.. picks the image folder: the folder of the file chosen in the dialog.
	 */
	public void actionPerformed(ActionEvent actionEvt) {
		// FileDialog needs a Frame owner, so a hidden one is made here and disposed after the
		// modal dialog returns.
		DialogOwner owner = new DialogOwner();
		FileDialog dialog = new FileDialog(owner, PaintMail.t("conf_dir"), FileDialog.LOAD);
		dialog.setVisible(true);
		String filePath = dialog.getFile();
		String dirPath = dialog.getDirectory();
		owner.dispose();
		// A cancelled dialog gives a null file, so the field keeps its text; a chosen file
		// contributes only its directory.
		if (filePath != null && dirPath != null) {
			setConfDir(dirPath);
		}
	}

	public void textValueChanged(TextEvent textEvt) {
		ConfManager.setModified(true);
	}

	public void itemStateChanged(ItemEvent itemEvt) {
		ConfManager.setModified(true);
	}

	public static String getConfDir() {
		if (_txfConfDir != null) {
			return _txfConfDir.getText().trim();
		}
		return null;
	}

	public static void setConfDir(String dir) {
		if (_txfConfDir != null) {
			_txfConfDir.setText(dir);
		}
	}

	public static String getPopSrvAdr() {
		if (_txfPopSrvAdr != null) {
			return _txfPopSrvAdr.getText().trim();
		}
		return null;
	}

	public static void setPopSrvAdr(String adr) {
		if (_txfPopSrvAdr != null) {
			_txfPopSrvAdr.setText(adr);
		}
	}

	/**
	 * Returns raw text; startExe parses it with ShinToolkit.getInt and falls back to the thread's
	 * current port, so "" or "abc" keeps that port.
	 */
	public static String getPopSrvPort() {
		if (_txfPopSrvPort != null) {
			return _txfPopSrvPort.getText().trim();
		}
		return null;
	}

	public static void setPopSrvPort(String port) {
		if (_txfPopSrvPort != null) {
			_txfPopSrvPort.setText(port);
		}
	}

	public static String getPopUser() {
		if (_txfPopUser != null) {
			return _txfPopUser.getText().trim();
		}
		return null;
	}

	public static void setPopUser(String user) {
		if (_txfPopUser != null) {
			_txfPopUser.setText(user);
		}
	}

	/**
	 * The trim also drops any leading or trailing spaces that are part of the password itself.
	 */
	public static String getPopPassword() {
		if (_txfPopPassword != null) {
			return _txfPopPassword.getText().trim();
		}
		return null;
	}

	public static void setPopPassword(String password) {
		if (_txfPopPassword != null) {
			_txfPopPassword.setText(password);
		}
	}

	/**
	 * Seconds as text; startExe multiplies the parsed value by 1000, so "1" gives 1000 ms and
	 * unparsable text falls back to 60, giving 60000 ms.
	 */
	public static String getPopInterval() {
		if (_txfPopInterval != null) {
			return _txfPopInterval.getText().trim();
		}
		return null;
	}

	public static void setPopInterval(String interval) {
		if (_txfPopInterval != null) {
			_txfPopInterval.setText(interval);
		}
	}

	public static String getLanguage() {
		if (_choLanguage != null) {
			return _choLanguage.getSelectedItem();
		}
		return null;
	}

	/**
	 * An unknown or null code leaves the choice as it is.
	 */
	public static void setLanguage(String lang) {
		if (_choLanguage != null && lang != null) {
			_choLanguage.select(lang);
		}
	}

}
