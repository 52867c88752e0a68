package com.lorrivel.paintmail.main;

import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.tabs.OptExePanel;
import com.lorrivel.paintmail.tabs.OptTab;

/**
 * <b>This class has a status of the PaintMail application.</b>
 */
public class AppStatusObserver {

	/**
	 * Shared by all instances; constructing one resets the status for the whole application.
	 */
	protected static int _status = 0;

	public static final int INIT = 0;
	public static final int PAUSE = 1;
	public static final int BUSY = 2;
	public static final int SETTING = 3;

	/**
	 * Constructor. Resets the status to {@link #INIT}.
	 */
	public AppStatusObserver() {
		_status = INIT;
	}

	/**
	 * Sets status.
	 * @param status Status code. This is one of
	 * {@link #INIT},
	 * {@link #PAUSE},
	 * {@link #BUSY}.
	 */
	public static void setStatus(int status) {
		// The status is stored before update() runs because update() reads it.
		_status = status;
		update();
	}

	/**
	 * Gets status.
	 * @return Status code. This is one of
	 * {@link #INIT},
	 * {@link #PAUSE},
	 * {@link #BUSY}.
	 */
	public static int getStatus() {
		return _status;
	}

	/**
	 * Updates widgets by status.
	 */
	public static void update() {
		// Only BUSY and PAUSE change widgets; INIT, SETTING and any other code leave every pane
		// and button as it was.
		switch (_status) {
		// Busy keeps only the execute pane usable and allows stopping but not starting, loading or
		// saving.
		case BUSY:
			OptTab.enablePane(PaintMail.t("tab_execute"), true);
			OptTab.enablePane(PaintMail.t("tab_communicate_with"), false);
			OptTab.enablePane(PaintMail.t("tab_settings_pop"), false);
			OptTab.enablePane(PaintMail.t("tab_settings_smtp"), false);
			
			OptExePanel.enableButton(PaintMail.t("start"), false);
			OptExePanel.enableButton(PaintMail.t("stop"), true);
			PaintMail.enableButton(PaintMail.t("btn_load_conf"), false);
			PaintMail.enableButton(PaintMail.t("btn_save_conf"), false);
			break;
		case PAUSE:
			OptTab.enablePane(PaintMail.t("tab_execute"), true);
			OptTab.enablePane(PaintMail.t("tab_communicate_with"), true);
			OptTab.enablePane(PaintMail.t("tab_settings_pop"), true);
			OptTab.enablePane(PaintMail.t("tab_settings_smtp"), true);
			
			OptExePanel.enableButton(PaintMail.t("start"), true);
			OptExePanel.enableButton(PaintMail.t("stop"), false);
			PaintMail.enableButton(PaintMail.t("btn_load_conf"), true);
			
			// While paused, saving is offered only when the configuration has unsaved changes, so
			// this must be re-run after edits to refresh the button.
			if (ConfManager.isModified()) {
				PaintMail.enableButton(PaintMail.t("btn_save_conf"), true);
			} else {
				PaintMail.enableButton(PaintMail.t("btn_save_conf"), false);
			}
			break;
		}
		Thread.yield();
	}

}
