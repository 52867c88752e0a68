/*
 * Starts the program as main() does, with a conf that adds SMTP auth, an SMTP user and an encoded
 * SMTP password. The tests then check the console's tabs, Save, Load and the About box.
 * NAME_ASCENDING fixes their order: aClickOnTheVersion runs first, then anEdit, then confValues,
 * then loadOf and finally loadRefills. That places the Load that replaces the conf last.
 */
package com.lorrivel.paintmail.main;

import static com.lorrivel.paintmail.TestSupport.answerDialog;
import static com.lorrivel.paintmail.TestSupport.click;
import static com.lorrivel.paintmail.TestSupport.find;
import static com.lorrivel.paintmail.TestSupport.findButton;
import static com.lorrivel.paintmail.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.components.ConsoleLabel;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.tabs.OptSettingsPopPanel;
import com.lorrivel.paintmail.tabs.OptSettingsSmtpPanel;
import com.lorrivel.paintmail.tabs.OptToAdrPanel;
import com.lorrivel.paintmail.util.MsgDialog;

import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The console, started as main() starts it: the tabs, an edit, Save, Load and About. Load runs
 * last: it replaces the conf.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConsoleTest {

	/**
	 * The conf file written at start, kept so a failed Load can be shown to leave the file name
	 * unchanged.
	 */
	protected static File conf = null;

	@BeforeClass
	public static void start() throws Exception {
		// Only these three entries are given here; the other values checked below, such as the
		// port and the POP user, come from the conf that startProgram writes.
		conf = TestSupport.startProgram("<entry key=\"smtpAuth\">true</entry>\n"
			+ "<entry key=\"smtpUser\">alice</entry>\n"
			+ "<entry key=\"smtpPassword\">" + TestSupport.SECRET_ENCODED + "</entry>\n");
	}

	@Test
	public void confValuesFillTheTabsAtStart() throws Exception {
		assertTrue(PaintMail.consoleFrame.isShowing());
		assertEquals("bob@example.com", OptToAdrPanel.getToAdr(0));
		assertEquals("alice@example.com", OptSettingsSmtpPanel.getSenderAdr());
		assertEquals("3025", OptSettingsSmtpPanel.getSmtpSrvPort());
		assertEquals("true", OptSettingsSmtpPanel.getSmtpAuth());
		assertEquals("alice", OptSettingsPopPanel.getPopUser());
		assertEquals("secret", OptSettingsPopPanel.getPopPassword());
	}

	@Test
	public void anEditEnablesSaveAndSaveWritesThePasswordsEncoded() throws Exception {
		// The SMTP tab's password field comes before the POP tab's.
		TextField smtpPassword = find(PaintMail.consoleFrame, TextField.class, "secret");
		TestSupport.type(smtpPassword, "hunter2");
		// Any edit in a tab enables Save.
		assertTrue(findButton(PaintMail.consoleFrame, PaintMail.t("btn_save_conf")).isEnabled());

		click(PaintMail.consoleFrame, PaintMail.t("btn_save_conf"));
		// Save disables its own button until the next edit.
		assertFalse(findButton(PaintMail.consoleFrame, PaintMail.t("btn_save_conf")).isEnabled());
		String xml = new String(Files.readAllBytes(new File(ConfManager.getFileName()).toPath()), "UTF-8");
		// Neither password appears as plain text in the file.
		assertFalse(xml, xml.contains("hunter2") || xml.contains(">secret<"));
		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(ConfManager.getFileName())) {
			saved.loadFromXML(in);
		}
		// This is the same encoding that ConfManager.inEnigma gives for "hunter2".
		assertEquals("2464576660675}", saved.getProperty("smtpPassword"));
		// The POP password, which was not edited, is written back in its encoded form.
		assertEquals(TestSupport.SECRET_ENCODED, saved.getProperty("popPassword"));
		assertEquals("alice", saved.getProperty("smtpUser"));
	}

	@Test
	public void loadOfAFileThatIsNoConfIsReportedAndKeepsTheConf() throws Exception {
		File broken = new File(Files.createTempDirectory("paintmail").toFile(), "broken.conf");
		// The text is not a properties XML file, so loading it fails.
		Files.write(broken.toPath(), "not a conf".getBytes());
		TestSupport.clickLater(PaintMail.consoleFrame, PaintMail.t("btn_load_conf"));
		TestSupport.answerFileDialog(broken);

		// The failure is shown in a MsgDialog. After OK, both the conf file name and its values
		// are unchanged.
		answerDialog(MsgDialog.class, "   OK   ");
		assertEquals(conf.getAbsolutePath(), ConfManager.getFileName());
		assertEquals("alice", ConfManager.get("popUser"));
	}

	@Test
	public void loadRefillsTheTabsFromTheChosenFile() throws Exception {
		File other = TestSupport.writeConf("<entry key=\"popUser\">carol</entry>\n"
			+ "<entry key=\"toAddresses\">dave@example.com,erin@example.com</entry>\n");
		TestSupport.clickLater(PaintMail.consoleFrame, PaintMail.t("btn_load_conf"));
		TestSupport.answerFileDialog(other);

		// The addresses are the last that Load sets.
		waitFor("the tabs refilled", () -> "carol".equals(OptSettingsPopPanel.getPopUser())
			&& "erin@example.com".equals(OptToAdrPanel.getToAdr(1)));
		// Loading a file moves the conf directory to that file's folder.
		assertEquals(other.getParent(), ConfManager.getConfDir());
	}

	@Test
	public void aClickOnTheVersionShowsTheAboutBox() throws Exception {
		ConsoleLabel version = find(PaintMail.consoleFrame, ConsoleLabel.class, "Ver. " + PaintMail.version);
		// The click is posted for later because the About box is modal.
		EventQueue.invokeLater(() -> version.dispatchEvent(
			new MouseEvent(version, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		MsgDialog about = TestSupport.waitForWindow(MsgDialog.class);
		assertNotNull(find(about, Label.class, "    PaintMail  Ver. " + PaintMail.version));
		answerDialog(MsgDialog.class, "   OK   ");
	}
}
