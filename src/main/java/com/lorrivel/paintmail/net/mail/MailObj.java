/*
 * Holds one received PaintMail message: its subject, sender, body text, raw header and
 * attachments. A caller fills it field by field or through divideMultiParts, which splits a MIME
 * multipart body into the body text and a list of AttachedFile entries. addAttachedFile builds an
 * attachment list instead, naming each entry by its position. equals compares all five fields,
 * while clone copies only references, so a clone shares its attachment Vector with the source.
 */
package com.lorrivel.paintmail.net.mail;

import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.util.Range;
import com.lorrivel.paintmail.util.ShinToolkit;

import java.util.Objects;
import java.util.Vector;

public class MailObj {

    /**
     * Subject of the mail.
     * The subject is filled with the keyword "#_PaintMail_#".
     */
    public String subject;


    /**
     * Sender's address.
     */
    public String from;


    /**
     * Message body of the mail.
     * The commands how to repaint the canvas are included.
     */
    public String message;


    /**
     * Shared information about the attached file.
     */
    public Vector<AttachedFile> attachedFiles;


    /**
     * The whole header of the mail.
     */
    public String header;




    //############################## Constructor ##############################

    public MailObj()
    {
        this(null, null, null, null);
    }


    public MailObj(String subject, String message, Vector<AttachedFile> attachedFiles, String header)
    {
        this.subject = subject;
        this.message = message;
        this.attachedFiles = attachedFiles;
        this.header = header;
    }




    //############################## Methods ##############################

    public void addAttachedFile(String srcName, String content)
    {
        // The list is created lazily, so an object made with the no-argument constructor can take
        // attachments without any setup.
        if(attachedFiles == null) {
            attachedFiles = new Vector<AttachedFile>();
        }

        int fileCnt = attachedFiles.size();
        // The display name is the index the file will get plus whatever ShinToolkit.getFileExt
        // returns for srcName. With two files already in the list, a new one is named "2" followed
        // by that extension, so names are unique within one mail.
        String name = Integer.toString(fileCnt) + ShinToolkit.getFileExt(srcName, true);

        attachedFiles.addElement(new AttachedFile(srcName, name, content));
    }


    public static void divideMultiParts(MailObj mailObj, String mailContent, String boundary)
    {
        // Both fields are reset first, so any earlier body or attachments are discarded even when
        // no part is found.
        mailObj.message = "";
        mailObj.attachedFiles = new Vector<AttachedFile>();

        int pos = 0;
        for(int i=0; true; i++) {
            String srcKey = "--" + boundary;
            // Each pass looks for the next section bounded by the boundary marker, starting where
            // the previous section ended, so parts are read in order until no further pair of
            // markers is found.
            Range boundRng = ShinToolkit.getSubstring(mailContent, srcKey, srcKey, pos);
            if(boundRng == null) {
                if(i == 0) {
                    PaintMail.addStatus("[ERROR] Poping E-mail: No part found.");
                }
                break;
            }
            pos = boundRng.end;

            // Range.end is used as an inclusive index, hence the +1.
            String section = mailContent.substring(boundRng.start, boundRng.end + 1);

            // The first part is taken as the message body: everything after its first blank line,
            // which ends the part headers. If that part has no blank line, the message stays
            // empty.
            if(i == 0) {
                String separator = "\r\n\r\n";
                int pos1 = section.indexOf(separator);
                if(0 <= pos1) {
                    mailObj.message = section.substring(pos1 + separator.length());
                }
            }
            else {
                String fileName = "";
                String content = "";

                String key = "name=\"";
                // The file name comes from the first name="..." in the part, matched without
                // regard to case. Without it, the name stays empty.
                Range range = ShinToolkit.getSubstringIgnoreCase(section, key, "\"", 0);
                if(range != null) {
                    fileName = section.substring(range.start, range.end + 1);
                }

                String separator = "\r\n\r\n";
                int pos2 = section.indexOf(separator);
                if(0 <= pos2) {
                    content = section.substring(pos2 + separator.length());
                    // Trimming drops the leading and trailing line breaks around the part, so they
                    // do not end up in the file data.
                    content = content.trim();
                }

                PaintMail.addStatus("  Attached file :" + fileName + "(" + Integer.toString(content.length()) + "bytes)");

                // srcName is left empty because the received part supplies only the receiver-side
                // name.
                mailObj.attachedFiles.addElement(new AttachedFile("", fileName, content));
            }
        }
    }




    //############################## Override methods ##########################

    /* (non Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof MailObj)) {
            return false;
        }

        MailObj another = (MailObj)obj;

        // Objects.equals treats two nulls as equal, so fields that are still unset do not make two
        // objects unequal.
        if(!Objects.equals(attachedFiles, another.attachedFiles)) {
            return false;
        }

        if(!Objects.equals(subject, another.subject)) {
            return false;
        }

        if(!Objects.equals(from, another.from)) {
            return false;
        }

        if(!Objects.equals(header, another.header)) {
            return false;
        }

        if(!Objects.equals(message, another.message)) {
            return false;
        }

        return true;
    }


    /* (non Javadoc)
     * @see java.lang.Object#clone()
     */
    protected Object clone()
    {
        MailObj ret = new MailObj();

        // Only the reference is copied, so adding or removing attachments through the clone
        // changes the source's list too.
        ret.attachedFiles = this.attachedFiles;
        ret.header = this.header;
        ret.subject = this.subject;
        ret.from = this.from;
        ret.message = this.message;

        return ret;
    }


    /* (non Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return "Subject: " + subject + " / Message:" + message;
    }

}
