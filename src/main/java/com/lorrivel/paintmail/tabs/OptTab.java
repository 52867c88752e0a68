/*
 * Hosts the options tab, a tabbed panel with four panes for execution, recipients, SMTP settings
 * and POP settings, added in that order under translated titles. The constructor stores itself in
 * static fields so other code can use it as a listener and toggle panes through the static
 * enablePane. As action listener it loads or saves the configuration for the matching buttons. As
 * mouse listener it shows a version dialog when a label is clicked.
 */
package com.lorrivel.paintmail.tabs;

import com.lorrivel.paintmail.components.ConsoleLabel;
import com.lorrivel.paintmail.components.TabPanel;
import com.lorrivel.paintmail.conf.ConfFileException;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.util.MsgDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class OptTab
		extends TabPanel
		implements ActionListener, MouseListener {

	public static ActionListener actListener = null;
	public static MouseListener mouseListener = null;

	protected static OptTab _self = null;

	public OptTab() {
		super();

		// These statics stay null until this constructor runs, so enablePane and any use of
		// actListener or mouseListener depend on it having run first.
		actListener = this;
		mouseListener = this;
		_self = this;
		setSize(300, 300);
		setTabColor(PaintMail.BG_COLOR_TAB);
		setTabBgColor(PaintMail.BG_COLOR_CONSOLE);
		// Pane titles are translated strings, so enablePane must be passed the same translated
		// title to find a pane.
		addPane(PaintMail.t("tab_execute"), new OptExePanel());
		addPane(PaintMail.t("tab_communicate_with"), new OptToAdrPanel());
		addPane(PaintMail.t("tab_settings_smtp"), new OptSettingsSmtpPanel());
		addPane(PaintMail.t("tab_settings_pop"), new OptSettingsPopPanel());
	}
	
	public static void enablePane(String paneTitle, boolean enabled) {
		if (enabled) {
			_self.enablePane(paneTitle);
		} else {
			_self.disablePane(paneTitle);
		}
	}


	public void actionPerformed(ActionEvent actionEvt) {
		String command = actionEvt.getActionCommand();
		// Commands are matched against translated button labels, so the label text serves as the
		// command key.
		if (command.equals(PaintMail.t("btn_load_conf"))) {
			try {
				// Data is reset only when loadConf reports success. A ConfFileException is shown
				// in a message dialog instead.
				if (ConfManager.loadConf()) {
					ConfManager.resetData();
				}
			} catch (ConfFileException e) {
				new MsgDialog(e.toString());
			}
		} else if (command.equals(PaintMail.t("btn_save_conf"))) {
			try {
				ConfManager.saveConf();
			} catch (ConfFileException e) {
				new MsgDialog(e.toString());
			}
		}
	}
	
	public void mouseEntered(MouseEvent mouseEvt) {
	}
	
	public void mouseExited(MouseEvent mouseEvt) {
	}
	
	public void mousePressed(MouseEvent mouseEvt) {
	}
	
	public void mouseReleased(MouseEvent mouseEvt) {
	}
	
	public void mouseClicked(MouseEvent evt) {

		// Only clicks on ConsoleLabel components show the dialog built from PaintMail.version;
		// other components are ignored.
		if (evt.getComponent() instanceof ConsoleLabel) {
			String[] msgArr = {
				"    PaintMail  Ver. "
					+ PaintMail.version,
				"(c)2003-2007 Example Works",
				"   http://vendor.example/"
			};
			new MsgDialog(msgArr, 0);
		}

	}

}
