// STAND-IN: not PaintMail's code. A browser's applet host, reduced to what PaintMail needs: it
// puts a PaintMail applet in a Frame, answers getParameter from name=value arguments, and calls
// init() and start(). It never calls main(), so PaintMail.isApplet() stays true.
// Run with Java's source launcher against the built jar (see the README):
//   java -cp target/paintmail.jar stubs/AppletHost.java paintMailUrl=http://127.0.0.1:8000/save? popUser=alice

import com.lorrivel.paintmail.main.PaintMail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletHost implements AppletStub {

	protected Map<String, String> _params = new HashMap<String, String>();

	public static void main(String[] args) {
		AppletHost host = new AppletHost();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0) {
				host._params.put(arg.substring(0, eq), arg.substring(eq + 1));
			}
		}
		PaintMail applet = new PaintMail();
		applet.setStub(host);
		Frame frame = new Frame(PaintMail.TITLE);
		frame.add("Center", applet);
		applet.init();
		applet.start();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setSize(540, 440);
		frame.setVisible(true);
	}

	public String getParameter(String name) {
		return _params.get(name);
	}

	public boolean isActive() {
		return true;
	}

	/**
	 * Always null here, unlike a browser's host, which gives the page's URL.
	 */
	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
