package com.lorrivel.paintmail.net.mail;

/**
 * Plain holder for one attachment. The constructor sets all three public fields as given, with no
 * null checks.
 */
public class AttachedFile {

    /**
     * Name of the file sent.
     */
    public String srcName;


    /**
     * Name of the file to be displayed on the receiver side.
     */
    public String name;


    /**
     * Content of the file.
     */
    public String content;




    //############################## Constructor ##############################

    public AttachedFile(String srcName, String name, String content) {
        this.srcName = srcName;
        this.name = name;
        this.content = content;
    }

}
