/*
 * Places an image on the canvas at a rectangle in one of two ways. It can be built by name, in
 * which case draw later loads the name as an image file through the AWT toolkit. It can also be
 * parsed from a text expression whose Name section picks an attached file, whose Base64 content is
 * decoded into the image. draw needs the current canvas from CanvasFrame, waits on its tracker for
 * the image to load, then paints it at natural size, cropped to the rectangle and the canvas. Once
 * loaded, the image stays in the field for later draws and for clones.
 */
package com.lorrivel.paintmail.shapes;

import com.lorrivel.paintmail.frames.CanvasFrame;
import com.lorrivel.paintmail.main.ImgCanvas;
import com.lorrivel.paintmail.net.mail.AttachedFile;
import com.lorrivel.paintmail.util.BASE64Decoder;
import com.lorrivel.paintmail.util.Range;
import com.lorrivel.paintmail.util.ShinToolkit;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class Picture implements IShape {

    protected static final String SEC_NAME = "Name";
    protected static final String SEC_RECT = "Rect";

    // Publics
    public String name;
    public Rectangle rct;
    /**
     * Stays null after the two-argument constructor until the first draw loads it; the parsing
     * constructor sets it or throws.
     */
    public Image image = null;

    /**
     * Constructor for creating the instance.
     */
    public Picture(String name, Rectangle rct) {
        this.name = name;
        this.rct = rct;
    }

    /**
     * Constructor for creating the instance from a Meta-expression and the attached image files.
     */
    public Picture(String meta, Vector<AttachedFile> files) throws ShapeException {

        // A null or empty list fails at once, before the text is looked at.
        if (files == null || files.size() == 0) {
            throw new ShapeException("[ERROR] Creating Image: The vector of image files is empty. " + meta);
        }

        // Get Name
        Range r = ShinToolkit.getSubstring(meta, SEC_NAME + "(", ")", 0);
        if (r != null) {
            // The Name body is kept as given and must equal an attached file's name exactly, case
            // and spaces included.
            this.name = meta.substring(r.start, r.end+1);

            // Loading the image
            int fileCnt = files.size();
            // Only the first file with a matching name is used; the break skips later files with
            // the same name.
            for (int i = 0; i < fileCnt; i++) {
                AttachedFile af = files.elementAt(i);
                if (af.name.equals(this.name)) {
                    BASE64Decoder b64d = new BASE64Decoder();
                    // The file content is Base64 text; getBytes turns it into input bytes, and the
                    // decoded bytes collect in baos.
                    byte[] b64enc = af.content.getBytes();
                    ByteArrayInputStream bais = new ByteArrayInputStream(b64enc);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        b64d.decode(bais, baos);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        throw new ShapeException("[ERROR] Creating Image: An exception occured while decoding. " + e.toString());
                    }
                    // createImage only takes the bytes; the picture format is decoded later by
                    // AWT, which is why draw waits on the tracker.
                    this.image = Toolkit.getDefaultToolkit().createImage(baos.toByteArray());
                    break;
                }
            }
            // No attached file had this name, so there is nothing to show.
            if (this.image == null) {
                throw new ShapeException("[ERROR] Creating Image: The attached image file not found. " + meta);
            }
        }
        else {
            throw new ShapeException("[ERROR] Creating Image: Invalid Meta-expression. "
                    + SEC_NAME + "() not found. " + meta);
        }

        // Get Rect
        r = ShinToolkit.getSubstring(meta, SEC_RECT + "(", ")", 0);
        // Rect is searched from the start of the text, so Name and Rect may come in either order,
        // but a missing Rect is reported only after the image was decoded.
        if (r != null) {
            String rectMeta = meta.substring(r.start, r.end+1);

            // Get x,y,width,height
            StringTokenizer token_sep = new StringTokenizer(rectMeta, ",");
            int tokenLen = token_sep.countTokens();
            // Exactly four numbers, x, y, width and height, are required; the sizes get no range
            // check.
            if (tokenLen != 4) {
                throw new ShapeException("[ERROR] Creating Image: Invalid Meta-expression. "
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
            this.rct = new Rectangle(x, y, width, height);
        }
        else {
            throw new ShapeException("[ERROR] Creating Image: Invalid Meta-expression. "
                    + SEC_RECT + "() not found." + meta);
        }
    }

    /**
     * draws the image
     */
    public Rectangle draw(Graphics g) throws ShapeException {

        try {
            // Only for instances built by name: the name is then used as a file name for
            // Toolkit.getImage.
            if (this.image == null) {

                this.image = Toolkit.getDefaultToolkit().getImage(this.name);
            }

            ImgCanvas imgCanvas = CanvasFrame.getCurrentImgCanvas();
            // The image is registered under id 0 and waitForID(0) waits for it to load before
            // drawImage runs; it is removed afterwards so the next draw registers only its own
            // image.
            imgCanvas.tracker.addImage(this.image, 0);
            imgCanvas.tracker.waitForID(0);

            // The canvas area starts at (0,0) and has the canvas component's size.
            Dimension dim = imgCanvas.getSize();
            Rectangle rctCanvas = new Rectangle(0, 0, dim.width, dim.height);
            // The drawn area is clipped to the canvas, and the source rectangle is the same part
            // of the image, so clipping on the left or top cuts off the image's left or top edge.
            Rectangle rctIntersection = this.rct.intersection(rctCanvas);
            // Destination and source regions have the same size, so the image is drawn unscaled
            // and cropped. Example: rct (-10,5,50,40) on a 100 by 100 canvas gives the
            // intersection (0,5,40,40), so image columns 10 to 50 and rows 0 to 40 are drawn at
            // canvas x 0 to 40, y 5 to 45.
            g.drawImage(this.image,
                    rctIntersection.x, rctIntersection.y,
                    rctIntersection.x + rctIntersection.width,
                    rctIntersection.y + rctIntersection.height,
                    rctIntersection.x - this.rct.x,
                    rctIntersection.y - this.rct.y,
                    rctIntersection.x - this.rct.x + rctIntersection.width,
                    rctIntersection.y - this.rct.y + rctIntersection.height,
                    null
                    );
            imgCanvas.tracker.removeImage(this.image, 0);
        }
        catch (InterruptedException e) {
            // This catch comes before the general one because Java requires the narrower type
            // first; it is reached when the wait for loading is interrupted.
            e.printStackTrace();
            throw new ShapeException("[ERROR] Drawing Image: An exception occured. Loading the image is interrupted. " + e.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new ShapeException("[ERROR] Drawing Image: An exception occured. " + e.toString());
        }

        // Returns the shape's own full rectangle, unclipped, even when only part of it lies on the
        // canvas.
        return this.rct;
    }

    /**
     * comparison operator
     */
    public boolean equals(Object object) {

        if (!(object instanceof Picture)) {
            return false;
        }
        Picture obj = (Picture)object;
        // Pictures compare by name and rectangle only; the loaded image is not compared.
        if (this.name.equals(obj.name) && this.rct.equals(obj.rct)) {
            return true;
        }
        return false;
    }

    /**
     * clones itself logically.
     */
    protected Object clone() {
        // A shallow copy: the clone shares the original's image.
        Picture tmp = new Picture(this.name, this.rct);
        tmp.name = this.name;
        tmp.rct = this.rct;
        tmp.image = this.image;
        return tmp;
    }

    /**
     * returns a string representation of the instance.
     */
    public String toString() {
        // Gives the name, a slash and the rectangle, which is not the expression format the
        // constructor reads.
        return this.name +
               "/" +
               this.rct.toString()
               ;
    }

}
