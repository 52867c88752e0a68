/*
 * Sends a plain HTTP/1.0 GET over a socket and echoes every response line to standard output;
 * nothing is returned to the caller. The URL form parses the host, port and path, then delegates
 * to the host/port/path form. That form sets the inherited host and port fields and holds the
 * socket until the server ends the stream.
 */
package com.lorrivel.paintmail.net.http;

import com.lorrivel.paintmail.net.Networker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

public class HttpClient
extends Networker {
	
	public HttpClient() {
	}
	
	/**
	 * A failed request throws, so the caller can tell that nothing was sent.
	 */
	public void get(String url) throws IOException {
		try {
			URI urlObj = new URI(url);
			String host = urlObj.getHost();
			int port = urlObj.getPort();
			if (port <= 0) port = 80;
			// Path and query are joined again, still encoded as the caller wrote them; the
			// fragment is never sent.
			String path = urlObj.getRawPath();
			if (path == null || path.length() == 0) path = "/";
			String query = urlObj.getRawQuery();
			
			get(host, port, (query != null) ? path + "?" + query : path);
			
		}
		catch (URISyntaxException e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	public void get(String host, int port, String path) throws IOException {
		_host = host;
		_port = port;
		
		String line;
		try {
			_socket = new Socket(_host, _port);
			_in = new BufferedReader(new InputStreamReader(_socket.getInputStream(), "UTF-8"));
			_out = new BufferedWriter(new OutputStreamWriter(_socket.getOutputStream(), "UTF-8"));
			
			// Under HTTP/1.0 the server closes the connection after its reply, which is what ends
			// the read loop below.
			_out.write("GET " + path + " " + "HTTP/1.0" + LINE_SEPARATOR);
			_out.write("Host: " + _host + ":" + _port + LINE_SEPARATOR);
			_out.write(LINE_SEPARATOR);
			_out.flush();
			
			while ((line = _in.readLine()) != null) {
				System.out.println(line);
			}
			_in.close();
			_out.close();
			_socket.close();
		}
		catch (UnknownHostException e) {
			e.printStackTrace();
			throw e;
		}
		catch (IOException e) {
			e.printStackTrace();
			closeSocket();
			throw e;
		}
	}
}
