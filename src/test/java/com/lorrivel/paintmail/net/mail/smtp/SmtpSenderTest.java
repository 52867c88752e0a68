package com.lorrivel.paintmail.net.mail.smtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.net.mail.AttachedFile;
import com.lorrivel.paintmail.net.mail.MailObj;
import com.lorrivel.paintmail.net.mail.pop.PopReader;
import com.lorrivel.paintmail.util.BASE64Decoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/**
 * A caller sends a PaintMail mail with SmtpSender, and PopReader reads it back. A send
 * that hangs on the server's reply fails on the timeout.
 */
public class SmtpSenderTest {

	/**
	 * The timeout fails the test if a send hangs waiting for the server's reply.
	 */
	@Test(timeout = 60000)
	public void aSentAttachmentReadsBackByteForByte() throws Exception {
		TestSupport.startMailServer();
		// The sender reports to the program's status area.
		TestSupport.startProgram("");
		// 5000 seeded random bytes give the same data on every run and cover every byte value on
		// the base64 path.
		byte[] data = new byte[5000];
		new Random(1).nextBytes(data);
		File file = Files.createTempFile("paintmail", ".bin").toFile();
		Files.write(file.toPath(), data);

		SmtpSender sender = new SmtpSender();
		sender.setHost("127.0.0.1");
		sender.setPort(TestSupport.greenMail.getSmtp().getPort());
		// The addresses are given in angle brackets, as the SMTP commands carry them.
		sender.setTo("<bob@example.com>");
		sender.setFrom("<alice@example.com>");
		Vector<AttachedFile> files = new Vector<AttachedFile>();
		// The attachment is named 0.bin, the name the $Picture command refers to.
		files.add(new AttachedFile(file.getPath(), "0.bin", null));
		assertTrue(sender.connect());
		assertTrue(sender.sendMail(PaintMail.MAIL_SUBJECT, "$Picture:Name(0.bin):Rect(0,0,1,1)", files));
		assertTrue(sender.disconnect());
		// A refused command ends the send: the server waits for the next one and says no more.
		assertTrue(sender.connect());
		assertFalse(sender.sendMail("<bob@example.com>", "alice@example.com", PaintMail.MAIL_SUBJECT, "", null));
		assertTrue(sender.disconnect());

		PopReader reader = new PopReader();
		reader.setHost("127.0.0.1");
		reader.setPort(TestSupport.greenMail.getPop3().getPort());
		reader.setUser("bob");
		reader.setPassword("secret");
		// Only one mail arrives, because the refused send left nothing on the server.
		assertEquals(1, reader.receiveMail());
		MailObj mail = reader.getMailAt(0);
		assertTrue(mail.message, mail.message.startsWith("$Picture:Name(0.bin):Rect(0,0,1,1)"));
		assertEquals("0.bin", mail.attachedFiles.get(0).name);
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		// The content is still base64 text, and decoding it must give back every byte.
		new BASE64Decoder().decode(new ByteArrayInputStream(mail.attachedFiles.get(0).content.getBytes()), decoded);
		assertArrayEquals(data, decoded.toByteArray());
		// A mail with no attachments and no sender compares too.
		assertEquals(new MailObj(PaintMail.MAIL_SUBJECT, "", null, null), new MailObj(PaintMail.MAIL_SUBJECT, "", null, null));
	}
}
