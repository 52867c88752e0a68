/*
 * Holds a solid rectangle that is either given directly or parsed from a text expression with a
 * Color(r,g,b) and a Rect(x,y,width,height) section, and paints it. All parsing happens in the
 * string constructor, which either sets both public fields or throws ShapeException; draw then
 * only reads them. The Color and Rectangle objects are shared rather than copied, by clone and by
 * the value draw returns.
 */
package com.lorrivel.paintmail.shapes;

import com.lorrivel.paintmail.util.Range;
import com.lorrivel.paintmail.util.ShinToolkit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

public class FillRect implements IShape {

    /**
     * Each marker is looked up with an opening parenthesis appended, so the text must contain
     * Color( and Rect( literally, with matching case.
     */
    protected static final String SEC_COLOR = "Color";
    protected static final String SEC_RECT = "Rect";

    // Publics
    public Color color;
    public Rectangle rct;

    /**
     * Constructor for creating the instance.
     */
    public FillRect(Color colr, Rectangle rct) {

        this.color = colr;
        this.rct = rct;
    }

    /**
     * Constructor for creating the instance from a Meta-expression.
     */
    public FillRect(String meta) throws ShapeException {

        // Get Color
        Range r = ShinToolkit.getSubstring(meta, SEC_COLOR + "(", ")", 0);
        if (r != null) {
            // The Range end is used as inclusive, hence end+1; a body such as 0,128,255 is then
            // split on commas.
            String colorMeta = meta.substring(r.start, r.end+1);

            // Get R,G,B
            StringTokenizer token_sep = new StringTokenizer(colorMeta, ",");
            // StringTokenizer skips empty pieces, so 1,,2 counts as two tokens and is refused,
            // while 1,2,3, with a trailing comma still passes as three.
            int tokenLen = token_sep.countTokens();
            if (tokenLen != 3) {
                throw new ShapeException("[ERROR] Creating FillRect: Invalid Meta-expression. "
                        + SEC_COLOR + "(" + colorMeta + ")" + meta);
            }
            int red = 0, green = 0, blue = 0;
            for (int i = 0; i < tokenLen; i++) {
                String eachToken = token_sep.nextToken();
                // A part that does not parse turns into 0 rather than an error. Values outside
                // 0..255 are refused below.
                int colorValue = ShinToolkit.getInt(eachToken, 0);
                switch (i) {
                    case 0:
                        red = colorValue;
                        break;
                    case 1:
                        green = colorValue;
                        break;
                    case 2:
                        blue = colorValue;
                        break;
                }
            } // for
            // A channel such as 256 or -1 makes Color throw IllegalArgumentException, which is
            // rethrown as ShapeException quoting the body.
            try {
                this.color = new Color(red, green, blue);
            }
            catch (IllegalArgumentException e) {
                throw new ShapeException("[ERROR] Creating FillRect: Invalid Meta-expression. "
                        + SEC_COLOR + "(" + colorMeta + ")" + meta);
            }

            // Get Rect
            int rctSecIdx = meta.indexOf(SEC_RECT + "(");
            if (rctSecIdx < 0) {
                throw new ShapeException("[ERROR] Creating FillRect: Invalid Meta-expression. "
                        + SEC_RECT + "() not found. " + meta);
            }
            // Rect( is searched from the start of the whole text, so Rect may come before or after
            // Color; the body is the first parenthesised group from that position, which is Rect's
            // own.
            r = ShinToolkit.getSubstring(meta, "(", ")", rctSecIdx);
            if (r == null) {
                throw new ShapeException("[ERROR] Creating FillRect: Invalid Meta-expression. "
                        + "() not found. " + meta);
            }
            String rectMeta = meta.substring(r.start, r.end+1);

            // Get x,y,width,height
            token_sep = new StringTokenizer(rectMeta, ",");
            tokenLen = token_sep.countTokens();
            // Exactly four numbers are required; width and height get no range check, so zero or
            // negative sizes are kept as given.
            if (tokenLen != 4) {
                throw new ShapeException("[ERROR] Creating FillRect: Invalid Meta-expression. "
                        + SEC_RECT + "(" + rectMeta + ")" + meta);
            }
            int x = 0, y = 0, width = 0, height = 0;
            for (int i = 0; i < tokenLen; i++) {
                String eachToken = token_sep.nextToken();
                int intValue = ShinToolkit.getInt(eachToken, 0);
                switch (i) {
                    case 0: x = intValue; break;
                    case 1: y = intValue; break;
                    case 2: width = intValue; break;
                    case 3: height = intValue; break;
                }
            } // for
            // Example: a body of 10,20,30,40 gives a rectangle at (10,20) sized 30 by 40.
            this.rct = new Rectangle(x, y, width, height);
        }
        else {
            throw new ShapeException("[ERROR] Creating FillRect: Invalid Meta-expression. "
                    + SEC_COLOR + "() not found. " + meta);
        }
    }

    /**
     * draws a filled rectangle.
     */
    public Rectangle draw(Graphics g) throws ShapeException {

        // Any failure while painting, a null field included, is printed and rethrown as
        // ShapeException, so callers handle one exception type.
        try {
            // Setup
            g.setColor(this.color);
            g.fillRect(this.rct.x, this.rct.y, this.rct.width, this.rct.height);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new ShapeException("[ERROR] Drawing FillRect: An exception occured. " + e.toString());
        }

        // Returns the shape's own Rectangle as the painted area, so a caller that changes it moves
        // the shape.
        return this.rct;
    }

    /**
     * comparison operator
     */
    public boolean equals(Object object) {

        if (!(object instanceof FillRect)) {
            return false;
        }
        FillRect obj = (FillRect)object;
        // Equal when colour and rectangle are both equal by value.
        if (this.color.equals(obj.color) && this.rct.equals(obj.rct)) {
            return true;
        }
        return false;
    }

    /**
     * clones itself logically.
     */
    protected Object clone() {
        // The copy shares the same Color and Rectangle objects, so changing rct through one
        // changes the other.
        FillRect tmp = new FillRect(this.color, this.rct);
        tmp.color = this.color;
        tmp.rct = this.rct;
        return tmp;
    }

    /**
     * returns a string representation of the instance.
     */
    public String toString() {
        // Gives the rectangle text, a slash and the colour text, which is not the expression
        // format the string constructor reads.
        return this.rct.toString() +
               "/" +
               this.color.toString()
               ;
    }

}
