package com.lorrivel.paintmail.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * MIME base64 encoder: 76-character lines separated by CRLF.
 */
public class BASE64Encoder {

	/**
	 * Encodes the whole input. The output is flushed but left open.
	 */
	public void encode(InputStream in, OutputStream out) throws IOException {
		// The whole input is held in memory. No line break follows the last line, and empty input
		// writes nothing.
		out.write(Base64.getMimeEncoder().encode(in.readAllBytes()));
		out.flush();
	}
}
