/*
 * A drawing canvas that keeps an off-screen BufferedImage for freehand strokes, lines, rectangles,
 * placed image files and custom shapes. It records most drawing actions as CRLF-terminated text
 * lines (`$LinePath`, `$FillRect`, `$Picture`) in a meta-data buffer, and keeps the placed image
 * files in a list. The inner mouse adapters read the tool selected in the CanvasFrame and turn
 * press, drag and release events into those drawing calls. paint copies the buffer to the screen
 * and overlays gray rubber-band previews and target-size guide lines. sendMeta mails the recorded
 * lines and pictures through a new SmtpThread, while sendWhole first saves the buffer as a PNG in
 * the configuration directory and mails it as a single `$Picture` command. The buffer is created
 * lazily by InitImgBuf from the size last stored in _dimBufImage.
 */
package com.lorrivel.paintmail.main;

import com.keypoint.PngEncoder;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.frames.CanvasFrame;
import com.lorrivel.paintmail.net.mail.AttachedFile;
import com.lorrivel.paintmail.net.mail.smtp.SmtpThread;
import com.lorrivel.paintmail.shapes.IShape;
import com.lorrivel.paintmail.shapes.ShapeException;
import com.lorrivel.paintmail.tabs.OptExePanel;
import com.lorrivel.paintmail.tabs.OptSettingsSmtpPanel;
import com.lorrivel.paintmail.util.MsgDialog;
import com.lorrivel.paintmail.util.Range;
import com.lorrivel.paintmail.util.ShinToolkit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/*********************************************/
/*
/*     Canvas for drawing images
/*
/*********************************************/
public class ImgCanvas extends Canvas
implements ActionListener {
  //----------------------------
  // Data members
  //----------------------------
  protected CanvasFrame _canvasFrame = null;
  /**
   * Email address given to the constructor; it becomes the mail recipient inside angle brackets,
   * the base name of the PNG saved by sendWhole, and the key passed to
   * CanvasFrame.activateImgCanvas.
   */
  public String  name = null;
  /**
   * Off-screen image that every drawing method paints into and paint copies to the screen; it
   * stays null until InitImgBuf succeeds.
   */
  protected BufferedImage _bufImage = null;
  /**
   * Starts at 0 by 0, and the no-argument InitImgBuf reuses whatever size was stored last;
   * sendMeta and sendWhole treat a non-positive width or height as having no size.
   */
  protected Dimension _dimBufImage = new Dimension(0, 0);
  /**
   * Last point of the line path being recorded; null between paths, which makes appendPoint start
   * a fresh `$LinePath` header.
   */
  protected Point        _curPnt        = null;
  /**
   * Image files recorded by loadImage and sendWhole; the list size at insertion time becomes the
   * attachment name.
   */
  protected Vector<AttachedFile> _attachedPictures = null;
  /**
   * Used by loadImage to block until an image file is fully decoded before its size is read.
   */
  public  MediaTracker tracker = null;
  /**
   * Start corner of a rubber-band line or rectangle; paint draws a preview only while both this
   * and _pntMouseDragged are non-null.
   */
  protected Point        _pntMousePressed  = null;
  protected Point        _pntMouseDragged  = null;

  //------------------------------------------
  // Meta data
  //------------------------------------------
  protected StringBuffer _stbMeta = null;
  /**
   * Line path under construction; it is moved into _stbMeta when the path ends or when it grows
   * past the length limit.
   */
  protected StringBuffer _stbLinePathBuf = null;
  /**
   * appendPoint flushes the path buffer once its length exceeds 190 (this limit minus 10), checked
   * before each new segment is added. The lines after a flush start with `-(x,y)` segments and
   * have no `$LinePath` header.
   */
  protected static final int META_LINE_MAX_LEN = 200;
  /**
   * Terminates every line appended by appendMetaLine and the `$Canvas` header built by the send
   * methods.
   */
  public static final String META_LINE_SEPARATOR = "\r\n";
  //
  public static final String META_PREFIX = "$";
  /**
   * Only the `$Canvas` header is built from these constants; the other commands are written as
   * literal strings where they are emitted.
   */
  public static final String META_CMD_CANVAS = "Canvas";
  public static final String META_CMD_LINEPATH = "LinePath";
  public static final String META_CMD_PICTURE = "Picture";
  public static final String META_CMD_FILLRECT = "FillRect";
  //
  protected Dimension _dimTargetSize = null;
  //
  public boolean bModified = false;

  //----------------------------------------------------
  // Static member (ID for the media tracker)
  //----------------------------------------------------
  protected static int _loadImgID = 0;

  // Constants
  protected static final int DDA_SCALE = (1<<13);

  //----------------------------
  // Constructor
  //----------------------------
  public ImgCanvas(CanvasFrame canvasFrame, String email) {
    // The frame is kept so the mouse handlers and paint can ask it for the selected tool.
    _canvasFrame = canvasFrame;
    name = email;
    setBackground(Color.white);

    // Presses and releases go to ImgCanvasMouseAdapter, and drags to ImgCanvasMouseMotionAdapter.
    addMouseListener(new ImgCanvasMouseAdapter());
    addMouseMotionListener(new ImgCanvasMouseMotionAdapter());

    // Meta data buffer
    _stbMeta = new StringBuffer();
    // Both buffers are created here, so appendMetaLine's null check only matters if a subclass
    // resets them.
    _stbLinePathBuf = new StringBuffer();

    // Media tracker and attached pictures
    tracker = new MediaTracker(this);
    // Starts empty, so getAttachedPictures returns null until a picture is placed.
    _attachedPictures = new Vector<AttachedFile>();
  }


  //----------------------------------------------------
  // Function name : InitImgBuf() - Initialize Image buffer
  // Return value  : (boolean) : True=Success, False=Failed
  //----------------------------------------------------
  public boolean InitImgBuf() {
    // Reuses the size stored by the last sized call, or 0 by 0 if no size was ever given.
    return InitImgBuf(_dimBufImage);
  }



  //----------------------------------------------------
  // Function name : InitImgBuf() - Initialize Image buffer
  // Return value  : (boolean) : True=Success, False=Failed
  //----------------------------------------------------
  public boolean InitImgBuf(Dimension dimImgBuf) {
    // The size is stored before creation is attempted, so it is kept even when creation fails.
    _dimBufImage = dimImgBuf;
    try {
      // Create the buffered image
      System.gc();
      // Component.createImage returns null when the component is not displayable; that case falls
      // to the dialog and returns false.
      _bufImage = (BufferedImage)createImage(dimImgBuf.width, dimImgBuf.height);
      if (_bufImage != null) {
        return true;
      }
      else {
        new MsgDialog("Creating the image buffer failed.");
      }
    } catch (Exception e) {
      // Any exception here is treated as fatal, and the whole application shuts down after the
      // message is shown.
      String msgs[] = {"[ERROR] Initializing the image buffer failed.", e.toString() };
      new MsgDialog(msgs, 0);

      OptExePanel.stopExe();

      CanvasFrame.beforeClosing();
      try {
        // Spins, yielding with sleep(0), until SmtpThread reports INIT again, and only then closes
        // the frame and exits.
        while (SmtpThread.getStatus()!=SmtpThread.INIT) {
          Thread.sleep(0);
        }
      }
      catch (Exception ex) { }

      OptExePanel.closeCanvasFrame();
      System.exit(0);
    }
    return false;
  }



  //------------------------------
  // Function name : clearCanvas() - Clear canvas
  // Return value  : (void) : N/A
  //------------------------------
  public void clearCanvas() {
    // Nothing to clear before the buffer exists.
    if (_bufImage==null) return;

    Graphics g = _bufImage.getGraphics();
    Dimension dim = getSize();

    // Clears the area of the component's current size, not the stored buffer size. The meta data
    // is left as it is, so a later sendMeta still carries the erased drawings.
    g.clearRect(0, 0, dim.width, dim.height);
    // Draws at once through the component's own Graphics instead of scheduling a repaint.
    getGraphics().drawImage(_bufImage, 0, 0, null);
    bModified = true;
  }


  //------------------------------------------------------------
  // Function name : actionPerformed() - Action event dispatcher
  // Return value  : (void) : N/A
  //------------------------------------------------------------
  public void actionPerformed(ActionEvent ev) {
  }


  //----------------------------------------------------------
  // Function name : setTargetProperty() - Set target property
  // Return value  : N/A
  //----------------------------------------------------------
  public void setTargetProperty(String metaExpr) {
    // Looks for the text between `Size(` and `)`, for example `640,480` in a
    // `$Canvas:Size(640,480)` expression.
    Range range = ShinToolkit.getSubstring(metaExpr, "Size(", ")", 0);
    if (range!=null) {
      String options = metaExpr.substring(range.start, range.end+1);
      StringTokenizer st = new StringTokenizer(options,",");
      int nOptions = st.countTokens();
      // A wrong token count only shows a warning. With one token the height stays 0, and the
      // switch ignores any token after the second.
      if (nOptions!=2) {
        new MsgDialog("Processing $Canvas: Invalid Meta-expression. Size("+options+")"+metaExpr);
      }

      int nWidth = 0;
      int nHeight = 0;
      for (int ctOpt=0; ctOpt<nOptions; ctOpt++) {
        String stopt = st.nextToken();

        int nOpt = ShinToolkit.getInt(stopt, 0);

        switch (ctOpt) {
        case 0:
          nWidth = nOpt;
          break;
        case 1:
          nHeight = nOpt;
          break;
        default:
          break;
        }
      }

      // The target size is used only by paint to draw guide lines; the buffer size is not changed.
      _dimTargetSize = new Dimension(nWidth, nHeight);
      repaint();
    }
    else {
      new MsgDialog("Processing $Canvas: Invalid Meta-expression. Size() not found. "+metaExpr);
    }
  }


  //--------------------------------------------------------------
  // Function name : loadImage() - Load image in the specified file
  // Return value  : N/A
  //--------------------------------------------------------------
  public void loadImage(String file, Point pntTopLeft, boolean beMeta) {
    // Lazily creates the buffer from the stored size; if that fails, nothing is loaded.
    if ( _bufImage == null) {
      if (!InitImgBuf()) return;
    }
    try {
      // createImage reads the file each time; getImage would keep its first content.
      Image img = Toolkit.getDefaultToolkit().createImage(file);
      // Each load uses a new tracker ID, so waitForID waits only for this image.
      tracker.addImage(img,_loadImgID);
      tracker.waitForID(_loadImgID);
      // A missing or undecodable file has no size: nothing is drawn or recorded.
      if (tracker.isErrorID(_loadImgID)) {
        // The ID is advanced on the error path too, so the next load never reuses it.
        tracker.removeImage(img,_loadImgID++);
        new MsgDialog("Loading the image failed. "+file);
        return;
      }
      Graphics g = _bufImage.getGraphics();

      // Get image size
      int nWidth  = img.getWidth(null);
      int nHeight = img.getHeight(null);

      // Drawn rectangle
      Rectangle rect = new Rectangle(pntTopLeft.x, pntTopLeft.y, nWidth, nHeight);

      // Actual rectangle intersecting with the Canvas.
      Dimension dimCanvas = getSize();
      Rectangle rtCvs = new Rectangle(0, 0, dimCanvas.width, dimCanvas.height);
      rect = rect.intersection(rtCvs);

      // Only the part of the image that overlaps the canvas is drawn, from the same part of the
      // image, so nothing is drawn outside the buffer.
      g.drawImage(img, rect.x, rect.y, (rect.x+rect.width), (rect.y+rect.height), (rect.x-pntTopLeft.x), (rect.y-pntTopLeft.y), (rect.x-pntTopLeft.x+rect.width), (rect.y-pntTopLeft.y+rect.height), null);

      // beMeta is true when the call replays existing meta data, so the picture is neither
      // recorded again nor attached again.
      if (!beMeta) {
        // Draw the image file path in Meta-data form
        int n = _attachedPictures.size();
        // The name is the current list index followed by the extension returned by
        // ShinToolkit.getFileExt. The recorded Rect uses the requested top-left and the full image
        // size, not the clipped area.
        String picname = Integer.toString(n) + ShinToolkit.getFileExt(file, true);
        appendMetaLine("$Picture:Name(" + picname + "):Rect(" + pntTopLeft.x + "," + pntTopLeft.y + "," + nWidth +"," + nHeight + ")");
        _attachedPictures.addElement(new AttachedFile(file, picname, null));

        // Enable "Send" button
        CanvasFrame.bpVert.enableButton(PaintMail.t("btn_send"), true);
      }

      // Notify the canvas of repaint()
      repaint(pntTopLeft.x, pntTopLeft.y, nWidth, nHeight);

      // Unregister the image
      tracker.removeImage(img,_loadImgID++);
    }
    catch (InterruptedException inte) {
      // An interrupted wait leaves the image registered and the ID unchanged.
      new MsgDialog("Loading the image is interrupted. "+inte.toString());
    }
    catch (Exception e) {
      new MsgDialog("Loading the image failed. "+e.toString());
    }
  }



  //----------------------------------------------------
  // Function name : savePNG() - Save the canvas in PNG format
  // Return value  : N/A
  //----------------------------------------------------
  public void savePNG(String filepath) {
    try {
      // Compressed: an uncompressed whole canvas outgrows the receiver's mail size limit
      // (PopReader.MAIL_SIZE_MAX) on today's screens.
      PngEncoder encoder = new PngEncoder(_bufImage, false, PngEncoder.FILTER_NONE, 9);
      // The try-with-resources closes the stream even when encoding or writing throws.
      try (FileOutputStream fout = new FileOutputStream(filepath)) {
        byte pngbytes[] = encoder.pngEncode();
        // The file has already been created by the FileOutputStream at this point, so a null
        // encoding leaves an empty file.
        if (pngbytes==null) {
          System.out.println("Null image");
        }
        else{
          fout.write(pngbytes);
        }
        fout.flush();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      String msgs[] = {"[ERROR] Saving the image failed.", filepath, e.toString() };
      new MsgDialog(msgs, 0);
    }
  }



  //------------------------------------------------------
  // Function name : appendPoint() - Append point to a path
  // Return value  : (Point) : Previous point, or null at the start of a path
  //------------------------------------------------------
  public Point appendPoint(int x, int y) {
    // Returns the point before this one, so the caller can draw one segment per call.
    Point pntPrev = null;

    // Path start, e.g. red, width 3, at (10,20) gives
    // `$LinePath:Color(255,0,0):Width(3):Path(10,20)`; color and width are fixed at this moment
    // for the whole path.
    if (_curPnt==null) {
      _stbLinePathBuf.append("$LinePath:Color(" + CanvasFrame.selColor.getRed() + "," + CanvasFrame.selColor.getGreen() + "," + CanvasFrame.selColor.getBlue() + "):Width(" + CanvasFrame.lineWidth + "):Path(" + x + "," + y + ")");

      // Enable "Send" button
      CanvasFrame.bpVert.enableButton(PaintMail.t("btn_send"), true);
    }
    else {
      // The flush happens before the new segment is added, so no segment is ever split across
      // lines.
      if ( _stbLinePathBuf.length()>META_LINE_MAX_LEN-10 ) {
        appendMetaLine(_stbLinePathBuf.toString());

        _stbLinePathBuf = new StringBuffer();
      }
      _stbLinePathBuf.append("-(" + x + "," + y + ")");
    }
    // The previous point is read before _curPnt moves to the new point.
    pntPrev = _curPnt;
    _curPnt = new Point(x,y);

    return pntPrev;
  }


  //--------------------------------------------------------------------------------
  // Function name : drawLinePath() - Draw line path between specified points
  // Return value  : (void) : N/A
  //--------------------------------------------------------------------------------
  public void drawLinePath(Point point, boolean bEnd) {
    // The first point of a path returns null from appendPoint: it is only recorded, and nothing is
    // drawn.
    Point pntPrev = appendPoint(point.x, point.y);
    if (pntPrev!=null) {
      if (_bufImage==null) {
        if (!InitImgBuf()) return;
      }
      try {
        Graphics g = _bufImage.getGraphics();

        g.setColor(CanvasFrame.selColor);
        // Each call draws one segment, from the previous point to the point just appended.
        drawThickLine(g, pntPrev.x, pntPrev.y, _curPnt.x, _curPnt.y, CanvasFrame.lineWidth);
      }
      catch(Exception e){
        new MsgDialog("Drawing the line path failed. "+e.toString());
        e.printStackTrace();
      }

      // The dirty area is padded by half the line width. Example: width 5 from (10,10) to (30,20)
      // gives rc (10,10,20,10) and repaint(7,7,26,16).
      Rectangle rc = new Rectangle(_curPnt);
      rc.add(pntPrev);
      repaint(rc.x-(CanvasFrame.lineWidth+1)/2, rc.y-(CanvasFrame.lineWidth+1)/2, rc.width+(CanvasFrame.lineWidth+1), rc.height+(CanvasFrame.lineWidth+1));
    }


    // Ending the path writes it as a meta line and clears _curPnt, so the next point opens a new
    // `$LinePath`.
    if (bEnd) {
      // Add "<cr><lf>" to mark the end of the line
      appendMetaLine(_stbLinePathBuf.toString());

      _stbLinePathBuf = new StringBuffer();
      _curPnt = null;
    }
  }


  //--------------------------------------------------------------------------------
  // Function name : drawThickLine() - Draw line with the specified thickness
  // Return value  : (void) : N/A
  //--------------------------------------------------------------------------------
  public static void drawThickLine(Graphics g, int x0, int y0, int x1, int y1, int thickness) {
    // Only the starting dot is filled; the oval stamps along the path are outlines.
    g.fillOval(x0-thickness/2, y0-thickness/2, thickness, thickness);

    // A zero-length segment draws just the dot.
    if (x0==x1 && y0==y1) return;

    int ctx=0, cty=0;
    int lxs=0, lys=0, tx=0, ty=0;
    // Steps one pixel at a time along the longer axis and tracks the other axis in fixed point.
    if (Math.abs(x1-x0)>Math.abs(y1-y0)) {
      int dx=0, dxyc=0;

      if (x1>x0) {
        dx =  1;
      }
      else {
        dx = -1;
      }

      // DDA algorithm
      dxyc = DDA_SCALE * (y1-y0)/Math.abs(x1-x0);
      // The minor coordinate is scaled by DDA_SCALE and offset by half a unit, so integer division
      // rounds it to the nearest pixel. Example (0,0)->(4,1): the step is 2048, ty goes 4096,
      // 6144, 8192, so y switches to 1 at x=2.
      cty = y0;
      lys = y0;
      ty = cty*DDA_SCALE + DDA_SCALE/2;
      for (tx=x0; ; tx+=dx) {
        // When y has just changed, an extra oval at the old y fills the diagonal gap between the
        // two rows.
        if (cty!=lys) {
          // Fill the step where y changes
          g.drawOval(tx-thickness/2, lys-thickness/2, thickness, thickness);

          lys = cty;
        }
        g.drawOval(tx-thickness/2, cty-thickness/2, thickness, thickness);
        // The loop includes the end point and stops exactly there, because tx moves by exactly one
        // each step.
        if (tx==x1) break;
        ty+=dxyc;
        cty = ty/DDA_SCALE;
      }
    }
    else {
      int dy=0, dyxc=0;

      if (y1>y0) {
        dy =  1;
      }
      else {
        dy = -1;
      }

      // DDA algorithm
      dyxc = DDA_SCALE * (x1-x0)/Math.abs(y1-y0);
      // Mirror of the branch above, with x tracked in fixed point while y steps by one.
      ctx = x0;
      lxs = x0;
      tx = ctx*DDA_SCALE + DDA_SCALE/2;
      for (ty=y0; ; ty+=dy) {
        if (ctx!=lxs) {
          // Fill the step where x changes
          g.drawOval(lxs-thickness/2, ty-thickness/2, thickness, thickness);

          lxs = ctx;
        }
        g.drawOval(ctx-thickness/2, ty-thickness/2, thickness, thickness);
        if (ty==y1) break;
        tx+=dyxc;
        ctx = tx/DDA_SCALE;
      }
    }
  }


  //--------------------------------------------------------------------------------
  // Function name : drawRect() - Draw rectangle with the selected color
  // Return value  : (void) : N/A
  //--------------------------------------------------------------------------------
  public void drawRect(Rectangle rect, boolean filled) {
    // The outline is recorded as a closed five-point `$LinePath` (top-left, bottom-left,
    // bottom-right, top-right, top-left), drawn with the current line width.
    if (!filled) {
      drawLinePath(new Point(rect.x, rect.y), false);
      drawLinePath(new Point(rect.x, rect.y+rect.height), false);
      drawLinePath(new Point(rect.x+rect.width, rect.y+rect.height), false);
      drawLinePath(new Point(rect.x+rect.width, rect.y), false);
      drawLinePath(new Point(rect.x, rect.y), true);
    }
    else {
      // Draw a rectangle filled with the selected color
      Graphics g = _bufImage.getGraphics();
      // Unlike the outline branch, the filled branch uses _bufImage directly, without the lazy
      // InitImgBuf step.
      g.setColor(CanvasFrame.selColor);
      g.fillRect(rect.x, rect.y, rect.width, rect.height);
      // The fill is recorded as one `$FillRect` line holding the color and the rectangle.
      repaint(rect.x, rect.y, rect.width, rect.height);

      // Ship as FillRect command
      appendMetaLine("$FillRect:Color(" + CanvasFrame.selColor.getRed() + "," + CanvasFrame.selColor.getGreen() + "," + CanvasFrame.selColor.getBlue() + "):Rect(" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height + ")");

      // Enable "Send" button
      CanvasFrame.bpVert.enableButton(PaintMail.t("btn_send"), true);
    }
  }

  //--------------------------------------------------------------------------------
  // Function name : drawCustomShape() - Draw the specified custom shape
  // Return value  : (void) : N/A
  //--------------------------------------------------------------------------------
  public void drawCustomShape(IShape shape)
  throws ShapeException {
    // Initially create the image buffer
    if (_bufImage == null) {
      // Lazily creates the buffer; if that fails, the shape is silently skipped.
      if (!InitImgBuf()) return;
    }
    try {
      // Draw a shape
      Rectangle rect = shape.draw( _bufImage.getGraphics() );
      // The shape returns the area it changed, or null. Nothing is written to the meta data; only
      // bModified is set.
      if (rect!=null) {
        repaint(rect.x, rect.y, rect.width, rect.height);
        bModified = true;
      }
    }
    catch (ShapeException e) {
      // ShapeException is passed on to the caller, while other exceptions are reported in a dialog
      // here.
      throw e;
    }
    catch (Exception e) {
      new MsgDialog("Drawing the custom shape failed. "+e.toString());
      e.printStackTrace();
    }
  }


  //--------------------------------------------------------------------
  // Function name : paint() - Overrides paint()
  // Return value  : N/A
  //--------------------------------------------------------------------
  public void paint(Graphics g) {
    // Lets Canvas clear the area to the background before the buffer is copied over it.
    super.paint(g);

    if (_bufImage == null) {
      // paint also creates the buffer lazily, so the first repaint can be where it is created.
      if (!InitImgBuf()) return;
    }

    try {
      g.drawImage( _bufImage, 0, 0, null );
    }
    catch (Exception e) {
      new MsgDialog("Drawing the data of the image buffer failed. "+e.toString());
    }

    // The preview is drawn on the screen only and never into the buffer, so the next repaint
    // removes it.
    if (_pntMousePressed!=null && _pntMouseDragged!=null) {
      String selTool = _canvasFrame.getSelTool();
      if (selTool.equals(PaintMail.t("tool_line"))) {
        g.setColor(Color.GRAY);
        g.drawLine(_pntMousePressed.x, _pntMousePressed.y
                  ,_pntMouseDragged.x, _pntMouseDragged.y);
      }
      else
      if (selTool.equals(PaintMail.t("tool_rectangle"))  ||
          selTool.equals(PaintMail.t("tool_fillrect"))) {
        // Draw rectangle
        g.setColor(Color.GRAY);
        // The four edges are drawn from the two corners, so the preview is correct whichever way
        // the mouse was dragged.
        g.drawLine(_pntMousePressed.x, _pntMousePressed.y
                  ,_pntMousePressed.x, _pntMouseDragged.y);
        g.drawLine(_pntMousePressed.x, _pntMouseDragged.y
                  ,_pntMouseDragged.x, _pntMouseDragged.y);
        g.drawLine(_pntMouseDragged.x, _pntMouseDragged.y
                  ,_pntMouseDragged.x, _pntMousePressed.y);
        g.drawLine(_pntMouseDragged.x, _pntMousePressed.y
                  ,_pntMousePressed.x, _pntMousePressed.y);
      }
    }

    // Draw guide line of Image size
    if (_dimTargetSize != null && _dimBufImage != null) {
      // Guide lines mark the target width and height only when they are smaller than the buffer;
      // each line stops at the other target dimension.
      g.setColor(Color.GRAY);
      if (_dimTargetSize.width < _dimBufImage.width) {
        g.drawLine(_dimTargetSize.width, 0, _dimTargetSize.width, _dimTargetSize.height);
      }
      if (_dimTargetSize.height < _dimBufImage.height) {
        g.drawLine(0, _dimTargetSize.height, _dimTargetSize.width, _dimTargetSize.height);
      }
    }
  }



  //--------------------------------------------------------------------
  // Function name : getAttachedPictures() - Returns the attached pictures
  // Return value  : Vector : Attached pictures, or null if there are none
  //--------------------------------------------------------------------
  public Vector<AttachedFile> getAttachedPictures() {
    // Returns null rather than an empty Vector, so putMail receives null when there are no
    // pictures.
    if (_attachedPictures!=null && _attachedPictures.size()>0) {
      return _attachedPictures;
    }
    return null;
  }


  //----------------------------------------------------
  // Function name : clearAttachedPictures() - Clear the attached files
  // Return value  : N/A
  //----------------------------------------------------
  protected void clearAttachedPictures() {
    // A new Vector replaces the old one instead of emptying it, so a list already handed to
    // SmtpThread.putMail is left untouched.
    _attachedPictures = new Vector<AttachedFile>();
  }



  //----------------------------------------------------
  // Function name : getMeta() - Returns Meta-data
  // Return value  : (String) : Meta-data, or null if empty
  //----------------------------------------------------
  public String getMeta() {
    if (_stbMeta!=null && _stbMeta.length()>0) {
      return _stbMeta.toString();
    }
    return null;
  }


  //----------------------------------------------------
  // Function name : appendMetaLine() - Append a line to Meta data
  // Return value  : N/A
  //----------------------------------------------------
  public void appendMetaLine(String line) {
    // Every appended line also marks the canvas as modified.
    if (_stbMeta!=null) {
      _stbMeta.append(line+META_LINE_SEPARATOR);
      bModified = true;
    }
  }


  //----------------------------------------------------
  // Function name : clearMeta() - Clear Meta data
  // Return value  : N/A
  //----------------------------------------------------
  public void clearMeta() {
    // Discards pending lines and pictures and disables Send. The path buffer and bModified are
    // left as they are.
    _stbMeta = new StringBuffer();
    clearAttachedPictures();

    // Disable "Send" button
    CanvasFrame.bpVert.enableButton(PaintMail.t("btn_send"), false);
  }



  //----------------------------------------------------
  // Function name : confirmMetaDispose() - Confirm disposing Meta data
  // Return value  : N/A
  //----------------------------------------------------
  public void confirmMetaDispose() {
    // The user is asked only when there are unsent meta lines.
    if ( _stbMeta!=null && _stbMeta.length()>0 ) {
      // Select the tab of the canvas before notifying confirmation
      CanvasFrame.activateImgCanvas(name);

      // Confirm saving this frame
      String str[] = {PaintMail.t("save_confirm1")+name, PaintMail.t("save_confirm2")};
      new MsgDialog(str, 1);
      // The pressed button is read from MsgDialog's static field after the dialog returns.
      if ( MsgDialog.selButton.equals(MsgDialog.OK_LABEL) ) {
        // Send as Meta-data
        sendMeta();
      }
    }
  }





  //----------------------------------------------------
  // Function name : sendMeta() - Send the data as Meta data
  // Return value  : N/A
  //----------------------------------------------------
  public void sendMeta() {
    // With nothing recorded, sendMeta does nothing.
    if (_stbMeta!=null && _stbMeta.length()>0) {
      String strSize = "";
      // Prepends the buffer size, e.g. `$Canvas:Size(800,600)` followed by CRLF, when the size is
      // known.
      if (_dimBufImage!=null && _dimBufImage.width>0 && _dimBufImage.height>0) {
        strSize = META_PREFIX+META_CMD_CANVAS+":Size("+_dimBufImage.width+","+_dimBufImage.height+")"+META_LINE_SEPARATOR;
      }

      // Each send uses its own SmtpThread, started and not waited for.
      SmtpThread theThread = new SmtpThread();
      theThread.putMail(PaintMail.MAIL_SUBJECT, strSize+_stbMeta.toString(), getAttachedPictures());

      theThread.setHost(OptSettingsSmtpPanel.getSmtpSrvAdr());
      try{
        // An unparsable port is only logged; the thread keeps whatever port it already had.
        theThread.setPort(Integer.parseInt(OptSettingsSmtpPanel.getSmtpSrvPort()));
      }
      catch (Throwable t) {
        PaintMail.addStatus("[ERROR] Exception: SMTP server port = "+OptSettingsSmtpPanel.getSmtpSrvPort());
      }
      theThread.setTo("<"+name+">");
      theThread.setFrom("<"+OptSettingsSmtpPanel.getSenderAdr()+">");
      theThread.start();

      // The meta data is cleared right after the thread starts, so it is gone even if the mail
      // later fails.
      clearMeta();
    }
  }





  //----------------------------------------------------
  // Function name : sendWhole() - Send the whole data
  // Return value  : N/A
  //----------------------------------------------------
  public void sendWhole() {
    // Needs a known buffer size, both for the PNG and for the `$Canvas` header.
    if (_dimBufImage!=null && _dimBufImage.width>0 && _dimBufImage.height>0) {
      // The image is saved as `<confdir>/<name>.png` before anything is mailed.
      String pathDir = ShinToolkit.setEndWith(ConfManager.getConfDir(), File.separator);
      String filepath = pathDir + name + ".png";
      savePNG(filepath);

      File fileSavedImgBuf = new File(filepath);

      try {
        // Sending stops if the saved file does not exist.
        if (!fileSavedImgBuf.exists()) {
          new MsgDialog("Saving the displayed image failed. "+filepath);
          return;
        }
      }
      catch (SecurityException se) {
        se.printStackTrace();
        return;
      }

      int nWidth  = _dimBufImage.width;
      int nHeight = _dimBufImage.height;

      //----------------------------
      // Create the meta information
      //----------------------------
      String strSize = META_PREFIX+META_CMD_CANVAS+":Size("+nWidth+","+nHeight+")"+META_LINE_SEPARATOR;
      // All pending drawing lines and pictures are discarded and replaced by one `$Picture`
      // covering the whole buffer.
      clearMeta();
      String picname = "paintmail.png";
      appendMetaLine("$Picture:Name(" + picname + "):Rect(0,0," + nWidth +"," + nHeight + ")");
      // The saved file is attached under the fixed name `paintmail.png`, matching the Picture
      // line.
      _attachedPictures.addElement(new AttachedFile(filepath, picname, null));

      // Create a new thread to send mail sequentially
      SmtpThread theThread = new SmtpThread();
      theThread.putMail(PaintMail.MAIL_SUBJECT, strSize+_stbMeta.toString(), getAttachedPictures());

      theThread.setHost(OptSettingsSmtpPanel.getSmtpSrvAdr());
      // Unlike sendMeta, a bad port string falls back to the thread's current port through
      // ShinToolkit.getInt.
      theThread.setPort(ShinToolkit.getInt(OptSettingsSmtpPanel.getSmtpSrvPort(), theThread.getPort()));
      theThread.setTo("<"+name+">");
      theThread.setFrom("<"+OptSettingsSmtpPanel.getSenderAdr()+">");
      theThread.start();

      // Resetting bModified here marks the whole drawing as delivered.
      clearMeta();
      bModified = false;
    }
    else {
      new MsgDialog("An error occured. Image buffer size is invalid.");
    }
  }








  //==================================================================================
  // Inner class :
  //==================================================================================
  class ImgCanvasMouseAdapter extends MouseAdapter {
    public void mousePressed(MouseEvent ev) {
      // Events without a point are ignored.
      if (ev.getPoint()==null) {
        return;
      }
      // While an image file is waiting to be placed, presses are ignored and the release places
      // the image.
      if (CanvasFrame.imgFileName==null) {
        String selTool = _canvasFrame.getSelTool();
        // Line and rectangle tools only remember the start corner; the drag shows a preview and
        // the release draws.
        if (selTool.equals(PaintMail.t("tool_line"))) {
          _pntMousePressed = ev.getPoint();
        }
        else
        if (selTool.equals(PaintMail.t("tool_freehand"))) {
          // Freehand begins a path right away; the first point is recorded but not drawn.
          drawLinePath(ev.getPoint(), false);
        }
        else
        if (selTool.equals(PaintMail.t("tool_rectangle"))  ||
            selTool.equals(PaintMail.t("tool_fillrect"))) {
          _pntMousePressed = ev.getPoint();
        }
      }
    }


    public void mouseReleased(MouseEvent ev) {
      if (CanvasFrame.imgFileName!=null) {
        // The image's top-left goes at the release point, and the placement is recorded as meta
        // data.
        loadImage(CanvasFrame.imgFileName, ev.getPoint(), false);

        // Reset the cursor shape to default
        _canvasFrame.setCursor( Cursor.getDefaultCursor() );

        // Reset the image file path
        CanvasFrame.imgFileName = null;
      }
      else {
        String selTool = _canvasFrame.getSelTool();
        if (selTool.equals(PaintMail.t("tool_line"))) {
          // A release with no recorded press, for example a drag that began with another tool,
          // just resets the preview.
          if (_pntMousePressed==null) {
            _pntMouseDragged = null;
            return;
          }

          if (ev.getPoint()!=null) {
            _pntMouseDragged = ev.getPoint();
          }

          // A straight line is stored as a two-point `$LinePath` that is started and ended at
          // once.
          drawLinePath(_pntMousePressed, false);
          drawLinePath(_pntMouseDragged, true);

          _pntMousePressed = null;
          _pntMouseDragged = null;

          // Full repaint to erase the gray preview.
          repaint();
        }
        else
        if (selTool.equals(PaintMail.t("tool_freehand"))) {
          // The release point is drawn as the last segment and closes the freehand path.
          drawLinePath(ev.getPoint(), true);
        }
        else
        if (selTool.equals(PaintMail.t("tool_rectangle"))  ||
            selTool.equals(PaintMail.t("tool_fillrect"))) {
          if (_pntMousePressed==null) {
            _pntMouseDragged = null;
            return;
          }

          if (ev.getPoint()!=null) {
            _pntMouseDragged = ev.getPoint();
          }
          // Building the Rectangle from both points normalizes it, so any drag direction gives a
          // positive width and height.
          Rectangle rc = new Rectangle(_pntMousePressed);
          rc.add(_pntMouseDragged);

          // The tool decides between a `$FillRect` command and an outline drawn as a line path.
          drawRect(rc, selTool.equals(PaintMail.t("tool_fillrect")));

          _pntMousePressed = null;
          _pntMouseDragged = null;

          repaint();
        }
      }
    }

    public void mouseClicked(MouseEvent ev) {
    }
  }


  //==================================================================================
  // Inner class :
  //==================================================================================
  class ImgCanvasMouseMotionAdapter extends MouseMotionAdapter {
    /**
     * Drags without a point are ignored.
     */
    public void mouseDragged(MouseEvent ev) {
      if (ev.getPoint()==null) {
        return;
      }
      if (CanvasFrame.imgFileName==null) {
        String selTool = _canvasFrame.getSelTool();
        if (selTool.equals(PaintMail.t("tool_line"))) {
          // A drag without a recorded press draws no preview.
          if (_pntMousePressed==null) {
            _pntMouseDragged = null;
            return;
          }
          _pntMouseDragged = ev.getPoint();
          Rectangle rc = new Rectangle(_pntMousePressed);
          rc.add(_pntMouseDragged);

          // Repaints the preview area plus a 10-pixel margin on each side.
          repaint(rc.x-10, rc.y-10, rc.width+20, rc.height+20);
        }
        else
        if (selTool.equals(PaintMail.t("tool_freehand"))) {
          // Set points every line's end
          drawLinePath(ev.getPoint(), false);
        }
        else
        if (selTool.equals(PaintMail.t("tool_rectangle"))  ||
            selTool.equals(PaintMail.t("tool_fillrect"))) {
          // Same handling as the line tool, for the rectangle preview.
          if (_pntMousePressed==null) {
            _pntMouseDragged = null;
            return;
          }
          _pntMouseDragged = ev.getPoint();
          Rectangle rc = new Rectangle(_pntMousePressed);
          rc.add(_pntMouseDragged);

          // The margin around the rectangle preview is the same as for the line preview.
          repaint(rc.x-10, rc.y-10, rc.width+20, rc.height+20);
        }
      }
    }

    /**
     * Plain movement is ignored; only drags draw.
     */
    public void mouseMoved(MouseEvent ev) {
    }
  }
}
