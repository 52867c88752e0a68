/*
 * Runs one POP receive cycle on each timer event and applies the received drawing commands to
 * canvases. timerEvent starts the PopReader session, passes each accepted mail to analyzeCmd, and
 * clears the reader's list. It then handles any pending request to close the canvas frame or exit
 * the application. analyzeCmd picks or creates the canvas for the sender and replays the
 * "$"-separated commands of the body in order. The connection status is static and shared with
 * PopReader, which updates it at each protocol step; setStatus turns it into the progress bar
 * value.
 */
package com.lorrivel.paintmail.net.mail.pop;

import com.lorrivel.paintmail.frames.CanvasFrame;
import com.lorrivel.paintmail.main.ImgCanvas;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.net.mail.MailObj;
import com.lorrivel.paintmail.net.mail.smtp.SmtpThread;
import com.lorrivel.paintmail.shapes.FillRect;
import com.lorrivel.paintmail.shapes.LinePath;
import com.lorrivel.paintmail.shapes.Picture;
import com.lorrivel.paintmail.shapes.ShapeException;
import com.lorrivel.paintmail.tabs.OptExePanel;
import com.lorrivel.paintmail.util.Range;
import com.lorrivel.paintmail.util.ShinToolkit;
import com.lorrivel.paintmail.util.Timer;

import java.awt.Color;
import java.util.StringTokenizer;

public class PopThread extends Timer
{


    /**
     * Name of the thread to be displayerd on the debug mode.
     */
    public static final String THREAD_NAME = "POP-THREAD";






    //////////////////////////////////////////
    // Private Members
    //////////////////////////////////////////

    /**
     * POP reader.
     */
    protected PopReader _reader = null;


    /**
     * Flag if the process should wait the closing canvas
     * or the exiting application.
     */
    protected static int _waitingFlag = 0;

    /** Waiting for the closing canvas. */
    public static final int WF_CLOSE_CANVAS = 1 << 0x00;

    /** Waiting for the exiting application. */
    public static final int WF_EXIT_APP     = 3;


    /** Status of the POP connection. */
    public static final int INIT         = 0;   //Do nothing
    public static final int START        = 1;   //Start reading
    public static final int CONNECT      = 2;   //Connect to the server
    public static final int SEND_USER    = 3;   //Send user name
    public static final int SEND_PASSWORD= 4;   //Send password
    public static final int CMD_STAT     = 5;   //Send STAT command
    public static final int RCV_MSG      = 6;   //Receive message
    public static final int DISCONNECT   = 7;   //Disconnect from the server

    /**
     * Static, so the values PopReader sets during a session are the ones this class reads and
     * displays.
     */
    protected static int _status = INIT;

    /**
     * Equals 6, so reaching RCV_MSG fills the bar.
     */
    protected static final int FULL_PROGRESS = RCV_MSG - INIT;

    protected static final Color PROG_COLOR = new Color(0x40, 0xFF, 0xFF);




    //############################## Constructor ##############################

    /**
     * Constructor.
     *
     * @param interval Interval to execute thread.
     */
    public PopThread(int interval) {
        super(interval, THREAD_NAME);
        this._reader = new PopReader();
        initStatus();
    }




    //############################## Static Methods ##############################

    public static void initStatus() {
        _status = INIT;
        OptExePanel.setProgPop(0, PROG_COLOR);
    }

    public static void setStatus(int status) {
        _status = status;

        if(0 <= status) {
            // The fraction is status divided by 6, capped at 1. SEND_PASSWORD (4) gives about
            // 0.67, and DISCONNECT (7) gives 1. Negative values are stored but leave the bar
            // unchanged.
            float percentage =
                ((FULL_PROGRESS < status) ? 1 : (status / (float)FULL_PROGRESS));
            OptExePanel.setProgPop(percentage, PROG_COLOR);
        }
    }


    public static int getStatus() {
        return _status;
    }

    public static void setWaitingFlag(int flag) {
        // Flags are ORed in, so requests made between cycles accumulate until timerEvent clears
        // them.
        _waitingFlag |= flag;
    }




    //############################## Override Methods ##############################

