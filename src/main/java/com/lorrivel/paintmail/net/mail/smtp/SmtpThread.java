package com.lorrivel.paintmail.net.mail.smtp;

import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.net.mail.AttachedFile;
import com.lorrivel.paintmail.net.mail.MailObj;
import com.lorrivel.paintmail.tabs.OptExePanel;
import com.lorrivel.paintmail.tabs.OptSettingsSmtpPanel;

import java.awt.Color;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Thread to SMTP connection
 */
public class SmtpThread extends Thread
{
	public static final String THREAD_NAME = "SMTP-THREAD";

	protected boolean _alive;

	/**
	 * SMTP sender agent.
	 */
	protected SmtpSender		_sender;
	/**
	 * Queue for outgoing e-mails.
	 */
	protected Vector<MailObj>	_mails = null;
	/**
	 * Flag for waiting task.
	 */
	protected static int		_waitingFlag = 0x00;

	public static final int WF_CLOSE_CANVAS	= 0x01;
	/**
	 * Value 0x03 includes the WF_CLOSE_CANVAS bit. The mask test in run() therefore also closes
	 * the canvas before exiting whenever exit is requested.
	 */
	public static final int WF_EXIT_APP		= 0x03;

	public static final int INIT		= 0;
	public static final int START		= 1;
	public static final int CONNECT		= 2;
	public static final int CMD_HELO	= 3;
	public static final int CMD_MAIL	= 4;
	public static final int CMD_RCPT	= 5;
	public static final int CMD_DATA	= 6;
	public static final int SEND_HEADER	= 7;
	public static final int SEND_MSG	= 8;
	public static final int CMD_QUIT	= 9;
	public static final int DISCONNECT	= 10;

	/**
	 * This status is static and shared by all instances, so only one transaction's progress can be
	 * shown at a time.
	 */
	protected static int _status = INIT;
	/**
	 * Progress is _status / FULL_PROGRESS, clamped to 1.0. For example, CMD_DATA (6) gives 6/9 =
	 * 0.67, and DISCONNECT (10) is clamped to 1.0.
	 */
	protected static final int FULL_PROGRESS	= CMD_QUIT;
	protected static final Color PROG_COLOR		= new Color(64, 255, 64);

	/**
	 * Default constructor.
	 */
	public SmtpThread()
	{
		super(THREAD_NAME);
		_alive = false;
		_sender = new SmtpSender();
		_mails = new Vector<MailObj>();
	}

	/**
	 * Resetting the progress of SMTP transaction.
	 * Clearing the bar.
	 */
	public static void initStatus()
	{
		_status = INIT;
		OptExePanel.setProgSmtp(0.0F, PROG_COLOR);
	}

	/**
	 * Setting a progress of SMTP transaction.
	 * Adjusting percentage of bar.
	 * 
	 * @param status
	 */
	public static void setStatus(int status)
	{
		_status = status;

		// Negative statuses are stored, but they leave the bar unchanged.
		if (0 <= _status) {
			float rate;
			if (_status > FULL_PROGRESS) {
				rate = 1.0F;
			} else {
				rate = (float)_status / FULL_PROGRESS;
			}
			OptExePanel.setProgSmtp(rate, PROG_COLOR);
		}
	}

	/**
	 * Getting a progress of SMTP transaction.
	 */
	public static int getStatus()
	{
		return _status;
	}

	/**
	 * Set Flag to waiting task.
	 */
	public static void setWaitingFlag(int flags)
	{
		// Flags accumulate until run() finishes its pass, and run() then clears them all.
		_waitingFlag |= flags;
	}

	/**
	 * Killing SMTP thread.
	 */
	public void killThread()
	{
		_alive = false;
	}

