package com.lorrivel.paintmail.conf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The password encoding of the conf file.
 */
public class ConfManagerTest {

	@Test
	public void passwordsAreEncodedAndDecodedBack() {
		// The encoded form is checked as a fixed string, so a change to inEnigma stops older conf
		// files from decoding.
		assertEquals("2464576660675}", ConfManager.inEnigma("hunter2"));
		String printable = " !\"#$%&'()*+,-./09:;<=>?@AZ[\\]^_`az{|}~";
		assertEquals(printable, ConfManager.outEnigma(ConfManager.inEnigma(printable)));
		// A value that was never encoded is taken as it is.
		assertEquals("secret", ConfManager.outEnigma("secret"));
	}
}
