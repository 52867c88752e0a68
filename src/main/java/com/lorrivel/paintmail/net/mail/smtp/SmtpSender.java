package com.lorrivel.paintmail.net.mail.smtp;

import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.net.Networker;
import com.lorrivel.paintmail.net.mail.AttachedFile;
import com.lorrivel.paintmail.util.BASE64Encoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

/**
 *	SMTP network agent.
 */
public class SmtpSender extends Networker
{
	/**
	 *	E-mail address for recipient.
	 */
	protected String	_smtpTo;
	/**
	 *	E-mail address for sender.
	 */
	protected String	_smtpFrom;

	/**
	 * Default constructor.
	 */
	public SmtpSender()
	{
		_lastInputLine = "";
		_debug = false;

		_host = null;
		_port = 25;
	}

	/**
	 * Connecting with SMTP server. 
	 * 
	 * @return result to connect
	 */
	public boolean connect()
	{
		if (_host == null) return false;

		SmtpThread.initStatus();
		try {
			SmtpThread.setStatus(SmtpThread.CONNECT);

			// Connect to the server, and set up input and output streams.
			_socket = new Socket(_host, _port);
			// Both streams use ISO-2022-JP, the same charset the text part declares below, so body
			// text written through _out is encoded to match that header.
			_in = new BufferedReader(new InputStreamReader(_socket.getInputStream(), "ISO2022JP"));
			_out = new BufferedWriter(new OutputStreamWriter(_socket.getOutputStream(), "ISO2022JP"));

			// Read the welcome message from the server
			if (!waitForMessage("220")) {
				PaintMail.addStatus("[ERROR] Sending E-mail: Connecting to the server failed.");
				return false;
			}

			// Send a HELO message to the server.
			// Quit if the server replies with an error.
			SmtpThread.setStatus(SmtpThread.CMD_HELO);
			_out.write("HELO " + InetAddress.getLocalHost().getHostName() + "\r\n");
			_out.flush();
			if (!waitForMessage("250")) {
				PaintMail.addStatus("[ERROR] Sending E-mail: Sending HELO command failed.");
				return false;
			}
		} catch (IOException e) {
			// Closing and clearing the socket marks the connection as unusable. The streams are not
			// reset, so callers should rely on the false result.
			closeSocket();
			PaintMail.addStatus("[ERROR] Sending E-mail: An I/O error occured while connecting to the server.");
			SmtpThread.initStatus();
			return false;
		}
		return true;
	}

	/**
	 * Disconnecting with SMTP server.
	 * 
	 * @return result to disconnect
	 */
	public boolean disconnect()
	{
		// This only checks that a host is set; it does not check that connect() succeeded, so _out
		// may still be from an earlier or failed session.
		if (_host == null) return false;

		try {
			// Send a QUIT message to the server.
			// Quit if the server replies with an error.
			SmtpThread.setStatus(SmtpThread.CMD_QUIT);
			_out.write("QUIT\r\n");
			_out.flush();
			if (!waitForMessage("221")) {
				PaintMail.addStatus("[ERROR] Sending E-mail: Sending QUIT command failed.");
				return false;
			}
			// The socket is closed only after the server answers 221. If QUIT is refused, the
			// method returns false and the socket stays open.
			SmtpThread.setStatus(SmtpThread.DISCONNECT);
			// Close the connection to the server
			_socket.close();
		} catch (IOException e) {
			PaintMail.addStatus("[ERROR] Sending E-mail: An I/O error occured while disconnecting with the server.");
			closeSocket();
			return false;
		}
		return true;
	}

	/**
	 * Sending a E-mail.
	 * 
	 * @param subject
	 * @param message
	 * @param attachedFiles
	 * @return the result
	 */
	public boolean sendMail(String subject, String message, Vector attachedFiles)
	{
		return sendMail(_smtpTo, _smtpFrom, subject, message, attachedFiles);
	}


