package com.lorrivel.paintmail.tabs;

import com.lorrivel.paintmail.components.ButtonPanel;
import com.lorrivel.paintmail.components.ConsoleLabel;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.frames.CanvasFrame;
import com.lorrivel.paintmail.main.AppStatusObserver;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.net.mail.pop.PopThread;
import com.lorrivel.paintmail.util.MsgDialog;
import com.lorrivel.paintmail.util.ShinToolkit;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Execute tab: Start and Stop of the POP polling and the canvas window, with the POP and
 * SMTP progress bars. Its state is static, so the threads reach it through static methods.
 */
public class OptExePanel
		extends Panel
		implements ActionListener
{
	/**
	 * The state is static, so a second panel replaces the first one's bars and buttons. The static
	 * methods check for null because they can run before any panel is built.
	 */
	protected static ButtonPanel _buttonPanel = null;
	protected static ProgressBar _progPop = null;
	protected static ProgressBar _progSmtp = null;

	protected static PopThread _popThread = null;
	protected static CanvasFrame _canvasFrame = null;

	public OptExePanel() {
		super();

		_buttonPanel = new ButtonPanel(5);
		_buttonPanel.setLayout(new GridLayout(1, 2, 10, 0));
		Button btnStart = new Button(PaintMail.t("start"));
		btnStart.addActionListener(this);
		_buttonPanel.add(btnStart);
		Button btnStop = new Button(PaintMail.t("stop"));
		btnStop.addActionListener(this);
		_buttonPanel.add(btnStop);

		Panel pnlProg = new Panel(new GridLayout(2, 2, 5, 5));
		_progPop = new ProgressBar();
		pnlProg.add(new ConsoleLabel("POP"));
		pnlProg.add(_progPop);
		_progSmtp = new ProgressBar();
		pnlProg.add(new ConsoleLabel("SMTP"));
		pnlProg.add(_progSmtp);

		final GridBagLayout gb = new GridBagLayout();
		setLayout(gb);
		final GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(10, 20, 10, 20);
		gc.gridx = 0;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gb.setConstraints(_buttonPanel, gc);
		add(_buttonPanel);
		gb.setConstraints(pnlProg, gc);
		add(pnlProg);
	}

	public void actionPerformed(ActionEvent actionEvt) {
		String command = actionEvt.getActionCommand();
		// The commands are compared with the translated labels, so this matches only while
		// PaintMail.t returns the text the buttons were built with.
		if (command.equals(PaintMail.t("start"))) {
			startExe();
		} else if (command.equals(PaintMail.t("stop"))) {
			stopExe();
		}
	}

	/**
	 * Opens the canvas window and starts polling POP. The images are kept in the configuration's
	 * folder, so nothing starts without one.
	 */
	protected static void startExe() {
		String confDir = ConfManager.getConfDir();
		if (confDir == null || confDir.length() == 0) {
			String[] msg = {PaintMail.t("msg_specify_conf1"), PaintMail.t("msg_specify_conf2")};
			new MsgDialog(msg, 0);
			return;
		}
		// The canvas window is kept across Stop and Start; only closeCanvasFrame drops it.
		if (_canvasFrame == null) {
			_canvasFrame = new CanvasFrame(PaintMail.TITLE);
		}
		// The interval is given in seconds; Timer sleeps milliseconds.
		_popThread = new PopThread(
			ShinToolkit.getInt(OptSettingsPopPanel.getPopInterval(), 60) * 1000);
		_popThread.setHost(OptSettingsPopPanel.getPopSrvAdr());
		// A port that is not a number keeps the thread's own port.
		_popThread.setPort(ShinToolkit.getInt(OptSettingsPopPanel.getPopSrvPort(), _popThread.getPort()));
		_popThread.setUser(OptSettingsPopPanel.getPopUser());
		_popThread.setPassword(OptSettingsPopPanel.getPopPassword());
		_popThread.start();
		// The status turns BUSY only after the thread has started; an empty folder returns earlier
		// and leaves it unchanged.
		AppStatusObserver.setStatus(AppStatusObserver.BUSY);
	}

	/**
	 * Stops polling POP. It is also called on the POP thread itself, so it does not wait for it.
	 */
	public static void stopExe() {
		if (_popThread != null) {
			_popThread.killThread();
			// Cleared so a second Stop leaves the thread alone; the status is still set to PAUSE.
			_popThread = null;
		}
		AppStatusObserver.setStatus(AppStatusObserver.PAUSE);
	}

	public static void closeCanvasFrame() {
		if (_canvasFrame != null) {
			_canvasFrame.dispose();
			_canvasFrame = null;
		}
	}

	public static void enableButton(String name, boolean flag) {
		// The button is found by its label, e.g. PaintMail.t("start").
		if (_buttonPanel != null) _buttonPanel.enableButton(name, flag);
	}

	public static void setProgPop(float rate, Color color) {
		if (_progPop != null) _progPop.setProgress(rate, color);
	}

	public static void setProgSmtp(float rate, Color color) {
		if (_progSmtp != null) _progSmtp.setProgress(rate, color);
	}

	/**
	 * A bar whose part rate (0..1) is filled in a colour.
	 */
	protected static class ProgressBar extends Canvas {

		/**
		 * The rate is not clamped. Above 1 the fill is cut at the edge, and at 0 or below nothing
		 * is filled.
		 */
		protected float _rate = 0;
		protected Color _color = Color.white;

		public void setProgress(float rate, Color color) {
			_rate = rate;
			_color = color;
			repaint();
		}

		public void paint(Graphics g) {
			Dimension size = getSize();
			g.setColor(Color.white);
			g.fillRect(0, 0, size.width, size.height);
			g.setColor(_color);
			// e.g. a width of 200 and a rate of 0.25 fill 50 pixels.
			g.fillRect(0, 0, (int)(size.width * _rate), size.height);
			g.setColor(Color.gray);
			// The minus one keeps the right and bottom border lines inside the canvas.
			g.drawRect(0, 0, size.width - 1, size.height - 1);
		}

		public Dimension getPreferredSize() {
			// Wide and low enough for a bar; the layout may stretch the width.
			return new Dimension(200, 16);
		}
	}
}
