/*
 * The canvas window is opened once for the class. Each test posts mails through TestSupport.mail
 * and polls alice's account. A poll draws each mail with the PaintMail subject on a tab named for
 * its sender and deletes it from the server, while other mails stay. A poll with the wrong
 * password reports the error and draws nothing.
 */
package com.lorrivel.paintmail.net.mail;

import static com.lorrivel.paintmail.TestSupport.click;
import static com.lorrivel.paintmail.TestSupport.inbox;
import static com.lorrivel.paintmail.TestSupport.mail;
import static com.lorrivel.paintmail.TestSupport.pixel;
import static com.lorrivel.paintmail.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.components.TabStrip;
import com.lorrivel.paintmail.frames.CanvasFrame;
import com.lorrivel.paintmail.main.ImgCanvas;
import com.lorrivel.paintmail.main.PaintMail;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The POP poll reads the PaintMail mails and draws them on the sender's tab.
 */
public class ReceiveTest {

	/** The path goes on over a second line, as a long stroke is sent. */
	protected static final String COMMANDS = "$LinePath:Color(255,0,0):Width(3):Path(10,10)-(60,10)\r\n"
		+ "-(60,60)\r\n"
		+ "$FillRect:Color(0,0,255):Rect(100,100,20,20)\r\n";

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.startCanvasWindow();
	}

	@Test
	public void aPaintMailMailIsDrawnOnTheSendersNewTabAndDeleted() throws Exception {
		TestSupport.pollAs("alice", "secret");
		mail("carol@example.com", "alice@example.com", "hello", "not a drawing");
		// A plain mail is sent before the PaintMail one, so the poll has to pick out only the
		// drawing.
		mail("carol@example.com", "alice@example.com", "#_PaintMail_#", COMMANDS);

		ImgCanvas canvas = TestSupport.receivedCanvas("carol@example.com");
		// (110,110) lies inside Rect(100,100,20,20).
		waitFor("the rectangle", () -> pixel(canvas, 110, 110) == 0x0000ff);
		// (35,10) is on the first segment. (60,35) is on the segment from the continuation line,
		// which shows the two lines were joined into one path.
		assertEquals(0xff0000, pixel(canvas, 35, 10));
		assertEquals(0xff0000, pixel(canvas, 60, 35));
		waitFor("the PaintMail mail deleted", () -> {
			try {
				// Only the plain mail, subject "hello", is left.
				return inbox("alice@example.com").equals(Arrays.asList("hello"));
			}
			catch (Exception e) {
				return false;
			}
		});

		// carol's tab follows bob's, and is marked until it is clicked.
		TabStrip strip = TestSupport.find(TestSupport.waitForWindow(CanvasFrame.class), TabStrip.class, null);
		// The tab's width is taken as its text width in 12-point Dialog plus TAB_PIXELS; five
		// pixels past the end of bob's tab lands on carol's.
		int x = strip.getFontMetrics(new Font("Dialog", Font.PLAIN, 12)).stringWidth("bob@example.com")
			+ TabStrip.TAB_PIXELS + 5;
		// Orange marks a tab whose drawing has not been looked at yet.
		assertEquals(Color.ORANGE.getRGB() & 0xffffff, pixel(strip, x, 5));
		TestSupport.mouse(strip, MouseEvent.MOUSE_PRESSED, x, 5);
		// Pressing the tab selects it and clears the mark.
		assertNotEquals(Color.ORANGE.getRGB() & 0xffffff, pixel(strip, x, 5));

		// With full-width tabs, a press at the strip's right edge takes the last tab.
		TestSupport.mouse(strip, MouseEvent.MOUSE_PRESSED, 5, 5);
		// With the strip 101 pixels wide, x=100 is its last pixel, and with full-width tabs that
		// press selects the last tab, carol's.
		EventQueue.invokeAndWait(() -> {
			strip.fullWidthTabs = true;
			strip.setSize(101, strip.getHeight());
			strip.dispatchEvent(new MouseEvent(strip, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 5, 1, false));
		});
		assertEquals("carol@example.com", CanvasFrame.getCurrentImgCanvas().name);
	}

	@Test
	public void aWrongPasswordIsReportedAndReadsNothing() throws Exception {
		click(PaintMail.consoleFrame, PaintMail.t("stop"));
		mail("dave@example.com", "alice@example.com", "#_PaintMail_#", COMMANDS);
		TestSupport.pollAs("alice", "wrong");

		// The error is shown in the console's status area.
		waitFor("the error", () -> TestSupport.statusText().contains("Authentication of the password failed"));
		click(PaintMail.consoleFrame, PaintMail.t("stop"));
		// No tab is made for the sender, because the wrong password means nothing is read.
		assertNull(CanvasFrame.getImgCanvas("dave@example.com"));
		// The PaintMail mail stays on the server.
		assertTrue(inbox("alice@example.com").contains("#_PaintMail_#"));
	}
}
