/*
 * Fetches PaintMail messages from a POP3 server and keeps them for the caller. receiveMail runs
 * the session in order: connect, USER, PASS, STAT, then LIST and RETR for each message number. It
 * reports each stage to PopThread's shared status so the progress bar advances. getMailFromServer
 * reads one message line by line, keeps it only if its subject equals PaintMail.MAIL_SUBJECT, and
 * can delete it with DELE. Accepted messages are appended to _mails and counted in _popMailCount;
 * this class never empties the list itself, so the caller must call clearMails before the next
 * receiveMail.
 */
package com.lorrivel.paintmail.net.mail.pop;

import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.net.Networker;
import com.lorrivel.paintmail.net.mail.MailObj;
import com.lorrivel.paintmail.util.Range;
import com.lorrivel.paintmail.util.ShinToolkit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

public class PopReader extends Networker {


    /**
     * Maximum size of the mail accepted.
     * (2MByte)
     */
    protected static final int MAIL_SIZE_MAX = 2 * 1024 * 1024;



    /**
     * POP user name.
     */
    protected String _popUser = null;


    /**
     * POP password.
     */
    protected String _popPassword = null;


    /**
     * Option if the mail will be deleted on the server or not.
     */
    protected boolean _popDelete = false;


    /**
     * Number of mails caught by the last receiving.
     */
    protected int _popMailCount = 0;


    /**
     * Mails caught by the last receiving.
     */
    protected Vector<MailObj> _mails = null;




    //############################## Constructor ##############################

    /**
     * Constructor.
     */
    public PopReader()
    {
        _lastInputLine = "";
        _debug = false;

        // Deletion is on by default, overriding the false field initializer, so fetched PaintMail
        // messages are removed from the server unless setDelete(false) is called.
        _popDelete = true;
        _host = null;
        _popUser = null;
        _popPassword = null;
        // 110 is the standard POP3 port; setPort can change it before receiveMail runs.
        _port = 110;

        _popMailCount = 0;
        _mails = new Vector<MailObj>();
    }




    //############################## Methods ##############################

    public MailObj getMailAt(int index)
    {
        // Any failure, such as an index outside 0..size-1, yields null instead of an exception.
        try {
            return _mails.elementAt(index);
        }
        catch(Exception e) {
        }
        return null;
    }


    public void clearMails()
    {
        _mails.removeAllElements();
    }


