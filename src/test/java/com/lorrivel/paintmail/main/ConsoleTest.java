package com.lorrivel.paintmail.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.tabs.OptSettingsPopPanel;
import com.lorrivel.paintmail.tabs.OptSettingsSmtpPanel;
import com.lorrivel.paintmail.tabs.OptToAdrPanel;

import java.io.File;

import org.junit.Test;

/**
 * The console, started as main() starts it.
 */
public class ConsoleTest {

	@Test
	public void startFillsTheTabsFromTheConf() throws Exception {
		File conf = TestSupport.writeConf("");
		PaintMail.main(new String[] {conf.getPath()});

		assertTrue(PaintMail.consoleFrame.isShowing());
		assertEquals("bob@example.com", OptToAdrPanel.getToAdr(0));
		assertEquals("alice@example.com", OptSettingsSmtpPanel.getSenderAdr());
		assertEquals("3025", OptSettingsSmtpPanel.getSmtpSrvPort());
		assertEquals("alice", OptSettingsPopPanel.getPopUser());
		assertEquals("secret", OptSettingsPopPanel.getPopPassword());
	}
}
