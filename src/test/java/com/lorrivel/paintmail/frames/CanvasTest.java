/*
 * Drives one canvas window through its own controls, as a user would, and checks both the pixels
 * drawn and the command text that getMeta returns. The window and its current canvas are opened
 * once for the class and kept in static fields, so each test draws over whatever earlier tests
 * left behind. For that reason each test reads only the pixels it drew, or only the part of the
 * meta it added. Colour, width and tool are set through the frame's controls before each drag.
 */
package com.lorrivel.paintmail.frames;

import static com.lorrivel.paintmail.TestSupport.click;
import static com.lorrivel.paintmail.TestSupport.drag;
import static com.lorrivel.paintmail.TestSupport.findButton;
import static com.lorrivel.paintmail.TestSupport.mouse;
import static com.lorrivel.paintmail.TestSupport.pixel;
import static com.lorrivel.paintmail.TestSupport.selectTool;
import static com.lorrivel.paintmail.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.colorbox.ColorDialog;
import com.lorrivel.paintmail.main.ImgCanvas;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.shapes.LinePath;
import com.lorrivel.paintmail.util.MsgDialog;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The canvas window: drawing, Save, Clear and the Console button.
 */
public class CanvasTest {

	/**
	 * Set once in start and never reset, so every test in the class shares the same frame and
	 * canvas.
	 */
	protected static CanvasFrame frame = null;
	protected static ImgCanvas canvas = null;

	@BeforeClass
	public static void start() throws Exception {
		frame = TestSupport.startCanvasWindow();
		canvas = CanvasFrame.getCurrentImgCanvas();
	}

	@Test
	public void eachToolDrawsAndRecordsItsCommandsInTheChosenColourAndWidth() throws Exception {
		// The Colour button opens a ColorDialog, so the click is posted for later and the test
		// then waits for that window before it touches the scrollbars.
		TestSupport.clickLater(frame, PaintMail.t("btn_color"));
		List<Scrollbar> rgb = TestSupport.findAll(TestSupport.waitForWindow(ColorDialog.class), Scrollbar.class);
		// The scrollbars are changed on the event thread, in dialog order: red, green, blue. That
		// order is what gives Color(10,200,30) in the meta.
		EventQueue.invokeAndWait(() -> {
			rgb.get(0).setValue(10);
			rgb.get(1).setValue(200);
			rgb.get(2).setValue(30);
		});
		TestSupport.answerDialog(ColorDialog.class, "   OK   ");
		// The frame's first TextField holds the stroke width; typing 5 shows up as Width(5) in
		// every stroke that follows.
		TestSupport.type(TestSupport.find(frame, TextField.class, null), "5");

		selectTool(frame, PaintMail.t("tool_freehand"));
		drag(canvas, 20, 20, 60, 40);
		selectTool(frame, PaintMail.t("tool_line"));
		drag(canvas, 100, 20, 160, 20);
		selectTool(frame, PaintMail.t("tool_rectangle"));
		drag(canvas, 200, 20, 240, 60);
		selectTool(frame, PaintMail.t("tool_fillrect"));
		drag(canvas, 300, 20, 340, 60);

		String meta = canvas.getMeta();
		// The freehand drag from (20,20) to (60,40) records a middle point, (40,30), halfway
		// between the press and the release.
		assertTrue(meta, meta.contains("$LinePath:Color(10,200,30):Width(5):Path(20,20)-(40,30)-(60,40)"));
		assertTrue(meta, meta.contains("$LinePath:Color(10,200,30):Width(5):Path(100,20)-(160,20)\r\n"));
		// The rectangle tool records its outline as a closed path: (200,20), (200,60), (240,60),
		// (240,20) and back to (200,20).
		assertTrue(meta, meta.contains("Path(200,20)-(200,60)-(240,60)-(240,20)-(200,20)\r\n"));
		// FillRect is stored as x, y, width, height: 340-300 gives 40 and 60-20 gives 40.
		assertTrue(meta, meta.contains("$FillRect:Color(10,200,30):Rect(300,20,40,40)\r\n"));
		for (int[] p : new int[][] {{40, 30}, {130, 20}, {220, 60}, {320, 40}}) {
			// 0x0ac81e is 10, 200, 30 in hex. Each point lies on one shape: the freehand's middle
			// point, the line, the rectangle's bottom edge and the inside of the fill.
			assertEquals(0x0ac81e, pixel(canvas, p[0], p[1]));
		}
		// Once the canvas has recorded strokes, the Send button is enabled.
		assertTrue(findButton(frame, PaintMail.t("btn_send")).isEnabled());
	}