    protected void timerEvent()
    {
        setStatus(START);

        _reader.receiveMail();

        int mailCount = _reader.getMailCount();
        PaintMail.addStatus("[INFO ] " + mailCount + " E-mails are processed.");

        for(int i=0; i<mailCount; i++) {
            // Mails are read by index 0..count-1. This matches the current cycle only because
            // clearMails empties the list afterwards.
            analyzeCmd(_reader.getMailAt(i));
        }

        _reader.clearMails();

        System.runFinalization();
        System.gc();

        if((_waitingFlag & WF_CLOSE_CANVAS) == WF_CLOSE_CANVAS) {
            OptExePanel.stopExe();
            CanvasFrame.beforeClosing();
            // If the SMTP thread is busy, the pending flags are handed over and cleared here. The
            // close, and any exit, are then left to that thread, and the exit check below fails.
            if(SmtpThread.getStatus() != SmtpThread.INIT) {
                SmtpThread.setWaitingFlag(_waitingFlag);
                _waitingFlag = 0;
            }
            else {
                OptExePanel.closeCanvasFrame();
                System.runFinalization();
                System.gc();
            }
        }

        // WF_EXIT_APP is 3, which includes the WF_CLOSE_CANVAS bit. An exit request therefore runs
        // the canvas-closing step above first, and this check passes only when both bits are set.
        if((_waitingFlag & WF_EXIT_APP) == WF_EXIT_APP) {
            System.exit(0);
        }

        // Flags are cleared and the status reset at the end of every cycle, so each request is
        // acted on at most once.
        _waitingFlag = 0;
        initStatus();
    }




    //////////////////////////////////////////
    // Protected Member Methods
    //////////////////////////////////////////

    protected void analyzeCmd(MailObj msg)
    {
        if(msg == null) {
            return;
        }

        String from = "";
        // When the From value contains < and >, the sender is reduced to the address between them,
        // as in "Name <user@host>"; otherwise the whole value is used. Each sender gets its own
        // canvas, created on first use.
        Range range = ShinToolkit.getSubstring(msg.from, "<", ">", 0);
        if(range != null) {
            from = msg.from.substring(range.start, range.end + 1);
        }
        else {
            from = msg.from;
        }

        ImgCanvas imgCanvas = CanvasFrame.getImgCanvas(from);
        if(imgCanvas == null) {
            imgCanvas = CanvasFrame.addImgCanvas(from);
            if(imgCanvas == null) {
                PaintMail.addStatus("[ERROR] Creating Image Canvas failed. " + from);
                return;
            }
        }
        CanvasFrame.setMarked(from, true);

        // Line breaks are removed first, so a command split across lines is joined back together
        // before the body is cut at each "$".
        msg.message = ShinToolkit.replaceStr(msg.message, "\r\n", "");
        StringTokenizer st = new StringTokenizer(msg.message, "$");
        while(st.hasMoreTokens())
        {
            String line = st.nextToken();

            // Commands are dispatched by prefix and drawn in the order received. A malformed shape
            // is logged and the remaining commands still run; lines with any other prefix are
            // ignored.
            if(line.startsWith("LinePath")) {
                try {
                    LinePath linePath = new LinePath(line);
                    imgCanvas.drawCustomShape(linePath);
                }
                catch(ShapeException se) {
                    PaintMail.addStatus(se.toString());
                }
            }
            else
            if(line.startsWith("Picture")) {
                try {
                    // Picture is the only command that receives the mail's attachments.
                    Picture picture = new Picture(line, msg.attachedFiles);
                    imgCanvas.drawCustomShape(picture);
                }
                catch(ShapeException se) {
                    PaintMail.addStatus(se.toString());
                }
            }
            else
            if(line.startsWith("FillRect")) {
                try {
                    FillRect fillRect = new FillRect(line);
                    imgCanvas.drawCustomShape(fillRect);
                }
                catch(ShapeException se) {
                    PaintMail.addStatus(se.toString());
                }
            }
            else
            if(line.startsWith("Canvas")) {
                // A Canvas command sets canvas properties instead of drawing a shape.
                imgCanvas.setTargetProperty(line);
            }
        }
    }




    //////////////////////////////////////////
    // Get / Set-Methods
    //////////////////////////////////////////

    public void setPort(int port) {
        // Connection settings are passed on to the PopReader, so they take effect on its next
        // receive cycle.
        _reader.setPort(port);
    }
    public int getPort() {
        return _reader.getPort();
    }

    public void setHost(String host) {
        _reader.setHost(host);
    }
    public String getHost() {
        return _reader.getHost();
    }

    public void setUser(String user) {
        _reader.setUser(user);
    }
    public String getUser() {
        return _reader.getUser();
    }

    public void setPassword(String password) {
        _reader.setPassword(password);
    }
    public String getPassword() {
        return _reader.getPassword();
    }


}