    public int receiveMail()
    {
        // Check if the mail server (host and port) has been determined
        if(_host == null) {
            // Without a host no connection is tried, and zero mails are reported.
            return 0;
        }

        // Process the beginning
        _popMailCount = 0;


//////////////////////////////////////////
// Receive new mail(s)
//////////////////////////////////////////

        try {
            PopThread.setStatus(PopThread.CONNECT);

            // Connect to the server
            _socket = new Socket(_host, _port);
            // Both streams use the ISO-2022-JP charset, so commands and replies are converted with
            // it.
            _in = new BufferedReader(new InputStreamReader(_socket.getInputStream(), "ISO2022JP"));
            _out = new BufferedWriter(new OutputStreamWriter(_socket.getOutputStream(), "ISO2022JP"));

            // Each protocol step follows the same pattern. When waitForMessage does not accept the
            // reply, the error is logged, the status goes to DISCONNECT, QUIT is sent, the status
            // is reset, and the count is returned; the count is still zero at that point.
            if(waitForMessage("+OK") != true) {
                PaintMail.addStatus("[ERROR] Poping E-mail: Connecting to the server failed.");
                PopThread.setStatus(PopThread.DISCONNECT);
                disconnect();
                PopThread.initStatus();
                return _popMailCount;
            }

            PopThread.setStatus(PopThread.SEND_USER);

            // Authenticate username
            _out.write("USER " + _popUser + "\r\n");
            _out.flush();

            if(waitForMessage("+OK") != true) {
                PaintMail.addStatus("[ERROR] Poping E-mail: Authentication of the user name failed.");
                PopThread.setStatus(PopThread.DISCONNECT);
                disconnect();
                PopThread.initStatus();
                return _popMailCount;
            }

            PopThread.setStatus(PopThread.SEND_PASSWORD);

            // Authenticate password
            _out.write("PASS " + _popPassword + "\r\n");
            _out.flush();

            if(waitForMessage("+OK") != true) {
                PaintMail.addStatus("[ERROR] Poping E-mail: Authentication of the password failed.");
                PopThread.setStatus(PopThread.DISCONNECT);
                disconnect();
                PopThread.initStatus();
                return _popMailCount;
            }

            PopThread.setStatus(PopThread.CMD_STAT);

            // Acquire maildrop information
            _out.write("STAT\r\n");
            _out.flush();

            if(waitForMessage("+OK") != true) {
                PaintMail.addStatus("[ERROR] Poping E-mail: Confirmation of the status failed.");
                PopThread.setStatus(PopThread.DISCONNECT);
                disconnect();
                PopThread.initStatus();
                return _popMailCount;
            }

            PopThread.setStatus(PopThread.RCV_MSG);

            // The STAT reply, read back from _lastInputLine, has the form "+OK count size", so the
            // second token is the number of messages. For example, "+OK 3 4200" gives 3.
            StringTokenizer st = new StringTokenizer(_lastInputLine);
            st.nextToken(); // '+OK'
            int count = Integer.parseInt(st.nextToken()); // # of mails
            if(0 < count) {
                PaintMail.addStatus("[INFO ] Checking " + Integer.toString(count) + " E-mails.");
            }

            // Receive the mails one by one
            for(int i=0; i<count; i++) {
                // POP3 message numbers start at 1, hence i + 1. Messages that are too large,
                // rejected or failed come back as null and are neither stored nor counted.
                MailObj mailObj = getMailFromServer(i + 1);
                if(mailObj != null) {
                    _mails.addElement(mailObj);
                    _popMailCount++;
                }
            }
        }
        catch(IOException ie) {
            PaintMail.addStatus("[ERROR] Poping E-mail: An I/O error occured. " + ie.toString());
            // On an I/O error the socket is closed without sending QUIT. Zero is returned even if
            // some mails were already stored in _mails.
            closeSocket();
            PopThread.initStatus();
            return 0;
        }

        // After a normal session the status is left at DISCONNECT; PopThread resets it when its
        // cycle ends.
        PopThread.setStatus(PopThread.DISCONNECT);

        // Disconnect from mail server
        disconnect();

        return _popMailCount;
    }




    //////////////////////////////////////////
    // Protected Member Methods
    //////////////////////////////////////////

