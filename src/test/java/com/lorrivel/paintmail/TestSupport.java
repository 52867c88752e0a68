package com.lorrivel.paintmail;

import static org.junit.Assert.fail;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lorrivel.paintmail.frames.CanvasFrame;
import com.lorrivel.paintmail.main.ImgCanvas;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.net.mail.pop.PopThread;
import com.lorrivel.paintmail.tabs.OptSettingsPopPanel;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.TextField;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Helpers that run the program the way a user does: a conf file in a folder of its own, the
 * program started through main(), and its buttons, dialogs and canvases used through AWT events.
 */
public class TestSupport {

	/** "secret", encoded as the conf file holds passwords. */
	public static final String SECRET_ENCODED = "665764555765";

	/**
	 * Set by startMailServer and never cleared here; writeConf uses its ports whenever it is set.
	 */
	public static GreenMail greenMail = null;

	static {
		// MouseEvent's class initialisation takes the AWT lock, which the toolkit thread holds while
		// it makes a MouseEvent of its own for a window under the pointer: initialised here, before
		// any window shows, a test's first MouseEvent can't deadlock with it.
		try {
			Class.forName(MouseEvent.class.getName());
		}
		catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts GreenMail on free ports for alice, bob and carol (password secret).
	 */
	public static GreenMail startMailServer() {
		// Dynamic ports let tests run beside other servers without a port clash.
		greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
		greenMail.start();
		for (String user : new String[] {"alice", "bob", "carol"}) {
			greenMail.setUser(user + "@example.com", user, "secret");
		}
		return greenMail;
	}

	/**
	 * Writes PaintMail.conf for alice, sending to bob, into a new folder; the servers are
	 * GreenMail's when it runs.
	 * @param extra more entries, which win over the ones above, e.g. "<entry key=\"lang\">ja</entry>".
	 */
	public static File writeConf(String extra) throws IOException {
		// Each call writes into a new temporary folder, so tests share no configuration and no
		// images.
		File dir = Files.createTempDirectory("paintmail").toFile();
		File conf = new File(dir, "PaintMail.conf");
		// With no server running, GreenMail's fixed test ports are used.
		int smtpPort = greenMail != null ? greenMail.getSmtp().getPort() : 3025;
		int popPort = greenMail != null ? greenMail.getPop3().getPort() : 3110;
		// extra comes after the defaults, and a later entry with the same key replaces an earlier
		// one on load. popInterval 1 polls every second.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
			+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
			+ "<properties>\n"
			+ "<entry key=\"toAddresses\">bob@example.com</entry>\n"
			+ "<entry key=\"smtpSenderAddress\">alice@example.com</entry>\n"
			+ "<entry key=\"smtpServerAddress\">127.0.0.1</entry>\n"
			+ "<entry key=\"smtpServerPort\">" + smtpPort + "</entry>\n"
			+ "<entry key=\"popServerAddress\">127.0.0.1</entry>\n"
			+ "<entry key=\"popServerPort\">" + popPort + "</entry>\n"
			+ "<entry key=\"popUser\">alice</entry>\n"
			+ "<entry key=\"popPassword\">" + SECRET_ENCODED + "</entry>\n"
			+ "<entry key=\"popInterval\">1</entry>\n"
			+ extra
			+ "</properties>\n";
		Files.write(conf.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return conf;
	}

	/**
	 * Writes a conf file and starts the program with it, as main() does.
	 */
	public static File startProgram(String extra) throws IOException {
		File conf = writeConf(extra);
		PaintMail.main(new String[] {conf.getPath()});
		return conf;
	}

	/**
	 * Starts GreenMail and the program for alice, and presses Execute > Start.
	 * @return the canvas window that Start opens.
	 */
	public static CanvasFrame startCanvasWindow() throws Exception {
		startMailServer();
		startProgram("");
		// Start opens the canvas window, which may show after click returns, so wait for it.
		click(PaintMail.consoleFrame, PaintMail.t("start"));
		return waitForWindow(CanvasFrame.class);
	}

	/**
	 * Waits for the canvas that a poll adds for a new sender, and for that poll to end: its
	 * buffer is only set up then, and painting it earlier would replace the buffer.
	 */
	public static ImgCanvas receivedCanvas(String sender) {
		// A poll that has added the tab may still be running; both conditions must hold.
		waitFor(sender + "'s tab", () -> CanvasFrame.getImgCanvas(sender) != null
			&& PopThread.getStatus() == PopThread.INIT);
		return CanvasFrame.getImgCanvas(sender);
	}

	/**
	 * Stops polling, sets the POP account and starts it again (Execute > Stop, Start).
	 */
	public static void pollAs(String user, String password) throws Exception {
		// Stop first: startExe reads the account only when Start is pressed.
		click(PaintMail.consoleFrame, PaintMail.t("stop"));
		// The fields are changed on the event thread like the other AWT calls.
		EventQueue.invokeAndWait(() -> {
			OptSettingsPopPanel.setPopUser(user);
			OptSettingsPopPanel.setPopPassword(password);
		});
		click(PaintMail.consoleFrame, PaintMail.t("start"));
	}

	/**
	 * Presses the button with the label under root, on the event thread; returns when it is done.
	 */
	public static void click(Container root, String label) throws Exception {
		Button button = findButton(root, label);
		// This waits for the listeners, so a button that opens a modal dialog would block here;
		// use clickLater for one.
		EventQueue.invokeAndWait(() -> press(button));
	}

	/**
	 * Presses the button with the label but does not wait: for buttons that open a modal dialog.
	 */
	public static void clickLater(Container root, String label) {
		Button button = findButton(root, label);
		EventQueue.invokeLater(() -> press(button));
	}

	protected static void press(Button button) {
		// The command is the button's action command, its label unless one was set, so equality
		// checks like OK_LABEL still match.
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
	}

	public static Button findButton(Container root, String label) {
		Button button = find(root, Button.class, label);
		if (button == null) {
			fail("no button " + label);
		}
		return button;
	}

	/**
	 * The first component of the type under root, with the label (or text) when one is given.
	 */
	public static <T extends Component> T find(Container root, Class<T> type, String label) {
		// Depth first in component order; the first match wins.
		for (Component c : root.getComponents()) {
			// Labels must match exactly, padding included, e.g. "   OK   ".
			if (type.isInstance(c) && (label == null || label.equals(labelOf(c)))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container)c, type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * All components of the type under root.
	 */
	public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container)c, type));
			}
		}
		return found;
	}

	protected static String labelOf(Component c) {
		if (c instanceof Button) {
			return ((Button)c).getLabel();
		}
		if (c instanceof Checkbox) {
			return ((Checkbox)c).getLabel();
		}
		if (c instanceof TextField) {
			// A text field counts its current text as its label.
			return ((TextField)c).getText();
		}
		if (c instanceof Label) {
			return ((Label)c).getText();
		}
		return null;
	}

	/**
	 * Types text into the field as a user does: its text changes and it sends its TextEvent.
	 */
	public static void type(TextField field, String text) throws Exception {
		EventQueue.invokeAndWait(() -> {
			field.setText(text);
			// The event is dispatched directly, so the text listeners have run before this
			// returns.
			field.dispatchEvent(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
		});
	}

	/**
	 * Chooses a drawing tool of the canvas window, e.g. PaintMail.t("tool_fillrect").
	 */
	public static void selectTool(Container canvasFrame, String label) throws Exception {
		Checkbox tool = find(canvasFrame, Checkbox.class, label);
		// setState sends no ItemEvent, so no item listener runs.
		EventQueue.invokeAndWait(() -> tool.setState(true));
	}

	/**
	 * Waits for a showing dialog of the type and presses its button with the label.
	 */
	public static void answerDialog(Class<? extends Dialog> type, String label) throws Exception {
		// The first showing window of the type is taken.
		Dialog dialog = waitForWindow(type);
		click(dialog, label);
		// The dialog sets its answer before it disposes itself, so the answer is ready once it
		// stops showing.
		waitFor("the dialog to close", () -> !dialog.isShowing());
	}

	/**
	 * Waits for the file dialog and answers it with the file.
	 */
	public static void answerFileDialog(File file) throws Exception {
		FileDialog dialog = waitForWindow(FileDialog.class);
		// The folder is given with a trailing separator. Hiding the dialog ends the modal wait,
		// and the waiting code then reads these values.
		dialog.setDirectory(file.getParent() + File.separator);
		dialog.setFile(file.getName());
		dialog.setVisible(false);
	}

	public static <T extends Window> T waitForWindow(Class<T> type) {
		// An array because the lambda may only capture an effectively final local.
		Window[] found = new Window[1];
		waitFor("a " + type.getSimpleName(), () -> {
			for (Window w : Window.getWindows()) {
				// isShowing skips windows that getWindows still lists after they were hidden or
				// disposed.
				if (type.isInstance(w) && w.isShowing()) {
					found[0] = w;
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		// Waits up to 20 seconds, checking every 100 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Sends a mouse event of the id (MOUSE_PRESSED, ...) to the component, on the event thread.
	 */
	public static void mouse(Component c, int id, int x, int y) throws Exception {
		// Every event carries button 1 held down and a click count of 1, the release included.
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Presses at (x0, y0), drags to (x1, y1) and releases there.
	 */
	public static void drag(Component c, int x0, int y0, int x1, int y1) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x0, y0);
		// One step at the midpoint, e.g. (0, 0) to (10, 20) passes (5, 10).
		mouse(c, MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x1, y1);
		mouse(c, MouseEvent.MOUSE_RELEASED, x1, y1);
	}

	/**
	 * The RGB of a pixel of what the component paints.
	 */
	public static int pixel(Component c, int x, int y) {
		// The component must have a nonzero width and height, or BufferedImage throws.
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		try {
			// paint is called directly into an offscreen image, so the component need not be
			// showing.
			EventQueue.invokeAndWait(() -> c.paint(image.getGraphics()));
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The mask drops the alpha bits, e.g. opaque red gives 0xff0000.
		return image.getRGB(x, y) & 0xffffff;
	}

	/**
	 * The subjects of the mails in the user's box on GreenMail.
	 */
	public static List<String> inbox(String email) throws Exception {
		List<String> subjects = new ArrayList<String>();
		// GreenMail keeps every mailbox in its IMAP host manager, including those read over POP.
		for (StoredMessage m : greenMail.getManagers().getImapHostManager()
				.getInbox(greenMail.getManagers().getUserManager().getUserByEmail(email)).getMessages()) {
			subjects.add(m.getMimeMessage().getSubject());
		}
		return subjects;
	}

	/**
	 * Mails a text from a sender to a user of GreenMail.
	 */
	public static void mail(String from, String to, String subject, String text) {
		// Sent through GreenMail's own SMTP server, so the message lands in the box of to.
		GreenMailUtil.sendTextEmail(to, from, subject, text, greenMail.getSmtp().getServerSetup());
	}

	/**
	 * The console's status area.
	 */
	public static String statusText() {
		// The first text area under the console frame.
		return find(PaintMail.consoleFrame, TextArea.class, null).getText();
	}
}
