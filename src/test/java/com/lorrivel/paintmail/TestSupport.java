package com.lorrivel.paintmail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Helpers that run the program the way a user does: a conf file in a folder of its own, and the
 * program started through main().
 */
public class TestSupport {

	/** "secret", encoded as the conf file holds passwords. */
	public static final String SECRET_ENCODED = "665764555765";

	/**
	 * Writes PaintMail.conf for alice, sending to bob, into a new folder.
	 * @param extra more entries, e.g. "<entry key=\"lang\">ja</entry>".
	 */
	public static File writeConf(String extra) throws IOException {
		File dir = Files.createTempDirectory("paintmail").toFile();
		File conf = new File(dir, "PaintMail.conf");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
			+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
			+ "<properties>\n"
			+ "<entry key=\"toAddresses\">bob@example.com</entry>\n"
			+ "<entry key=\"smtpSenderAddress\">alice@example.com</entry>\n"
			+ "<entry key=\"smtpServerAddress\">127.0.0.1</entry>\n"
			+ "<entry key=\"smtpServerPort\">3025</entry>\n"
			+ "<entry key=\"popServerAddress\">127.0.0.1</entry>\n"
			+ "<entry key=\"popServerPort\">3110</entry>\n"
			+ "<entry key=\"popUser\">alice</entry>\n"
			+ "<entry key=\"popPassword\">" + SECRET_ENCODED + "</entry>\n"
			+ "<entry key=\"popInterval\">1</entry>\n"
			+ extra
			+ "</properties>\n";
		Files.write(conf.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return conf;
	}
}