    protected MailObj getMailFromServer(int i) throws IOException
    {
        // Returns null when there is no connection. Otherwise it returns the parsed message, or
        // null if the message is too large, is not a PaintMail message, or a command fails.
        if(_socket == null) {
            return null;
        }

        _out.write("LIST " + Integer.toString(i) + "\r\n");
        _out.flush();

        if(waitForMessage("+OK") != true) {
            PaintMail.addStatus("[ERROR] Poping E-mail: Getting information about the E-mail failed. #" + i);
            return null;
        }

        StringTokenizer st = new StringTokenizer(_lastInputLine);
        st.nextToken(); // '+OK'
        st.nextToken(); // ID
        // The LIST reply has the form "+OK id size", so the third token is the size in bytes.
        int size = Integer.parseInt(st.nextToken()); // Size

        // MAIL_SIZE_MAX is 2 * 1024 * 1024 = 2,097,152 bytes. A larger message is skipped without
        // issuing RETR.
        if(MAIL_SIZE_MAX < size) {
            // The limit is shown by dividing by 1000, so 2,097,152 bytes appears as 2097kb.
            PaintMail.addStatus("#" + i + " E-mail is skipped because it is too large: "
            + Integer.toString(size) + "byte > " + Integer.toString(MAIL_SIZE_MAX / 1000) + "kb");
            return null;
        }

        _out.write("RETR " + Integer.toString(i) + "\r\n");
        _out.flush();

        if(waitForMessage("+OK") != true) {
            PaintMail.addStatus("[ERROR] Poping E-mail: Receiveing E-mail failed. #" + i);
            return null;
        }

        MailObj mailObj = new MailObj();

        // state 1 means header lines are being read and state 0 means body lines; the blank line
        // after the headers switches between them. The same buffer variable first collects header
        // lines and, after being replaced, collects the body.
        int state = 1;
        StringBuffer header = new StringBuffer();
        String boundary = "";
        while(true) {
            String buf = getNextLine();
            if(buf == null) {
                break;
            }

            try {Thread.sleep(0);} catch (Exception s) {;}

            if(state == 1)
            {
                if(buf.toLowerCase().startsWith("subject:")) {
                    // "subject:" is eight characters long, so a line of exactly that length gives
                    // an empty subject. "Subject: hello" gives "hello" after substring(8) and
                    // trim.
                    if(8 < buf.length()) {
                        try {
                            mailObj.subject = buf.substring(8).trim();
                        }
                        catch(StringIndexOutOfBoundsException ioe) {
                            PaintMail.addStatus(ioe.toString());
                        }
                    }
                    else {
                        mailObj.subject = "";
                    }

                    // A matching Subject line is not added to the stored header, because continue
                    // skips the append at the end of the loop.
                    if(mailObj.subject.equals(PaintMail.MAIL_SUBJECT)) {
                        continue;
                    }
                    else {
                        // For any other subject, the rest of the message is read up to the
                        // terminating "." line. This keeps this message's text out of the reply to
                        // the next command.
                        while(true) {
                            String msg = getNextLine();
                            if(msg == null) {
                                break;
                            }

                            try {Thread.sleep(0);} catch (Exception s) {;}

                            if(msg.equals(".")) {
                                break;
                            }
                        }

                        return null;
                    }
                }
                else
                if(buf.toLowerCase().startsWith("from:")) {
                    // "from:" is five characters long; the sender is the trimmed rest of the line.
                    if(5 < buf.length()) {
                        try {
                            mailObj.from = buf.substring(5).trim();
                        }
                        catch(StringIndexOutOfBoundsException ioe) {
                            PaintMail.addStatus(ioe.toString());
                        }
                    }
                    else {
                        mailObj.from = "";
                    }
                }
                else
                if(buf.equals("")) {
                    // The blank line ends the header. It is not appended, and a fresh buffer
                    // starts collecting the body.
                    mailObj.header = header.toString();
                    header = new StringBuffer();
                    state = 0;
                    continue;
                }
                else
                {
                    String key = "boundary=\"";
                    // A header line carrying boundary="..." marks a multipart message. The text
                    // between the quotes becomes the boundary, and the key is matched without
                    // regard to case.
                    Range range = ShinToolkit.getSubstringIgnoreCase(buf, key, "\"", 0);
                    if(range != null) {
                        boundary = buf.substring(range.start, range.end + 1);
                    }
                }
            }
            else
            {
                // The single "." line ends the POP3 response. With a boundary, the body is split
                // into the message and attachments; otherwise the whole body becomes the message.
                if(buf.equals(".")) {
                    if(0 < boundary.length()) {
                        MailObj.divideMultiParts(mailObj, header.toString(), boundary);
                    }
                    else {
                        mailObj.message = header.toString();
                    }

                    break;
                }
            }

            header.append(buf).append("\r\n");
        }

        // A message with no Subject header at all has been read in full by now and is rejected
        // here.
        if((mailObj.subject == null) || (!mailObj.subject.equals(PaintMail.MAIL_SUBJECT))) {
            return null;
        }

        if(_popDelete) {
            _out.write("DELE " + i + "\r\n");
            _out.flush();

            if(waitForMessage("+OK") != true) {
                PaintMail.addStatus("[ERROR] Poping E-mail: Deleting the E-mail on the server failed. #" + i);
                // A failed deletion is only logged; the message is still returned and used.
                return mailObj;
            }
        }

        return mailObj;
    }


    /**
     * Sends QUIT and closes the socket. Returns true on success, and false if there was no socket
     * or if writing or closing threw.
     */
    protected boolean disconnect()
    {
        if(_socket != null) {
            try {
                _out.write("QUIT\r\n");
                _out.flush();
                _socket.close();
            }
            catch(IOException e) {
                return false;
            }

            return true;
        }

        return false;
    }




    //////////////////////////////////////////
    // Get / Set-Methods
    //////////////////////////////////////////

    public void setUser(String user) {
        _popUser = user;
    }
    public String getUser() {
        return _popUser;
    }
    public void setPassword(String password) {
        _popPassword = password;
    }
    public String getPassword() {
        return _popPassword;
    }
    public void setDelete(boolean delete) {
        _popDelete = delete;
    }
    public boolean getDelete() {
        return _popDelete;
    }
    public int getMailCount() {
        return _popMailCount;
    }

}
