/*
 * Starts the program with lang set to ja. It then checks that PaintMail.t and the console buttons
 * give Japanese labels, that a Load button with a Japanese label exists, and that the POP tab
 * reports the language as ja.
 */
package com.lorrivel.paintmail.main;

import static com.lorrivel.paintmail.TestSupport.findButton;
import static org.junit.Assert.assertEquals;

import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.tabs.OptSettingsPopPanel;

import org.junit.Test;

/**
 * The language of the conf labels the program.
 */
public class LanguageTest {

	@Test
	public void aJapaneseConfGivesJapaneseLabels() throws Exception {
		TestSupport.startProgram("<entry key=\"lang\">ja</entry>\n");

		assertEquals("スタート", findButton(PaintMail.consoleFrame, PaintMail.t("start")).getLabel());
		findButton(PaintMail.consoleFrame, "読込み");
		assertEquals("ja", OptSettingsPopPanel.getLanguage());
	}
}
