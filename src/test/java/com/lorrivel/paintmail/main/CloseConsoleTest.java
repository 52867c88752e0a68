/*
 * Replaces the SecurityManager with one whose checkExit records the status and then throws, so
 * System.exit leaves the JVM running. The console is closed with one unsent stroke on the canvas,
 * and the dialog is answered Cancel. The test then waits for exit status 0 and checks that the
 * canvas was saved as a PNG.
 */
package com.lorrivel.paintmail.main;

import static com.lorrivel.paintmail.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.frames.CanvasFrame;
import com.lorrivel.paintmail.util.MsgDialog;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.Permission;

import org.junit.Test;

/**
 * Closing the console saves the canvases and exits. System.exit is caught here.
 */
public class CloseConsoleTest {

	/**
	 * Stays null until the program tries to exit. It is written on the event thread and polled by
	 * waitFor.
	 */
	protected static Integer exitStatus = null;

	@Test
	@SuppressWarnings("removal")
	public void closingTheConsoleSavesTheCanvasesAndExits() throws Exception {
		TestSupport.startCanvasWindow();
		TestSupport.drag(CanvasFrame.getCurrentImgCanvas(), 10, 10, 50, 50);

		System.setSecurityManager(new SecurityManager() {
			// The empty check allows every other permission, so exit is the only call the manager
			// intercepts.
			public void checkPermission(Permission perm) {
			}
			public void checkExit(int status) {
				exitStatus = status;
				// Throwing is what stops the exit; the status has already been recorded by then.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			EventQueue.invokeLater(() -> PaintMail.consoleFrame.dispatchEvent(
				new WindowEvent(PaintMail.consoleFrame, WindowEvent.WINDOW_CLOSING)));
			// The stroke was not sent: Cancel drops it.
			TestSupport.answerDialog(MsgDialog.class, " Cancel ");
			waitFor("the exit", () -> Integer.valueOf(0).equals(exitStatus));
		}
		finally {
			// Restored in finally, so the manager is removed even when the wait fails.
			System.setSecurityManager(null);
		}
		assertTrue(new File(ConfManager.getConfDir(), "bob@example.com.png").exists());
	}
}
