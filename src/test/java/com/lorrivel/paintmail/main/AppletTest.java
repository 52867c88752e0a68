/*
 * Embeds PaintMail as an applet in a plain Frame, with a stub that serves parameters from a map. A
 * loopback ServerSocket plays the hosting page. After init, the tabs hold the parameter values and
 * the Load button is absent. Each click on Save sends one GET to paintMailUrl, whose request line
 * carries every conf key as paintmail[key]=value. The answer helper reads that line and replies
 * 200, so the program's request completes.
 */
package com.lorrivel.paintmail.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrivel.paintmail.TestSupport;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.tabs.OptSettingsPopPanel;
import com.lorrivel.paintmail.tabs.OptToAdrPanel;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Hosted in a page, PaintMail takes its settings from the applet parameters and
 * Save sends them to paintMailUrl.
 */
public class AppletTest {

	@Test
	public void theParametersFillTheTabsAndSaveSendsThemToThePage() throws Exception {
		// Port 0 picks a free port, and a backlog of 1 is enough. The 20-second timeout makes
		// accept fail rather than hang if no request comes.
		ServerSocket page = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		page.setSoTimeout(20000);
		// A directory name with a space and an ampersand checks that confDir is URL-encoded in the
		// query.
		String dir = Files.createTempDirectory("paint & mail").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("paintMailUrl", "http://127.0.0.1:" + page.getLocalPort() + "/save?");
		params.put("confDir", dir);
		params.put("toAddresses", "bob@example.com");
		params.put("popUser", "alice");
		// The parameter holds the encoded form, and the panel below returns it decoded as
		// "secret".
		params.put("popPassword", TestSupport.SECRET_ENCODED);

		PaintMail applet = new PaintMail();
		applet.setStub(new AppletStub() {
			public String getParameter(String name) { return params.get(name); }
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		Frame frame = new Frame();
		frame.add(applet);
		// init builds AWT components, so it runs on the event thread and is finished before the
		// checks that follow.
		EventQueue.invokeAndWait(applet::init);
		frame.setSize(540, 440);
		frame.setVisible(true);

		assertEquals("alice", OptSettingsPopPanel.getPopUser());
		assertEquals("secret", OptSettingsPopPanel.getPopPassword());
		assertEquals("bob@example.com", OptToAdrPanel.getToAdr(0));
		assertEquals(dir, ConfManager.getConfDir());
		assertNull(TestSupport.find(applet, Button.class, PaintMail.t("btn_load_conf")));

		TestSupport.clickLater(applet, PaintMail.t("btn_save_conf"));
		String request = answer(page);
		for (String key : ConfManager.THETIS_KEYS) {
			assertTrue(request, request.contains("paintmail[" + key + "]="));
		}
		// The trailing "&" shows that the encoded directory is the whole value and that another
		// parameter follows it.
		assertTrue(request, request.contains("paintmail[confDir]=" + URLEncoder.encode(dir, "UTF-8") + "&"));
		// The password goes to the page decoded, not in its encoded form.
		assertTrue(request, request.contains("paintmail[popPassword]=secret&"));

		// A paintMailUrl without a path asks for the root.
		PaintMail._paintMailUrl = "http://127.0.0.1:" + page.getLocalPort() + "?";
		// With "host:port?" as the URL, the request asks for "/", and confDir is the first
		// parameter.
		TestSupport.clickLater(applet, PaintMail.t("btn_save_conf"));
		request = answer(page);
		assertTrue(request, request.startsWith("GET /?paintmail[confDir]="));
	}

	/**
	 * Takes the page's next request and answers it; returns its request line.
	 */
	protected static String answer(ServerSocket page) throws Exception {
		// Only the request line is read; the headers are ignored, and the socket is closed once
		// the reply is written.
		try (Socket s = page.accept()) {
			String request = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
			// A bare HTTP/1.0 status line with no headers is enough for the program's request to
			// finish.
			s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
			return request;
		}
	}
}