	/**
	 * Sending a E-mail.
	 * Sending a E-mail with attached files.
	 * 
	 *  @param	to			recipient
	 *  @param	from		sender
	 *  @param	subject		mail's subject
	 *  @param	message		mail's message
	 *  @param	attachedFiles	attached files
	 */
	public boolean sendMail(String to, String from, String subject, String message,
		Vector attachedFiles)
	{
		// This requires connect() to have succeeded first: MAIL FROM, RCPT TO and DATA are written
		// to the streams that connect() opened.
		if (_host == null) return false;

		// Tell the server who is sending the message, and who is
		// receiving it.
		// Quit if the server replies with an error.
		try {
			SmtpThread.setStatus(SmtpThread.CMD_MAIL);
			_out.write("MAIL FROM: " + from + "\r\n");
			_out.flush();
			if (!waitForMessage("250")) {
				PaintMail.addStatus("[ERROR] Sending E-mail: Sending MAIL FROM command failed.");
				return false;
			}
			SmtpThread.setStatus(SmtpThread.CMD_RCPT);
			_out.write("RCPT TO: " + to + "\r\n");
			_out.flush();
			if (!waitForMessage("250")) {
				PaintMail.addStatus("[ERROR] Sending E-mail: Sending RCPT TO command failed.");
				return false;
			}
			SmtpThread.setStatus(SmtpThread.CMD_DATA);
			_out.write("DATA\r\n");
			_out.flush();
			if (!waitForMessage("354")) {
				PaintMail.addStatus("[ERROR] Sending E-mail: Sending DATA command failed.");
				return false;
			}

			// Send the header of the message, out through the socket.
	    	SmtpThread.setStatus(SmtpThread.SEND_HEADER);
			_out.write("From: " + from + "\r\n");
			_out.write("To: " + to + "\r\n");
			if (subject != null) {
				_out.write("Subject: " + subject + "\r\n");
			}
			_out.write("X-Mailer: " + Networker.X_MAILER + "\r\n");
			_out.write("Mime-Version: 1.0\r\n");
			_out.write("Content-Type: multipart/mixed;\r\n");
			// Each delimiter line puts two more dashes before the declared MAIL_BOUNDARY, and the
			// closing line adds a further trailing "--".
			_out.write("\tboundary=" + "\"" + MAIL_BOUNDARY + "\"" + "\r\n");
			_out.flush();
			_out.write("\r\n" + "This is a multi-part message in MIME format." + "\r\n\r\n");
			_out.write("--" + MAIL_BOUNDARY + "\r\n");
			_out.write("Content-Type: text/plain;" + "\r\n");
			_out.write("  charset=\"iso-2022-jp\"" + "\r\n");
			_out.write("Content-Transfer-Encoding: 7bit" + "\r\n\r\n");

	    	SmtpThread.setStatus(SmtpThread.SEND_MSG);
			_out.write(message + "\r\n");
			int nSize = 0;
			if(null != attachedFiles){
				nSize = attachedFiles.size();
			}
			for(int i = 0; i < nSize; i++){
				AttachedFile attachedFile = (AttachedFile)(attachedFiles.elementAt(i));
				_out.write("\r\n" + "--" + MAIL_BOUNDARY + "\r\n");
				_out.write("Content-Type: application/octet-stream;" + "\r\n");
				_out.write("  name=\"" + attachedFile.name + "\"" + "\r\n");
				_out.write("Content-Transfer-Encoding: base64" + "\r\n");
				_out.write("Content-Disposition: attachment;" + "\r\n");
				_out.write(
					"  filename=" + "\"" + attachedFile.name + "\"" + "\r\n" + "\r\n");
				// The header is flushed before encoding because the attachment bytes are written
				// straight to the socket stream, bypassing _out. Without the flush, the base64
				// data would reach the wire ahead of the buffered part header.
				_out.flush();
				// A missing source file throws an IOException here, which ends the whole send
				// through the catch below.
				try (FileInputStream fis = new FileInputStream(attachedFile.srcName)) {
					new BASE64Encoder().encode(fis, _socket.getOutputStream());
				}
				_out.write("\r\n");
				_out.flush();
			}

			_out.write("\r\n" + "\r\n" + "--" + MAIL_BOUNDARY + "--" + "\r\n" + "\r\n");
			_out.flush();

			// Send the terminating period and newline (that's how the
			// server knows the message is over), and wait for the server's
			// response.
			_out.write(".\r\n");
			_out.flush();
			if (!waitForMessage("250")) {
				PaintMail.addStatus("[ERROR] Sending E-mail: Sending the message failed.");
				return false;
			}
			if (to != null) {
				PaintMail.addStatus("[INFO ] E-mail has been sand to " + to);
			}
		} catch (IOException e) {
			PaintMail.addStatus("[ERROR] Sending E-mail: An I/O error occured while sending the message.");
			e.printStackTrace();
			// After an I/O error the session is closed, and the progress bar is reset to empty.
			closeSocket();
			SmtpThread.initStatus();
			return false;
		}
		if (_debug == true) {
			System.out.println("Done.");
		}
		return true;
	}

	/**
	 * Setting recipient's e-mail address
	 * 
	 * @param to	recipient's e-mail address
	 */
	public void setTo(String to)
	{
		_smtpTo = to;
	}

	/**
	 * Getting recipient's e-mail address
	 * 
	 * @return the e-mail address
	 */
	public String getTo()
	{
		return _smtpTo;
	}

	/**
	 * Setting sender's e-mail address
	 * 
	 * @param from	sender's e-mail address
	 */
	public void setFrom(String from)
	{
		_smtpFrom = from;
	}

	/**
	 * Getting sender's e-mail address
	 * 
	 *  @return sender's e-mail address
	 */
	public String getFrom()
	{
		return _smtpFrom;
	}
}
