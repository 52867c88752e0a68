package com.lorrivel.paintmail.net;

import com.lorrivel.paintmail.main.PaintMail;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.Socket;

/**
 * Base for line-oriented socket clients. Subclasses open _socket, _in and _out.
 */
public abstract class Networker {
	
	public Networker() {
	}
	
	public static final String LINE_SEPARATOR = "\r\n";
	/**
	 * Set once when the class loads. If that happens before init() sets PaintMail.version, the
	 * header reads "null".
	 */
	public static final String X_MAILER
							= "PaintMail Ver." + PaintMail.version + " (Lorrivel)";
	public static final String MAIL_BOUNDARY	= "--_PaintMailMail_";
	
	protected Socket _socket = null;
	protected BufferedReader _in = null;
	protected BufferedWriter _out = null;
	
	protected String _lastInputLine = null;
	protected boolean _debug = false;
	
	protected String _host;
	protected int _port;
	
	/**
	 * Returns true on the first line starting with trailer that does not go on in another line
	 * (as SMTP's "250-" does); "*" accepts any line. Returns false with no socket, on a POP "-ERR"
	 * reply or an SMTP 4xx or 5xx reply, at end of stream, or on a read error.
	 */
	protected boolean waitForMessage(String trailer) {
		if (_socket == null) {
			return false;
		}
		String lastLine;
		while ((lastLine = getNextLine()) != null) {
			if (trailer.equals("*") || (lastLine.startsWith(trailer) && !lastLine.startsWith(trailer + "-"))) {
				return true;
			}
			// A refused command gets no other reply.
			if (lastLine.startsWith("-ERR") || (trailer.matches("\\d+") && lastLine.matches("[45]\\d\\d.*"))) {
				return false;
			}
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
			}
		}
		return false;
	}

	
	/**
	 * Closes the socket, and with it its streams, after a failure; _socket is null then.
	 */
	protected void closeSocket() {
		try {
			if (_socket != null) _socket.close();
		}
		catch (IOException e) {
		}
		_socket = null;
	}

	/**
	 * Returns null at end of stream or on an I/O error. _lastInputLine keeps the last result
	 * either way.
	 */
	protected String getNextLine() {
		try {
			_lastInputLine = _in.readLine();
			if (_debug) System.out.println(_lastInputLine);
			return _lastInputLine;
		}
		catch (IOException e) {
			System.out.println("An I/O error occured while reading lines from the server.");
			return null;
		}
	}
	
	// A Bean property:  port
	public void setPort(int port) {
		_port = port;
	}
	public int getPort() {
		return _port;
	}

	// A Bean property:  host
	public void setHost(String host) {
		_host = host;
	}
	public String getHost() {
		return _host;
	}

	// A Bean property:  debug
	public void setDebug(boolean debug) {
		_debug = debug;
	}
	public boolean getDebug() {
		return _debug;
	}
	
}
