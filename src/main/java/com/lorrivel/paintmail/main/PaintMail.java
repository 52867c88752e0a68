/*
 * Runs the PaintMail console either as an applet or as a standalone program. As a program, main
 * loads an optional configuration file, resets the configuration data and shows a centered console
 * frame. As an applet, init takes configuration from applet parameters, lays out the option tabs,
 * labels, configuration buttons and a status area, then resets the data and puts the status
 * observer into PAUSE. The translator, button panel and status area are static fields filled in by
 * init, so t, addStatus and clearStatus must only be called after init has run.
 */
package com.lorrivel.paintmail.main;

import com.lorrivel.paintmail.components.ButtonPanel;
import com.lorrivel.paintmail.components.ConsoleLabel;
import com.lorrivel.paintmail.conf.ConfFileException;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.conf.Translator;
import com.lorrivel.paintmail.frames.ConsoleFrame;
import com.lorrivel.paintmail.tabs.OptTab;
import com.lorrivel.paintmail.util.MsgDialog;
import com.lorrivel.paintmail.util.ShinToolkit;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PaintMail
extends Applet
implements ActionListener {

	public static final Color BG_COLOR_CONSOLE = new Color(255, 241, 203);
	public static final Color BG_COLOR_TAB = new Color(255, 222, 173);
	
	public static final String MAIL_SUBJECT	= "#_PaintMail_#";
	public static final String TITLE			= "PaintMail";
	public static String version				= null;
	
	/**
	 * Defaults to true, and only main sets it to false, so a launch that never goes through main
	 * is treated as an applet.
	 */
	protected static boolean _is_applet = true;
	protected static String _paintMailUrl = null;
	
	protected static ButtonPanel _buttonPanel = null;
	protected static TextArea _txaStatus = null;
	protected static Translator _translator = null;
	public static ConsoleFrame consoleFrame = null;

	
	public static void main(String args[]) {
		
		// Sends error output to standard output, so stack traces printed later appear in the same
		// stream as other messages.
		System.setErr(System.out);

		String confFile = null;
		_is_applet = false;

		// The first argument, if present, names the configuration file; otherwise PaintMail.conf
		// is joined to the working directory.
		if (args.length >= 1) {
			confFile = args[0];
		}
		else {
			confFile = ShinToolkit.setEndWith(System.getProperty("user.dir"), File.separator)
			              + "PaintMail.conf";
		}
		try {
			// A missing or unreadable file is skipped, leaving the defaults in place. Only a
			// ConfFileException is shown in a dialog; other exceptions are ignored.
			if ((new File(confFile)).canRead()) {
				ConfManager.loadConf(confFile);
			}
		}
		catch (ConfFileException e) {
			new MsgDialog(e.toString());
		}
		catch (Exception e) {
		}
		
		consoleFrame = new ConsoleFrame("PaintMail Console");
		
		try {
			ConfManager.resetData();
		}
		catch (ConfFileException e) {
			e.printStackTrace();
		}
		
		consoleFrame.setSize(540, 440);
		consoleFrame.setResizable(false);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize  = consoleFrame.getSize();
		// Centers the frame on the screen: on a 1920x1080 screen, the 540x440 frame lands at (690,
		// 320).
		int xpos = (screenSize.width - frameSize.width) / 2;
		int ypos = (screenSize.height - frameSize.height) / 2;
		consoleFrame.setLocation(xpos, ypos);
		consoleFrame.setVisible(true);
	}

	public static boolean isApplet() {
		return _is_applet;
	}

	
	public void init() {
		
		// getImplementationVersion returns null when the manifest gives no version, and the label
		// then reads "Ver. null".
		version = Package.getPackage(ShinToolkit.getFileTitle(getClass().getName())).getImplementationVersion();
		if (isApplet()) {
			_paintMailUrl = getParameter("paintMailUrl");
			// Configuration parameters ...
			for (int i = 0; i < ConfManager.KEYS.length; i++) {
				// Each ConfManager key can be overridden by an applet parameter of the same name;
				// a key with no parameter keeps its current value.
				String val = getParameter(ConfManager.KEYS[i]);
				if (val != null) ConfManager.put(ConfManager.KEYS[i], val);
			}
		}
		// Must come before the t() calls below, because t() reads this translator to build button
		// captions.
		_translator = new Translator(ConfManager.get("lang"));
		
		// Get a layout.
		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);
		setBackground(BG_COLOR_CONSOLE);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 1, 0, 1);
		OptTab optTab = new OptTab();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The option tab spans rows 0 to 2 of column 0 and takes all extra space. Column 1 holds
		// the title, the version, and in row 2 both the spacer canvas and the button panel.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.gridheight = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gb.setConstraints(optTab, gbc);
		add(optTab);
		
		ConsoleLabel consoleLabel = new ConsoleLabel(TITLE);
		consoleLabel.setBackground(BG_COLOR_CONSOLE);
		// The title and version labels use the option tab's mouse listener, so clicks on them are
		// handled the same way.
		consoleLabel.addMouseListener(OptTab.mouseListener);
		gbc.insets = new Insets(10, 1, 0, 5);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.SOUTH;
		gb.setConstraints(consoleLabel, gbc);
		add(consoleLabel);

		ConsoleLabel versionLabel = new ConsoleLabel("Ver. " + version);
		versionLabel.setBackground(BG_COLOR_CONSOLE);
		versionLabel.addMouseListener(OptTab.mouseListener);
		gbc.insets = new Insets(0, 1, 0, 5);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.anchor = GridBagConstraints.NORTH;
		gb.setConstraints(versionLabel, gbc);
		add(versionLabel);

		Canvas spaceCanvas = new Canvas();
		spaceCanvas.setSize(100, 30);
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gb.setConstraints(spaceCanvas, gbc);
		add(spaceCanvas);

		_buttonPanel = new ButtonPanel(2);
		// The number of rows matches the panel's contents: the label and the save button as an
		// applet (2), plus the load button when standalone (3).
		_buttonPanel.setLayout(new GridLayout(isApplet() ? 2 : 3, 1, 0, 1));
		// >>> Configuration
		ConsoleLabel configLabel = new ConsoleLabel(t("configuration"));
		configLabel.setBackground(BG_COLOR_CONSOLE);
		_buttonPanel.add(configLabel);
		if (!isApplet()) {
			Button btnLoadConf = new Button(t("btn_load_conf"));
			btnLoadConf.addActionListener(OptTab.actListener);
			_buttonPanel.add(btnLoadConf);
		}
		Button btnSaveConf = new Button(t("btn_save_conf"));
		btnSaveConf.addActionListener(OptTab.actListener);
		_buttonPanel.add(btnSaveConf);
		// <<< Configuration
		gbc.insets = new Insets(0, 1, 3, 5);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTH;
		gb.setConstraints(_buttonPanel, gbc);
		add(_buttonPanel);

		gbc.insets = new Insets(0, 1, 0, 1);
		// A read-only area 5 rows by 30 columns with no scrollbars, spanning the full width below
		// row 2; addStatus trims it.
		_txaStatus = new TextArea("", 5, 30, TextArea.SCROLLBARS_NONE);
		_txaStatus.setEditable(false);
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gb.setConstraints(_txaStatus, gbc);
		add(_txaStatus);

		setForeground(Color.BLACK);
		setBackground(BG_COLOR_CONSOLE);

		// Here the applet resets the data after its parameters are loaded, just as main does after
		// loading its file.
		if (isApplet()) {
			try {
				ConfManager.resetData();
			}
			catch (ConfFileException e) {
				new MsgDialog(e.toString());
			}
		}
		new AppStatusObserver();
		AppStatusObserver.setStatus(AppStatusObserver.PAUSE);
	}

	/**
	 * Throws a NullPointerException if called before init has created the translator.
	 */
	public static String t(String key) {
		return _translator.get(key);
	}

	
	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}

	public static String getPaintMailUrl() {
		return _paintMailUrl;
	}
	
	/**
	 * The buttons are wired to OptTab.actListener rather than to this applet, so this method does
	 * nothing.
	 */
	public void actionPerformed(ActionEvent e) {

	}
	
	
	public static final String YMD_FORMAT = "yyyy-MM-dd";
	public static final String HMS_FORMAT = "HH:mm:ss";
	
	public static void addStatus(String sts) {
		Date current = new Date();
		String clock = (new SimpleDateFormat(HMS_FORMAT)).format(current);
		String value = _txaStatus.getText();
		String nl = System.getProperty("line.separator");
		// Each entry is "HH:mm:ss message" followed by a line separator. Past 300 characters, the
		// oldest line is dropped before the new entry is appended. For example, a 310-character
		// log whose first line is 20 characters becomes 290 characters plus the new entry. If
		// there is no separator, the entry is simply appended.
		if (value.length() > 300) {
			int ipos = value.indexOf(nl);
			if (ipos >= 0) {
				value = value.substring(ipos + nl.length()) + clock + " " + sts;
				_txaStatus.setText(value);
				_txaStatus.append(nl);
			}
			else {
				_txaStatus.append(clock + " " + sts + nl);
			}
		}
		else {
			_txaStatus.append(clock + " " + sts + nl);
		}
	}
	public static void clearStatus() {
		_txaStatus.setText("");
	}
	

	public static void enableButton(String name, boolean flag) {
		// Calls made before init has built the panel are ignored.
		if (_buttonPanel != null) _buttonPanel.enableButton(name, flag);
	}

}
