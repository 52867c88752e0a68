/*
 * Opens a canvas window, draws one stroke and sends the window a closing event. The dialog offered
 * for the unsent stroke is answered OK, so the stroke is mailed and the canvas is saved as a PNG
 * named after the tab's address in the conf directory. After that the console's Start button is
 * enabled again.
 */
package com.lorrivel.paintmail.frames;

import static com.lorrivel.paintmail.TestSupport.findButton;
import static com.lorrivel.paintmail.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.util.MsgDialog;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Closing the canvas window offers the unsent strokes and saves the canvases.
 */
public class CloseCanvasTest {

	@Test
	public void closingSendsTheStrokesOnOkAndSavesTheCanvas() throws Exception {
		CanvasFrame frame = TestSupport.startCanvasWindow();
		TestSupport.drag(CanvasFrame.getCurrentImgCanvas(), 10, 10, 50, 50);

		// The close is posted for later because it opens a modal dialog, which would block
		// invokeAndWait.
		EventQueue.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		TestSupport.answerDialog(MsgDialog.class, "   OK   ");
		waitFor("the canvas window closed", () -> !frame.isDisplayable());

		assertTrue(TestSupport.greenMail.waitForIncomingEmail(20000, 1));
		File png = new File(ConfManager.getConfDir(), "bob@example.com.png");
		// The default black stroke from (10,10) to (50,50) passes through (30,30).
		assertEquals(0x000000, ImageIO.read(png).getRGB(30, 30) & 0xffffff);
		assertTrue(findButton(PaintMail.consoleFrame, PaintMail.t("start")).isEnabled());
	}
}
