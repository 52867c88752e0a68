/*
 * Checked exception thrown by the configuration code; toString returns only the message.
 */
package com.lorrivel.paintmail.conf;

public class ConfFileException extends Exception {

	protected String _message;

	public ConfFileException(String message) {
		super(message);
		_message = message;
	}

	public String toString() {
		return _message;
	}


}
