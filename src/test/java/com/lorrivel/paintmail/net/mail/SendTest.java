package com.lorrivel.paintmail.net.mail;

import static com.lorrivel.paintmail.TestSupport.click;
import static com.lorrivel.paintmail.TestSupport.drag;
import static com.lorrivel.paintmail.TestSupport.findButton;
import static com.lorrivel.paintmail.TestSupport.greenMail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.frames.CanvasFrame;
import com.lorrivel.paintmail.main.ImgCanvas;
import com.lorrivel.paintmail.main.PaintMail;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * The strokes of a tab go by SMTP to the tab's address (SMTP-Auth off).
 */
public class SendTest {

	@Test
	public void sendMailsTheStrokesToTheTabsAddress() throws Exception {
		CanvasFrame frame = TestSupport.startCanvasWindow();
		ImgCanvas canvas = CanvasFrame.getCurrentImgCanvas();

		// Freehand is the default tool; its recorded middle point is (50,35), halfway between
		// (20,20) and (80,50).
		drag(canvas, 20, 20, 80, 50);
		TestSupport.selectTool(frame, PaintMail.t("tool_fillrect"));
		drag(canvas, 100, 100, 140, 130);
		click(frame, PaintMail.t("btn_send"));

		assertTrue(greenMail.waitForIncomingEmail(20000, 1));
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals("#_PaintMail_#", mail.getSubject());
		assertEquals("bob@example.com", mail.getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mail);
		assertTrue(body, body.contains("$LinePath:Color(0,0,0):Width(2):Path(20,20)-(50,35)-(80,50)"));
		// The rectangle is stored as width 140-100=40 and height 130-100=30.
		assertTrue(body, body.contains("$FillRect:Color(0,0,0):Rect(100,100,40,30)"));
		// Once the strokes are sent, nothing is left to send, so the button is disabled.
		assertFalse(findButton(frame, PaintMail.t("btn_send")).isEnabled());
	}
}
