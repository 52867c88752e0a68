package com.lorrivel.paintmail.net.mail;

import static com.lorrivel.paintmail.TestSupport.click;
import static com.lorrivel.paintmail.TestSupport.mouse;
import static com.lorrivel.paintmail.TestSupport.pixel;
import static com.lorrivel.paintmail.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.frames.CanvasFrame;
import com.lorrivel.paintmail.main.ImgCanvas;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.util.MsgDialog;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * A placed image, and then the whole canvas, arrive drawn on the receiver's tab;
 * a file that is no image is refused.
 * alice sends to bob, then the program polls bob's account.
 */
public class PicturesTest {

	@Test
	public void aPlacedImageAndAWholeSendArriveDrawn() throws Exception {
		CanvasFrame frame = TestSupport.startCanvasWindow();
		ImgCanvas canvas = CanvasFrame.getCurrentImgCanvas();

		File image = new File(Files.createTempDirectory("paintmail").toFile(), "photo.png");
		// A solid 200,30,40 image reads back as 0xc81e28 on the receiving canvas.
		BufferedImage photo = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = photo.getGraphics();
		g.setColor(new Color(200, 30, 40));
		g.fillRect(0, 0, 40, 30);
		ImageIO.write(photo, "png", image);

		// A file that is no image is refused at the click, and nothing is recorded.
		File notImage = new File(image.getParent(), "notes.png");
		// The file has a .png name but no image data, so only its content can refuse it.
		Files.write(notImage.toPath(), "not an image".getBytes());
		EventQueue.invokeAndWait(() -> frame.SetImageFile(notImage.getPath()));
		mouse(canvas, MouseEvent.MOUSE_PRESSED, 200, 200);
		// The release goes through invokeLater because it opens the refusal dialog that is
		// answered next.
		EventQueue.invokeLater(() -> canvas.dispatchEvent(
			new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 200, 200, 1, false)));
		TestSupport.answerDialog(MsgDialog.class, "   OK   ");
		assertNull(canvas.getMeta());
		assertFalse(TestSupport.findButton(frame, PaintMail.t("btn_send")).isEnabled());

		// Image: the file the Image button's dialog gives, placed by a click.
		EventQueue.invokeAndWait(() -> frame.SetImageFile(image.getPath()));
		mouse(canvas, MouseEvent.MOUSE_PRESSED, 200, 200);
		mouse(canvas, MouseEvent.MOUSE_RELEASED, 200, 200);
		click(frame, PaintMail.t("btn_send"));
		TestSupport.greenMail.waitForIncomingEmail(20000, 1);
		// Polling the recipient's account brings the mail into a tab named after the sender.
		TestSupport.pollAs("bob", "secret");

		ImgCanvas received = TestSupport.receivedCanvas("alice@example.com");
		// 210,210 lies inside the 40 by 30 image placed at 200,200.
		waitFor("the picture", () -> pixel(received, 210, 210) == 0xc81e28);

		// Whole: a rectangle that goes only inside the whole canvas's picture.
		TestSupport.selectTool(frame, PaintMail.t("tool_fillrect"));
		TestSupport.drag(canvas, 300, 300, 330, 330);
		click(frame, PaintMail.t("btn_whole"));
		// Send is not clicked after the rectangle, so black here comes from the whole picture
		// alone.
		waitFor("the whole canvas", () -> pixel(received, 315, 315) == 0x000000);
	}
}
