package com.lorrivel.paintmail.tabs;

import static com.lorrivel.paintmail.TestSupport.click;
import static com.lorrivel.paintmail.TestSupport.findButton;
import static com.lorrivel.paintmail.TestSupport.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.components.TabStrip;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.frames.CanvasFrame;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.net.mail.pop.PopThread;
import com.lorrivel.paintmail.net.mail.smtp.SmtpThread;
import com.lorrivel.paintmail.util.MsgDialog;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Execute tab: Start, Stop and the progress bars. The program starts without a conf file, so
 * the first test finds no folder; the second loads one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExecuteTest {

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.startMailServer();
		// main gets a path in a folder that does not exist, which is why Start later shows the
		// specify-conf message.
		PaintMail.main(new String[] {new File("no-such-folder", "PaintMail.conf").getPath()});
	}

	@Test
	public void aStopBeforeThePollingThreadRunsStillEndsIt() throws Exception {
		PopThread thread = new PopThread(1000);
		// The stop request is made before start, so the thread has to honour it on its own first
		// check; join waits at most 20 seconds.
		thread.killThread();
		thread.start();
		thread.join(20000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void startNeedsTheConfFolder() throws Exception {
		TestSupport.clickLater(PaintMail.consoleFrame, PaintMail.t("start"));
		MsgDialog msg = TestSupport.waitForWindow(MsgDialog.class);
		assertNotNull(TestSupport.find(msg, Label.class, PaintMail.t("msg_specify_conf1")));
		TestSupport.answerDialog(MsgDialog.class, "   OK   ");
		// After OK no displayable CanvasFrame may exist, showing that Start went no further.
		assertNull(findCanvasFrame());
	}

	@Test
	public void startOpensTheCanvasesAndStopGivesTheTabsBack() throws Exception {
		// The address list holds an empty entry between two commas; canvases are checked only for
		// the two real addresses.
		File conf = TestSupport.writeConf("<entry key=\"toAddresses\">bob@example.com,,carol@example.com</entry>\n");
		// A PNG named after an address, in the conf's folder, is what that address's canvas shows,
		// so bob's canvas is expected red.
		File saved = new File(conf.getParent(), "bob@example.com.png");
		writeImage(saved, Color.red);
		ConfManager.loadConf(conf.getPath());
		ConfManager.resetData();

		click(PaintMail.consoleFrame, PaintMail.t("start"));
		CanvasFrame frame = TestSupport.waitForWindow(CanvasFrame.class);
		assertNotNull(CanvasFrame.getImgCanvas("carol@example.com"));
		assertEquals(0xff0000, pixel(CanvasFrame.getImgCanvas("bob@example.com"), 5, 5));
		assertFalse(findButton(PaintMail.consoleFrame, PaintMail.t("start")).isEnabled());
		assertFalse(findButton(PaintMail.consoleFrame, PaintMail.t("btn_load_conf")).isEnabled());
		// The Communicate with tab can't be chosen while polling runs.
		OptTab optTab = TestSupport.find(PaintMail.consoleFrame, OptTab.class, null);
		TabStrip strip = TestSupport.find(optTab, TabStrip.class, null);
		// x lands just past the first tab's label plus TAB_PIXELS, inside the second tab, if the
		// strip draws in 12-point plain Dialog; for a 40-pixel label and a TAB_PIXELS of 10, x is
		// 55.
		int x = strip.getFontMetrics(new Font("Dialog", Font.PLAIN, 12)).stringWidth(PaintMail.t("tab_execute"))
			+ TabStrip.TAB_PIXELS + 5;
		TestSupport.mouse(strip, MouseEvent.MOUSE_PRESSED, x, 5);
		// Index 0 is the Execute tab; the press must leave it selected.
		assertEquals(0, optTab.getCurrentTab());

		// Stop only asks the POP thread to end; a poll that is running goes on to its end.
		PopThread firstPoll = OptExePanel._popThread;
		click(PaintMail.consoleFrame, PaintMail.t("stop"));
		assertTrue(findButton(PaintMail.consoleFrame, PaintMail.t("start")).isEnabled());
		assertTrue(findButton(PaintMail.consoleFrame, PaintMail.t("btn_load_conf")).isEnabled());
		TestSupport.mouse(strip, MouseEvent.MOUSE_PRESSED, x, 5);
		// After Stop the same press now selects the second tab.
		assertEquals(1, optTab.getCurrentTab());

		// The next Start reloads the file as it is then.
		EventQueue.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// A running poll closes the window at its end and only then forgets it, so wait for the thread.
		TestSupport.waitFor("the first poll to end", () -> !firstPoll.isAlive());
		// With the frame forgotten, the next Start has to build a new one.
		assertNull(OptExePanel._canvasFrame);
		// Blue overwrites the red file, so a blue pixel below proves the file was read again.
		writeImage(saved, Color.blue);
		click(PaintMail.consoleFrame, PaintMail.t("start"));
		TestSupport.waitForWindow(CanvasFrame.class);
		assertEquals(0x0000ff, pixel(CanvasFrame.getImgCanvas("bob@example.com"), 5, 5));
		// The last poll empties the POP bar when it ends, so the next test waits for it.
		PopThread secondPoll = OptExePanel._popThread;
		click(PaintMail.consoleFrame, PaintMail.t("stop"));
		TestSupport.waitFor("the second poll to end", () -> !secondPoll.isAlive());
	}

	@Test
	public void theBarsFollowThePopAndSmtpStatus() throws Exception {
		PopThread.setStatus(PopThread.RCV_MSG);
		SmtpThread.setStatus(SmtpThread.CMD_DATA);
		int width = OptExePanel._progPop.getWidth();
		// RCV_MSG fills the POP bar to its right end in 0x40ffff; CMD_DATA fills the SMTP bar only
		// to about its middle in 0x40ff40. The POP bar's width is reused for SMTP, which assumes
		// both bars are equally wide.
		assertEquals(0x40ffff, pixel(OptExePanel._progPop, width - 3, 5));
		assertEquals(0x40ff40, pixel(OptExePanel._progSmtp, width / 2, 5));
		assertEquals(0xffffff, pixel(OptExePanel._progSmtp, width - 3, 5));

		PopThread.initStatus();
		// initStatus returns the POP bar to empty, so its right end is white again.
		assertEquals(0xffffff, pixel(OptExePanel._progPop, width - 3, 5));
	}

	protected static CanvasFrame findCanvasFrame() {
		for (Frame f : Frame.getFrames()) {
			// Frame.getFrames also lists disposed frames, so isDisplayable keeps only windows
			// still open.
			if (f instanceof CanvasFrame && f.isDisplayable()) {
				return (CanvasFrame)f;
			}
		}
		return null;
	}

	protected static void writeImage(File file, Color color) throws Exception {
		// 20 by 20 pixels is enough for the checked pixel at (5, 5) to fall inside the filled
		// area.
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 20, 20);
		ImageIO.write(image, "png", file);
	}
}
