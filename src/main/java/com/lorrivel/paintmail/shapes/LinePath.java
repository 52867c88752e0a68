/*
 * Holds a polyline of thick segments with one colour and pen width, built directly or parsed from
 * a text expression with Color, Width and Path sections. The string constructor fills colour,
 * width and the point list in that order and throws ShapeException at the first missing or
 * malformed section. draw strokes each consecutive pair of points through ImgCanvas.drawThickLine
 * and returns a box around the points, widened for the pen. The point Vector is shared by
 * reference with callers and with clones.
 */
package com.lorrivel.paintmail.shapes;

import com.lorrivel.paintmail.main.ImgCanvas;
import com.lorrivel.paintmail.util.Range;
import com.lorrivel.paintmail.util.ShinToolkit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

public class LinePath implements IShape {

    protected static final String SEC_COLOR = "Color";
    protected static final String SEC_WIDTH = "Width";
    protected static final String SEC_PATH = "Path";

    // Publics
    public Color color = null;
    /**
     * Pen width handed to drawThickLine and also used to pad the bounds returned by draw.
     */
    public int width = 0;
    /**
     * Points in drawing order; n points give n-1 segments.
     */
    public Vector<Point> path = null;

    /**
     * Constructor for creating the instance.
     */
    public LinePath(Color colr, int width, Vector<Point> path) {
        this.color = colr;
        this.width = width;
        this.path = path;
    }

