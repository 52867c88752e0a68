/*
 * Checked exception for shape parsing and drawing; toString gives only the message.
 */
package com.lorrivel.paintmail.shapes;

public class ShapeException extends Exception {

    String  message;

    public ShapeException(String msg) {
        super(msg);
        message = msg;
    }

    public String toString() {
        return message;
    }

}
