package com.lorrivel.paintmail.frames;

import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.net.mail.pop.PopThread;
import com.lorrivel.paintmail.net.mail.smtp.SmtpThread;
import com.lorrivel.paintmail.tabs.OptExePanel;
import com.lorrivel.paintmail.util.MsgDialog;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The console frame for the applet.
 * 
 *
 */
public class ConsoleFrame extends Frame
{
	protected PaintMail _applet;
	/**
	 * Set on the first close attempt; a second attempt asks for confirmation and exits at once.
	 */
	protected boolean       _bForceExit;

	/**
	 * constructor for this class.
	 * 
	 * @param strTitle the title of this frame.
	 */
	public ConsoleFrame(String strTitle)
	{
		super(strTitle);
        _bForceExit = false;
		addWindowListener(new ConsoleFrameAdapter());

		// The applet is created and started by hand, since no browser is present to call init and
		// start.
		_applet = new PaintMail();
		_applet.init();
		_applet.start();

		add("Center", _applet);
	}

	/**
	 * The event handler wrapper class.
	 * 
	 */
	class ConsoleFrameAdapter extends WindowAdapter
	{
		@Override
		public void windowClosing(WindowEvent e)
		{
            if (_bForceExit) {
                String[] msg = {PaintMail.t("force_exit")};
                new MsgDialog(msg, 1);
                // Cancelling the confirmation leaves the application running.
                if (!MsgDialog.selButton.equals(MsgDialog.OK_LABEL)) {
                    return;
                }
                System.exit(0);
            }
            else {
                _bForceExit = true;
            }
            // While POP or SMTP is busy, exit is deferred by WF_EXIT_APP instead of closing here, and
            // a second close then offers the forced exit.
            if (PopThread.getStatus() != PopThread.INIT) {
                PopThread.setWaitingFlag(PopThread.WF_EXIT_APP);
            }
            else {
                OptExePanel.stopExe();
                // Canvases are saved before a busy SMTP check can defer the exit, so drawings are
                // written even when the exit waits.
                CanvasFrame.beforeClosing();
                if (SmtpThread.getStatus() != SmtpThread.INIT) {
                    SmtpThread.setWaitingFlag(SmtpThread.WF_EXIT_APP);
                }
                else {
                    OptExePanel.closeCanvasFrame();
                    System.exit(0);
                }
            }
		}
	}
}