    /**
     * Constructor for creating the instance from a Meta-expression.
     */
    public LinePath(String meta) throws ShapeException {

        // Get Color
        Range r = ShinToolkit.getSubstring(meta, SEC_COLOR + "(", ")", 0);
        if (r != null) {
            String colorMeta = meta.substring(r.start, r.end+1);

            // Get R,G,B
            StringTokenizer token_sep = new StringTokenizer(colorMeta, ",");
            // Exactly three channels are required; empty pieces between commas are skipped by
            // StringTokenizer and so lower the count.
            int tokenLen = token_sep.countTokens();
            if (tokenLen != 3) {
                throw new ShapeException("[ERROR] Creating LinePath: Invalid Mmeta-expression. "
                        + SEC_COLOR + "(" + colorMeta + ")" + meta);
            }
            int red = 0, green = 0, blue = 0;
            for (int i = 0; i < tokenLen; i++) {
                String eachToken = token_sep.nextToken();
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
            // A channel outside 0..255 makes Color throw, which becomes a ShapeException quoting
            // the body.
            try {
                this.color = new Color(red, green, blue);
            }
            catch (IllegalArgumentException e) {
                throw new ShapeException("[ERROR] Creating LinePath: Invalid Meta-expression. "
                        + SEC_COLOR + "(" + colorMeta + ")" + meta);
            }
        }
        else {
            throw new ShapeException("[ERROR] Creating LinePath: Invalid Meta-expression. "
                    + SEC_COLOR + "() not found." + meta);
        }

        // Get Width
        r = ShinToolkit.getSubstring(meta, SEC_WIDTH + "(", ")", 0);
        // Width is searched from the start of the text, so it may sit before or after Color; its
        // body is read as one integer with 0 as the fallback, and no range check follows, so zero
        // or negative widths pass.
        if (r != null) {
            String widthMeta = meta.substring(r.start, r.end+1);
            this.width = ShinToolkit.getInt(widthMeta, 0);
        }
        else {
            throw new ShapeException("[ERROR] Creating LinePath: Invalid Meta-expression. "
                    + SEC_WIDTH + "() not found." + meta);
        }

        // The list is created only after colour and width are read; if a point is malformed later
        // the constructor throws and the partly filled list is dropped.
        this.path = new Vector<Point>();

        // Get Path
        int from = meta.indexOf(SEC_PATH + "(");
        // Path must be the last section: from here on every parenthesised group is taken as a
        // point, so a section written after Path would be read as a point and fail the two-number
        // check.
        if (from < 0) {
            throw new ShapeException("[ERROR] Creating LinePath: Invalid Meta-expression. "
                    + SEC_PATH + "() not found." + meta);
        }
        while (true) {

            // Each pass takes the next group at or after from and then moves from past its closing
            // end, so groups are used left to right without overlap; the loop ends when no group
            // remains.
            r = ShinToolkit.getSubstring(meta, "(", ")", from);
            if (r != null) {
                from = r.end + 1;
                String pathMeta = meta.substring(r.start, r.end+1);

                // Get x,y
                StringTokenizer token_sep = new StringTokenizer(pathMeta, ",");
                int tokenLen = token_sep.countTokens();
                // Each point needs exactly two numbers; a group such as (5) or (1,2,3) aborts the
                // whole parse.
                if (tokenLen != 2) {
                    throw new ShapeException("[ERROR] Creating LinePath: Invalid Meta-expression. "
                            + SEC_PATH + "(" + pathMeta + ")" + meta);
                }
                int x = 0, y = 0;
                for (int i = 0; i < tokenLen; i++) {
                    String eachToken = token_sep.nextToken();
                    int intValue = ShinToolkit.getInt(eachToken, 0);
                    switch (i) {
                        case 0:
                            x = intValue;
                            break;
                        case 1:
                            y = intValue;
                            break;
                    }
                } // for
                // Example: groups 10,10 then 20,15 give the points (10,10) and (20,15), which draw
                // as one segment.
                this.path.addElement(new Point(x, y));
            }
            else {
                break;
            }

        } // while
    }

    /**
     * draws thick lines.
     */
    public Rectangle draw(Graphics g) throws ShapeException {
        // The bounds start with a negative size, which Rectangle.add takes as no rectangle, so the
        // first point added sets them.
        Rectangle rct = new Rectangle(-1, -1);
        try {
            // Setup
            g.setColor(this.color);

            // Draw
            int pathSize = this.path.size();

            // Runs only over pairs (i, i+1), so an empty or single-point path draws nothing and
            // returns the rectangle with its negative size.
            for (int i = 0; i < pathSize - 1; i++) {
                Point fromP = this.path.elementAt(i);
                Point toP = this.path.elementAt(i + 1);

                ImgCanvas.drawThickLine(g, fromP.x, fromP.y, toP.x, toP.y, this.width);

                // Both ends are added for every segment; adding a point that is already inside
                // changes nothing, so inner points being added twice is harmless.
                rct.add(fromP);
                rct.add(toP);
            }
            // Once for the whole path, the box grows by half the width plus one on the top and
            // left, and by the width plus one in size.
            if (pathSize > 1) {
                rct.x -= this.width / 2 + 1;
                rct.y -= this.width / 2 + 1;
                rct.width += this.width + 1;
                rct.height += this.width + 1;
            }
        }
        catch (Exception e) {
            // Any failure, including one inside drawThickLine, is printed and rethrown as
            // ShapeException.
            e.printStackTrace();
            throw new ShapeException("[ERROR] Drawing LinePath: An exception occured. " + e.toString());
        }

        return rct;
    }

    /**
     * comparison operator
     */
    public boolean equals(Object object) {

        if (!(object instanceof LinePath)) {
            return false;
        }
        LinePath obj = (LinePath)object;
        // Vector.equals compares the points pairwise in order, so the same points in reverse order
        // are not equal.
        if (this.color.equals(obj.color) && this.width == obj.width
                && this.path.equals(obj.path)) {
            return true;
        }
        return false;
    }

    /**
     * clones itself logically.
     */
    protected Object clone() {
        // The clone shares the colour and the same point Vector, so adding a point to either path
        // changes both.
        LinePath tmp = new LinePath(this.color, this.width, this.path);
        tmp.color = this.color;
        tmp.width = this.width;
        tmp.path = this.path;
        return tmp;
    }

    /**
     * returns a string representation of the instance.
     */
    public String toString() {
        // Lists the points and colour only; width is left out, so paths that differ only in width
        // print alike.
        return this.path.toString() +
               "/" +
               this.color.toString()
               ;
    }

}
