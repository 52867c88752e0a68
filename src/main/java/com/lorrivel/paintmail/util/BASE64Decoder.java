package com.lorrivel.paintmail.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * MIME base64 decoder; line breaks are ignored.
 */
public class BASE64Decoder {

	/**
	 * Decodes the whole input. The output is flushed but left open.
	 */
	public void decode(InputStream in, OutputStream out) throws IOException {
		// The whole input is read into memory first. The MIME decoder skips any character outside
		// the base64 alphabet.
		out.write(Base64.getMimeDecoder().decode(in.readAllBytes()));
		out.flush();
	}
}