	/**
	 * Main routine
	 */
	public void run()
	{
		_alive = true;
		MailObj mailObj;
		String charset = "ISO-2022-JP";

		setStatus(START);

		// With an empty queue, no mail is sent, but the waiting tasks below still run.
		if (!_mails.isEmpty()) {
			String smtpHost = getHost();
			int smtpPort = getPort();
			Properties props = new Properties(); 
			props.put("mail.smtp.host", smtpHost);
			props.put("mail.smtp.port", Integer.toString(smtpPort));
			// JavaMail authenticates whenever connect() is given a user and a password, so they
			// are passed only with this property set (see connect below).
			if (OptSettingsSmtpPanel.getSmtpAuth().equals("true")) {
				props.put("mail.smtp.auth", "true");
			}

			try{
				while(!_mails.isEmpty()){
					Object oMailObj = _mails.firstElement();

					if(oMailObj instanceof MailObj){
						mailObj = (MailObj)oMailObj;

						Transport transport = null;

						Session session = Session.getInstance(props, null);
						MimeMessage msg = new MimeMessage(session);

						// setting from
						try {
							InternetAddress from = new InternetAddress(getFrom());
							msg.setFrom(from);
							session.getProperties().put("mail.from", from.getAddress());
						} catch (Throwable t) {
							PaintMail.addStatus("[ERROR] Exception: " + t.toString());
							t.printStackTrace();
						}
					
						msg.setSentDate(new Date());
						msg.setSubject(mailObj.subject, charset);

						// attached files
						if (mailObj.attachedFiles != null && !mailObj.attachedFiles.isEmpty()) {
							MimeMultipart mp = new MimeMultipart();
							MimeBodyPart mbp;
							mbp = new MimeBodyPart();
							mbp.setText(mailObj.message, charset);
							mp.addBodyPart(mbp);
							int count = mailObj.attachedFiles.size();

							for (int i = 0; i < count; i++) {
								AttachedFile af = mailObj.attachedFiles.elementAt(i);
								mbp = new MimeBodyPart();
								FileDataSource fds =
									new FileDataSource(af.srcName);
								mbp.setDataHandler(new DataHandler(fds));
								// The commands name the picture by af.name, and the receiver reads it
								// from name="..." (here in filename="...").
								mbp.setHeader("Content-Disposition", "attachment; filename=\"" + af.name + "\"");
								mp.addBodyPart(mbp);
							}

							msg.setContent(mp);
						} else {
							msg.setText(mailObj.message);
						}

						try {
							// CMD_HELO is set before CONNECT on purpose so the bar moves during
							// the connect call. The bar therefore goes forward and then back.
							setStatus(CMD_HELO);
							transport = session.getTransport("smtp");
							transport.connect(smtpHost, smtpPort,
										props.containsKey("mail.smtp.auth") ? OptSettingsSmtpPanel.getSmtpUser() : null,
										props.containsKey("mail.smtp.auth") ? OptSettingsSmtpPanel.getSmtpPassword() : null);
							setStatus(CONNECT);
						} catch (Throwable t) {
							if ((transport != null) && transport.isConnected()) {
								try { transport.close(); } catch (Throwable tt) { /* do nothing */ }
							}
							PaintMail.addStatus("[ERROR] Exception: " + t.toString());
							t.printStackTrace();
							// A connect failure stops the loop and skips the removeElementAt
							// below. The failed mail and all later ones stay queued for the next
							// run.
							break;
						}

						InternetAddress[] address = new InternetAddress[1];

						try {
							// Every queued mail goes to the single recipient configured on the sender
							// at send time, not to a recipient stored in the MailObj.
							address[0] = new InternetAddress(getTo());
							// destination address
							msg.setRecipients(Message.RecipientType.TO, address);
							// message will be sent
							setStatus(CMD_DATA);
							transport.sendMessage(msg, msg.getAllRecipients());

							setStatus(CMD_QUIT);
							PaintMail.addStatus("[INFO ] E-mail has been sent to <" + address[0] + ">.");
						} catch (Throwable t) {
							PaintMail.addStatus("[ERROR] Exception: " + t.toString());
							t.printStackTrace();
						} finally {
							if ((transport != null) && transport.isConnected()) {
								try { transport.close(); } catch (Throwable tt) { /* do nothing */ }
							}
						}
					}
					// The head is removed only after it has been processed, including entries that
					// are not MailObj. This keeps the queue moving and avoids reprocessing the
					// same element forever.
					_mails.removeElementAt(0);
					try{
						// Sleeping zero milliseconds only offers a scheduling point between mails;
						// it adds no delay.
						Thread.sleep(0);
					}catch(InterruptedException e){
						/* do nothing */
					}
				}
			}catch(NoSuchElementException e){
				PaintMail.addStatus("[ERROR] Exception: No such element.");
			}catch(ArrayIndexOutOfBoundsException e){
				PaintMail.addStatus("[ERROR] Exception: Array index out of bounds.");
			}catch(Throwable e){
				PaintMail.addStatus(e.toString());
			}finally{
				setStatus(DISCONNECT);
			}
		}
		// Process of waiting task
		if((WF_CLOSE_CANVAS & _waitingFlag) == WF_CLOSE_CANVAS){
			OptExePanel.closeCanvasFrame();
			System.runFinalization();
			System.gc();
		}
		// Exit only happens after the queue has been drained. Requests made during sending are
		// honoured once this pass ends.
		if((WF_EXIT_APP & _waitingFlag) == WF_EXIT_APP){
			System.exit(0);
		}
		// Flags raised by another thread between the checks above and this line are discarded.
		_waitingFlag = 0x00;
		initStatus();

		_alive = false;
	}

	/**
	 * Prepare a mail-object and put it into the queue for outgoing E-mails. 
	 * @param subject		mail's subject 
	 * @param message		mail's message
	 * @param attachedFiles	attached files
	 */
	public void putMail(String subject, String message, Vector<AttachedFile> attachedFiles)
	{
		if(null != _mails){
			// The fourth MailObj argument is passed as null, so the recipient is taken from the
			// sender at send time.
			_mails.addElement(
				new MailObj(subject, message, attachedFiles, null)
			);
 		}
	}

	/**
	 * Setting SMTP port
	 * 
	 *  @param port SMTP port
	 */
	public void setPort(int port)
	{
		_sender.setPort(port);
	}

	/**
	 * Getting SMTP port
	 * 
	 * @return SMTP port
	 */
	public int getPort()
	{
		return _sender.getPort();
	}

	/**
	 * Setting SMTP host
	 * @param host SMTP host
	 */
	public void setHost(String host)
	{
		_sender.setHost(host);
	}

	/**
	 * Getting SMTP host
	 * @return SMTP host
	 */
	public String getHost()
	{
		return _sender.getHost();
	}

	/**
	 * Setting recipient's e-mail address
	 * 
	 * @param to recipient's e-mail address
	 */
	public void setTo(String to)
	{
		_sender.setTo(to);
	}

	/**
	 * Getting recipient's e-mail address
	 * 
	 * @return recipient's e-mail address
	 */
	public String getTo()
	{
		return _sender.getTo();
	}

	/**
	 * Setting sender's e-mail address
	 * @param from sender's e-mail address
	 */
	public void setFrom(String from)
	{
		_sender.setFrom(from);
	}

	/**
	 * Getting sender's e-mail address
	 * 
	 * @return sender's e-mail address
	 */
	public String getFrom()
	{
		return _sender.getFrom();
	}

}