	@Test
	public void aLongStrokeGoesOverSeveralMetaLinesThatReadAsOnePath() throws Exception {
		selectTool(frame, PaintMail.t("tool_freehand"));
		// Earlier tests may already have left commands here, or none at all, which gives null. The
		// new stroke is therefore cut from the end of the meta by the old length.
		String before = canvas.getMeta() == null ? "" : canvas.getMeta();
		mouse(canvas, MouseEvent.MOUSE_PRESSED, 10, 300);
		for (int i = 1; i <= 60; i++) {
			// y switches between 301 and 300, and x runs from 20 to 610. The press, 60 drags and
			// the release give 62 points, with the release repeating the last drag's point,
			// (610,300).
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, 10 + i * 10, 300 + i % 2);
		}
		mouse(canvas, MouseEvent.MOUSE_RELEASED, 610, 300);

		String stroke = canvas.getMeta().substring(before.length());
		String[] lines = stroke.split("\r\n");
		assertTrue(stroke, lines.length > 1);
		for (String line : lines) {
			// Each meta line holds at most 200 characters, so a long stroke spills over onto more
			// lines.
			assertTrue(line, line.length() <= 200);
		}
		// A continuation line starts with "-(" and carries on the same path. Joining the lines and
		// dropping the leading "$" gives a single LinePath again.
		assertTrue(lines[1].startsWith("-("));
		// The receiver joins the lines, as PopThread does.
		assertEquals(62, new LinePath(stroke.replace("\r\n", "").substring(1)).path.size());
	}

	@Test
	public void saveWritesTheCanvasAsAPng() throws Exception {
		selectTool(frame, PaintMail.t("tool_fillrect"));
		drag(canvas, 400, 100, 430, 130);
		// The colour is read back from the canvas on screen, so the file is compared against what
		// was actually drawn.
		int color = pixel(canvas, 415, 115);
		File dir = Files.createTempDirectory("paintmail").toFile();

		// Save opens a modal file dialog, hence the posted click. The answer names the file
		// "saved" with no extension, and the program writes saved.png.
		TestSupport.clickLater(frame, PaintMail.t("btn_save"));
		TestSupport.answerFileDialog(new File(dir, "saved"));
		File png = new File(dir, "saved.png");
		BufferedImage[] read = new BufferedImage[1];
		// The file may still be being written after the dialog closes, and reading it too early
		// can throw or give null, so the read is retried.
		waitFor("the png", () -> {
			try {
				return (read[0] = ImageIO.read(png)) != null;
			}
			catch (Exception e) {
				return false;
			}
		});
		// Masking with 0xffffff drops the alpha byte, so only the RGB values are compared.
		assertEquals(color, read[0].getRGB(415, 115) & 0xffffff);
		// No test draws at (700,500), so that point must keep the white background.
		assertEquals(0xffffff, read[0].getRGB(700, 500) & 0xffffff);
	}

	@Test
	public void clearAfterOkEmptiesTheCanvasAndItsCommands() throws Exception {
		selectTool(frame, PaintMail.t("tool_fillrect"));
		drag(canvas, 500, 100, 530, 130);
		TestSupport.clickLater(frame, PaintMail.t("btn_clear"));
		// Clear asks for confirmation first; the padded "   OK   " is the dialog's button label.
		TestSupport.answerDialog(MsgDialog.class, "   OK   ");

		// The clear happens after the dialog closes, so the test waits for it: the meta is back to
		// null and the painted square is white again.
		waitFor("the canvas cleared", () -> canvas.getMeta() == null && pixel(canvas, 515, 115) == 0xffffff);
		// With no strokes recorded, Send is disabled again.
		assertFalse(findButton(frame, PaintMail.t("btn_send")).isEnabled());
	}

	@Test
	public void theConsoleButtonBringsTheConsoleBack() throws Exception {
		// The console is hidden on the event thread. The click is synchronous, so isShowing can be
		// checked right after it.
		EventQueue.invokeAndWait(() -> PaintMail.consoleFrame.setVisible(false));
		click(frame, PaintMail.t("btn_console"));
		assertTrue(PaintMail.consoleFrame.isShowing());
	}
}
