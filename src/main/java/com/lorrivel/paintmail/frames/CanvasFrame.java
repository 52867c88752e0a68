/*
 * Builds the main drawing window: a top toolbar for colour, line width and drawing tool, a left
 * column of action buttons, and a tab panel holding one ImgCanvas per non-empty recipient address,
 * or a single "Work" tab when there is none. Most state sits in static fields, so other code
 * reaches the canvases through static methods that look them up by name or by the current tab, add
 * new tabs, toggle the send button, and save on close. Those methods use the tab panel that only
 * the constructor creates, so a CanvasFrame must be built before any of them is called. Button
 * clicks are dispatched by comparing the action command with translated labels. On close, modified
 * canvases are written as PNG files in the conf directory, and the constructor reloads those same
 * files at the next start.
 */
package com.lorrivel.paintmail.frames;

import com.lorrivel.paintmail.colorbox.ColorDialog;
import com.lorrivel.paintmail.components.ButtonPanel;
import com.lorrivel.paintmail.components.TabPanel;
import com.lorrivel.paintmail.conf.ConfManager;
import com.lorrivel.paintmail.main.ImgCanvas;
import com.lorrivel.paintmail.main.PaintMail;
import com.lorrivel.paintmail.main.TabImgCanvasActionListener;
import com.lorrivel.paintmail.net.mail.pop.PopThread;
import com.lorrivel.paintmail.tabs.OptExePanel;
import com.lorrivel.paintmail.tabs.OptToAdrPanel;
import com.lorrivel.paintmail.util.DialogOwner;
import com.lorrivel.paintmail.util.MsgDialog;
import com.lorrivel.paintmail.util.ShinToolkit;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

/**
 * The frame for the canvas.
 * 
 */
public class CanvasFrame extends Frame implements ActionListener,TextListener
{
    /**
     * Starting colour; selColor is reset to it only by its initialiser.
     */
    public static final Color SEL_COLOR_DEFAULT        = Color.black;
    /**
     * Current drawing colour, static and so common to every canvas; only the colour dialog branch
     * of actionPerformed replaces it.
     */
    public static Color selColor = SEL_COLOR_DEFAULT;

    /**
     * Used both for the autosave files in the conf directory and as the suffix forced onto names
     * chosen in the Save dialog.
     */
    public static final String IMG_SAVE_EXTENSION = ".png";
    
    public static final int LINE_WIDTH_DEFAULT = 2;
    /**
     * Updated on every text change in the width field by textValueChanged, starting from the same
     * default the field shows.
     */
    public static int lineWidth = LINE_WIDTH_DEFAULT;

    // image file to draw
    public static String imgFileName        = null;

    // buttons
    public static ButtonPanel bpHorz = null;
    /**
     * Holds the send, save, image, clear and whole buttons; the send button is switched on and off
     * by its translated label through enableButton.
     */
    public static ButtonPanel bpVert = null;

    /**
     * Last constructed frame; addImgCanvas is static and needs it as the owner passed to new
     * canvases.
     */
    protected static CanvasFrame _self           = null;
    /**
     * Groups the four tool checkboxes; getSelTool reports the label of whichever one is selected.
     */
    protected        CheckboxGroup _cbgTools     = null;

    /**
     * Label and button both take the selected colour as background, set at construction and again
     * after each colour choice.
     */
    protected static Label _lblColor             = null;
    protected static Button _btnColor            = null;
    /**
     * Source of lineWidth; read on every text change.
     */
    protected static TextField _txfLineWidth     = null;

    /**
     * Index i here matches tab i in _tabImgCanvas because canvases are appended to both together,
     * and getCurrentImgCanvas relies on that match. It is null before construction and again after
     * beforeClosing.
     */
    protected static Vector<ImgCanvas> _vecImgCanvas = null;
    /**
     * Tab titles equal canvas names, so lookups by name in setMarked and activateImgCanvas go
     * through this panel.
     */
    protected static TabPanel _tabImgCanvas          = null;

    /**
     * Size of the first canvas once the frame is visible; every canvas buffer, including ones
     * added later, is sized from it.
     */
    protected static Dimension _dimImgCanvas         = null;


    /**
     * Lays out both button panels, the tab panel and the canvases, shows the frame, then sizes
     * each canvas buffer and reloads any autosaved image.
     */
    public CanvasFrame(String str)
    {
        super(str);

        // Set first so the static helpers have an owner for canvases added after construction.
        _self = this;

        addWindowListener(new CanvasFrameAdapter());
        // This background is also given to the tab strip further down so the tabs blend into the
        // frame.
        setBackground(new Color(0xff, 0xf6, 0xdd));


        /*------------------------------
        | Horizontal Buttons
        ------------------------------*/

        GridBagConstraints gbc_hbtn = new GridBagConstraints();
        GridBagLayout gb_btn        = new GridBagLayout();
        // Incremented per component so each one lands in the next column: colour label 0, colour
        // button 1, width label 2, width field 3, the four tools 4 to 7, spacer 8, console 9.
        int colNo = 0;

        bpHorz = new ButtonPanel(5);
        bpHorz.setLayout(gb_btn);
        bpHorz.setBackground(new Color(0xa3, 0xff, 0xff));


        _lblColor = new Label(PaintMail.t("color"));
        gbc_hbtn.insets = new Insets(1, 10, 1, 0);
        gbc_hbtn.gridx = colNo++;
        gbc_hbtn.gridy = 0;
        gbc_hbtn.gridwidth = 1;
        gbc_hbtn.gridheight = 1;
        gbc_hbtn.weightx = 0.0;
        gbc_hbtn.weighty = 0.0;
        gbc_hbtn.fill = GridBagConstraints.BOTH;
        gbc_hbtn.anchor = GridBagConstraints.EAST;
        gb_btn.setConstraints(_lblColor, gbc_hbtn);
        bpHorz.add(_lblColor);

        _btnColor = new Button(PaintMail.t("btn_color"));
        _btnColor.addActionListener(this);
        gbc_hbtn.insets = new Insets(0, 0, 0, 0);
        gbc_hbtn.gridx = colNo++;
        gbc_hbtn.gridy = 0;
        gbc_hbtn.gridwidth = 1;
        gbc_hbtn.gridheight = 1;
        gbc_hbtn.weightx = 0.0;
        gbc_hbtn.weighty = 0.0;
        gbc_hbtn.fill = GridBagConstraints.VERTICAL;
        gbc_hbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(_btnColor, gbc_hbtn);
        bpHorz.add(_btnColor);

        Label lblLineWidth = new Label(PaintMail.t("line_width"));
        gbc_hbtn.insets = new Insets(0, 10, 0, 0);
        gbc_hbtn.gridx = colNo++;
        gbc_hbtn.gridy = 0;
        gbc_hbtn.gridwidth = 1;
        gbc_hbtn.gridheight = 1;
        gbc_hbtn.weightx = 0.0;
        gbc_hbtn.weighty = 0.0;
        gbc_hbtn.fill = GridBagConstraints.BOTH;
        gbc_hbtn.anchor = GridBagConstraints.EAST;
        gb_btn.setConstraints(lblLineWidth, gbc_hbtn);
        bpHorz.add(lblLineWidth);
        lblLineWidth.setBackground(new Color(0xaf, 0xee, 0xee));

        // Shows the default width "2" in a field two columns wide; it is registered for both
        // action and text events, and only the text events change lineWidth.
        _txfLineWidth = new TextField(Integer.toString(LINE_WIDTH_DEFAULT),2);
        _txfLineWidth.addActionListener(this);
        _txfLineWidth.addTextListener(this);
        gbc_hbtn.insets = new Insets(0, 0, 0, 0);
        gbc_hbtn.gridx = colNo++;
        gbc_hbtn.gridy = 0;
        gbc_hbtn.gridwidth = 1;
        gbc_hbtn.gridheight = 1;
        gbc_hbtn.weightx = 0.0;
        gbc_hbtn.weighty = 0.0;
        gbc_hbtn.fill = GridBagConstraints.BOTH;
        gbc_hbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(_txfLineWidth, gbc_hbtn);
        bpHorz.add(_txfLineWidth);

        // Putting all four checkboxes in one group makes them radio buttons; freehand starts
        // selected.
        _cbgTools = new CheckboxGroup();

        Checkbox chbFreehand
            = new Checkbox(PaintMail.t("tool_freehand"),_cbgTools,true);
        gbc_hbtn.insets = new Insets(0, 15, 0, 0);
        gbc_hbtn.gridx = colNo++;
        gbc_hbtn.gridy = 0;
        gbc_hbtn.gridwidth = 1;
        gbc_hbtn.gridheight = 1;
        gbc_hbtn.weightx = 0.0;
        gbc_hbtn.weighty = 0.0;
        gbc_hbtn.fill = GridBagConstraints.BOTH;
        gbc_hbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(chbFreehand, gbc_hbtn);
        bpHorz.add(chbFreehand);
        chbFreehand.setBackground(new Color(0xaf, 0xee, 0xee));

        Checkbox chbLine
            = new Checkbox(PaintMail.t("tool_line"),_cbgTools,false);
        gbc_hbtn.insets = new Insets(0, 3, 0, 0);
        gbc_hbtn.gridx = colNo++;
        gbc_hbtn.gridy = 0;
        gbc_hbtn.gridwidth = 1;
        gbc_hbtn.gridheight = 1;
        gbc_hbtn.weightx = 0.0;
        gbc_hbtn.weighty = 0.0;
        gbc_hbtn.fill = GridBagConstraints.BOTH;
        gbc_hbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(chbLine, gbc_hbtn);
        bpHorz.add(chbLine);
        chbLine.setBackground(new Color(0xaf, 0xee, 0xee));

        Checkbox chbRectangle
            = new Checkbox(PaintMail.t("tool_rectangle"),_cbgTools,false);
        gbc_hbtn.insets = new Insets(0, 3, 0, 0);
        gbc_hbtn.gridx = colNo++;
        gbc_hbtn.gridy = 0;
        gbc_hbtn.gridwidth = 1;
        gbc_hbtn.gridheight = 1;
        gbc_hbtn.weightx = 0.0;
        gbc_hbtn.weighty = 0.0;
        gbc_hbtn.fill = GridBagConstraints.BOTH;
        gbc_hbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(chbRectangle, gbc_hbtn);
        bpHorz.add(chbRectangle);
        chbRectangle.setBackground(new Color(0xaf, 0xee, 0xee));

        Checkbox chbFillRect
            = new Checkbox(PaintMail.t("tool_fillrect"),_cbgTools,false);
        gbc_hbtn.insets = new Insets(0, 3, 0, 0);
        gbc_hbtn.gridx = colNo++;
        gbc_hbtn.gridy = 0;
        gbc_hbtn.gridwidth = 1;
        gbc_hbtn.gridheight = 1;
        gbc_hbtn.weightx = 0.0;
        gbc_hbtn.weighty = 0.0;
        gbc_hbtn.fill = GridBagConstraints.BOTH;
        gbc_hbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(chbFillRect, gbc_hbtn);
        bpHorz.add(chbFillRect);
        chbFillRect.setBackground(new Color(0xaf, 0xee, 0xee));

        // The only horizontal component with weightx 1.0, so it takes all spare width, keeping the
        // tools at the left and pushing the console button to the right edge.
        Panel pnlHorzSpacer = new Panel();
        gbc_hbtn.insets = new Insets(0, 0, 0, 0);
        gbc_hbtn.gridx = colNo++;
        gbc_hbtn.gridy = 0;
        gbc_hbtn.gridwidth = GridBagConstraints.RELATIVE;
        gbc_hbtn.gridheight = 1;
        gbc_hbtn.weightx = 1.0;
        gbc_hbtn.weighty = 0.0;
        gbc_hbtn.fill = GridBagConstraints.BOTH;
        gbc_hbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(pnlHorzSpacer, gbc_hbtn);
        bpHorz.add(pnlHorzSpacer);
        pnlHorzSpacer.setBackground(bpHorz.getBackground());

        // The console button exists only when not running as an applet, so its branch in
        // actionPerformed is reachable only then.
        if (PaintMail.isApplet() == false) {
            Button btnConsole = new Button(PaintMail.t("btn_console"));
            btnConsole.addActionListener(this);
            gbc_hbtn.insets = new Insets(0, 0, 0, 0);
            gbc_hbtn.gridx = colNo++;
            gbc_hbtn.gridy = 0;
            gbc_hbtn.gridwidth = 1;
            gbc_hbtn.gridheight = 1;
            gbc_hbtn.weightx = 0.0;
            gbc_hbtn.weighty = 0.0;
            gbc_hbtn.fill = GridBagConstraints.VERTICAL;
            gbc_hbtn.anchor = GridBagConstraints.EAST;
            gb_btn.setConstraints(btnConsole, gbc_hbtn);
            bpHorz.add(btnConsole);
            btnConsole.setBackground(new Color(0xee, 0xe8, 0xaa));
        }


        /*------------------------------
        | Vertical Buttons
        ------------------------------*/

        // the vertical panel shares the layout of the horizontal one
        GridBagConstraints gbc_vbtn = new GridBagConstraints();
        // Each vertical button takes the next row in column 0, as colNo does for the top bar.
        int rowNo = 0;

        bpVert = new ButtonPanel(5);
        // Reusing gb_btn means each component's constraints are stored in one layout object
        // shared by both panels; the components are distinct, so the entries do not collide.
        bpVert.setLayout(gb_btn);
        bpVert.setBackground(new Color(0xff, 0xd0, 0xff));

        Button btnSend = new Button(PaintMail.t("btn_send"));
        btnSend.addActionListener(this);
        // Top gaps set the grouping: 10 above send, 5 between save, image and clear, and 15 to set
        // the whole button apart.
        gbc_vbtn.insets = new Insets(10, 0, 0, 0);
        gbc_vbtn.gridx = 0;
        gbc_vbtn.gridy = rowNo++;
        gbc_vbtn.gridwidth = 1;
        gbc_vbtn.gridheight = 1;
        gbc_vbtn.weightx = 0.0;
        gbc_vbtn.weighty = 0.0;
        gbc_vbtn.fill = GridBagConstraints.BOTH;
        gbc_vbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(btnSend, gbc_vbtn);
        bpVert.add(btnSend);
        btnSend.setBackground(new Color(0x00, 0xfa, 0x9a));

        Button btnSave = new Button(PaintMail.t("btn_save"));
        btnSave.addActionListener(this);
        gbc_vbtn.insets = new Insets(5, 0, 0, 0);
        gbc_vbtn.gridx = 0;
        gbc_vbtn.gridy = rowNo++;
        gbc_vbtn.gridwidth = 1;
        gbc_vbtn.gridheight = 1;
        gbc_vbtn.weightx = 0.0;
        gbc_vbtn.weighty = 0.0;
        gbc_vbtn.fill = GridBagConstraints.BOTH;
        gbc_vbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(btnSave, gbc_vbtn);
        bpVert.add(btnSave);
        btnSave.setBackground(new Color(0xff, 0xda, 0xb9));

        Button btnLoadImage = new Button(PaintMail.t("btn_image"));
        btnLoadImage.addActionListener(this);
        gbc_vbtn.insets = new Insets(5, 0, 0, 0);
        gbc_vbtn.gridx = 0;
        gbc_vbtn.gridy = rowNo++;
        gbc_vbtn.gridwidth = 1;
        gbc_vbtn.gridheight = 1;
        gbc_vbtn.weightx = 0.0;
        gbc_vbtn.weighty = 0.0;
        gbc_vbtn.fill = GridBagConstraints.BOTH;
        gbc_vbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(btnLoadImage, gbc_vbtn);
        bpVert.add(btnLoadImage);
        btnLoadImage.setBackground(new Color(0xff, 0xda, 0xb9));

        Button btnClear = new Button(PaintMail.t("btn_clear"));
        btnClear.addActionListener(this);
        gbc_vbtn.insets = new Insets(5, 0, 0, 0);
        gbc_vbtn.gridx = 0;
        gbc_vbtn.gridy = rowNo++;
        gbc_vbtn.gridwidth = 1;
        gbc_vbtn.gridheight = 1;
        gbc_vbtn.weightx = 0.0;
        gbc_vbtn.weighty = 0.0;
        gbc_vbtn.fill = GridBagConstraints.BOTH;
        gbc_vbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(btnClear, gbc_vbtn);
        bpVert.add(btnClear);
        btnClear.setBackground(new Color(0xff, 0xda, 0xb9));

        Button btnWhole = new Button(PaintMail.t("btn_whole"));
        btnWhole.addActionListener(this);
        gbc_vbtn.insets = new Insets(15, 0, 0, 0);
        gbc_vbtn.gridx = 0;
        gbc_vbtn.gridy = rowNo++;
        gbc_vbtn.gridwidth = 1;
        gbc_vbtn.gridheight = 1;
        gbc_vbtn.weightx = 0.0;
        gbc_vbtn.weighty = 0.0;
        gbc_vbtn.fill = GridBagConstraints.BOTH;
        gbc_vbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(btnWhole, gbc_vbtn);
        bpVert.add(btnWhole);
        btnWhole.setBackground(new Color(0xff, 0xa0, 0x7a));

        // With weighty 1.0 and REMAINDER height this panel absorbs spare height, so the buttons
        // stay packed at the top.
        Panel pnlVertSpacer = new Panel();
        gbc_vbtn.insets = new Insets(0, 0, 0, 0);
        gbc_vbtn.gridx = 0;
        gbc_vbtn.gridy = rowNo++;
        gbc_vbtn.gridwidth = 1;
        gbc_vbtn.gridheight = GridBagConstraints.REMAINDER;
        gbc_vbtn.weightx = 0.0;
        gbc_vbtn.weighty = 1.0;
        gbc_vbtn.fill = GridBagConstraints.BOTH;
        gbc_vbtn.anchor = GridBagConstraints.NORTHWEST;
        gb_btn.setConstraints(pnlVertSpacer, gbc_vbtn);
        bpVert.add(pnlVertSpacer);
        pnlVertSpacer.setBackground(bpVert.getBackground());


        /*------------------------------
        | Arrangement of panels on the frame
        ------------------------------*/

        GridBagLayout gb = new GridBagLayout();
        // Frame grid: row 0 holds the top bar across two columns; row 1 holds the button column at
        // x 0 and the tabs at x 1.
        this.setLayout(gb);


        /*------------------------------
        | arrangement of buttons
        ------------------------------*/

        GridBagConstraints gbc_hbtns = new GridBagConstraints();

        gbc_hbtns.insets = new Insets(0, 0, 0, 0);
        gbc_hbtns.gridx = 0;
        gbc_hbtns.gridy = 0;
        // Spanning two columns lets the top bar run above both the button column and the tabs.
        gbc_hbtns.gridwidth = 2;
        gbc_hbtns.gridheight = 1;
        gbc_hbtns.weightx = 1.0;
        gbc_hbtns.weighty = 0.0;
        gbc_hbtns.fill = GridBagConstraints.BOTH;
        gbc_hbtns.anchor = GridBagConstraints.NORTHWEST;
        gb.setConstraints(bpHorz, gbc_hbtns);
        add(bpHorz);

        gbc_hbtns.insets = new Insets(0, 0, 0, 0);
        gbc_hbtns.gridx = 0;
        gbc_hbtns.gridy = 1;
        gbc_hbtns.gridwidth = GridBagConstraints.RELATIVE;
        gbc_hbtns.gridheight = 1;
        gbc_hbtns.weightx = 0.0;
        gbc_hbtns.weighty = 0.0;
        // VERTICAL fill with zero weightx keeps the button column at its preferred width while it
        // stretches down the frame.
        gbc_hbtns.fill = GridBagConstraints.VERTICAL;
        gbc_hbtns.anchor = GridBagConstraints.NORTHWEST;
        gb.setConstraints(bpVert, gbc_hbtns);
        add(bpVert);


        /*------------------------------
        | arrangement of canvasses
        ------------------------------*/

        _tabImgCanvas = new TabPanel();
        _tabImgCanvas.setTabColor(Color.white);
        _tabImgCanvas.setTabBgColor(this.getBackground());


        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 2, 2, 2);
        // The tabs take every remaining cell and all spare space in both directions through
        // REMAINDER and weight 1.0.
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gb.setConstraints(_tabImgCanvas, gbc);
        add(_tabImgCanvas);
        _tabImgCanvas.addActionListener(new TabImgCanvasActionListener());

        int toAdrNum = OptToAdrPanel.getToAdrNum();
        _vecImgCanvas = new Vector<ImgCanvas>();

        // Addresses that are null or empty are skipped, so the tab count can be lower than
        // toAdrNum; the address serves as both tab title and canvas name.
        for (int i = 0; i < toAdrNum; i++) {
            String toAdr = OptToAdrPanel.getToAdr(i);
            if (toAdr == null || toAdr.length() == 0) {
                continue;
            }
            ImgCanvas tmp = new ImgCanvas(this, toAdr);
            _vecImgCanvas.addElement(tmp);
            _tabImgCanvas.addPane(toAdr, tmp);
        }
        // Guarantees at least one canvas, so the frame never shows an empty tab panel.
        if (_vecImgCanvas.size() == 0) {
            ImgCanvas tmp = new ImgCanvas(this, "Work");
            _vecImgCanvas.addElement(tmp);
            _tabImgCanvas.addPane("Work", tmp);
        }

        // White text stays readable over the default black colour.
        _lblColor.setBackground(selColor);
        _lblColor.setForeground(Color.white);

        _btnColor.setBackground(selColor);


        // Send starts disabled; updateSendButton turns it on only when the current canvas has
        // non-empty meta.
        bpVert.enableButton(PaintMail.t("btn_send"), false);


        /*------------------------------
        | set frame's size and position
        ------------------------------*/

        Dimension dimFrame;
        int w, h;

        dimFrame = Toolkit.getDefaultToolkit().getScreenSize();
        // Frame is 80% of the screen and centred; on 1920x1080 it is 1536x864 at (192, 108).
        w = dimFrame.width * 8 / 10;
        h = dimFrame.height * 8 / 10;

        this.setLocation((dimFrame.width - w) / 2, (dimFrame.height - h) / 2);
        this.setSize(w, h);
        // Shown before the canvas size is read, since AWT assigns component sizes only when the
        // frame is laid out on display.
        this.setVisible(true);

        int imgNum = _vecImgCanvas.size();
        if (imgNum > 0) {
            // Every canvas buffer uses the first canvas's size because all tabs share the same
            // display area.
            _dimImgCanvas = _vecImgCanvas.elementAt(0).getSize();

            // Autosave path is the conf directory, a separator, the canvas name and ".png"; a
            // canvas named "Work" maps to Work.png there.
            String imgDir = ShinToolkit.setEndWith(ConfManager.getConfDir(), File.separator);
            for (int i = 0; i < imgNum; i++) {
                ImgCanvas tmpimg = _vecImgCanvas.elementAt(i);
                // The buffer must exist before loadImage draws into it at the origin.
                tmpimg.InitImgBuf(_dimImgCanvas);

                File file = new File(imgDir + tmpimg.name + IMG_SAVE_EXTENSION);
                try {
                	if (file.exists()) {
                		tmpimg.loadImage(file.getPath(), new Point(0, 0), true);
                	}
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Enables send only when there is a current canvas with non-empty meta; a missing canvas, null
     * meta or empty meta all disable it.
     */
    public static void updateSendButton()
    {
        ImgCanvas currentImgCanvas;
        if ((currentImgCanvas = getCurrentImgCanvas()) != null)
        {
            String meta = currentImgCanvas.getMeta();
            if (meta != null && meta.length() > 0)
            {
                bpVert.enableButton(PaintMail.t("btn_send"), true);
            }
            else
            {
                bpVert.enableButton(PaintMail.t("btn_send"), false);
            }
        }
        else
        {
            bpVert.enableButton(PaintMail.t("btn_send"), false);
        }
    }


    public static void setMarked(String name, boolean flag)
    {
        // Delegates by tab title; _tabImgCanvas must already exist, so the constructor must have
        // run.
        _tabImgCanvas.setMarked(name, flag);
    }


    public static void activateImgCanvas(String name)
    {
        // After beforeClosing nulls the list this returns without touching the tabs.
        if (_vecImgCanvas == null) {
            return;
        }

        _tabImgCanvas.selectPane(name);
    }


    /**
     * Returns null and adds nothing for a null or empty name; otherwise appends to the list and
     * the tabs together and sizes the buffer from _dimImgCanvas. A repeated name gets a second
     * canvas, and getImgCanvas then finds only the first.
     */
    public static ImgCanvas addImgCanvas(String name)
    {
        if (name != null && name.length() > 0)
        {
            if (_vecImgCanvas == null)
            {
                // Recreates the list when beforeClosing has nulled it.
                _vecImgCanvas = new Vector<ImgCanvas>();
            }
            ImgCanvas tmp = new ImgCanvas(_self, name);
            _vecImgCanvas.addElement(tmp);
            _tabImgCanvas.addPane(name, tmp);
            tmp.InitImgBuf(_dimImgCanvas);
            return tmp;
        }
        return null;
    }


    public static ImgCanvas getCurrentImgCanvas()
    {
        // Index of the selected tab, used directly as an index into the canvas list.
        int currentTab = _tabImgCanvas.getCurrentTab();

        // Returns null when the list is null or too short, e.g. tab index 2 with only two
        // canvases.
        if (_vecImgCanvas != null && _vecImgCanvas.size() > currentTab)
        {
            return _vecImgCanvas.elementAt(currentTab);
        }
        return null;
    }


    /**
     * Linear search with case-sensitive equals, returning the first match; a null name, an empty
     * or null list, or no match all give null.
     */
    public static ImgCanvas getImgCanvas(String name)
    {
        if (_vecImgCanvas != null && _vecImgCanvas.size() > 0)
        {
            ImgCanvas tmpimg;
            for (int i = 0, n = _vecImgCanvas.size(); i < n; i++)
            {
                tmpimg = _vecImgCanvas.elementAt(i);
                if (tmpimg.name.equals(name))
                {
                    return tmpimg;
                }
            }
            return null;
        }
        return null;
    }


    /**
     * Sets image file to draw.
     * 
     * @param fileName
     */
    public void SetImageFile(String fileName)
    {
        // Only records the path and switches to a crosshair cursor; no image is loaded here.
        imgFileName = fileName;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }


    /**
     * Gets selected tool.
     * 
     * @return selected tool's name.
     */
    public String getSelTool()
    {
        // Returns the selected checkbox's translated label, or "" when the group is absent or
        // nothing is selected.
        if (_cbgTools != null) {
            Checkbox cb = _cbgTools.getSelectedCheckbox();
            if (cb != null) {
                return cb.getLabel();
            }
            else {
                return "";
            }
        }
        else {
            return "";
        }
    }


    /**
     * ActionListener methods for this frame.
     * 
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        // Button labels double as command ids: each branch compares the command with the
        // translated label, so two buttons sharing a translation would both take the first
        // matching branch. The width field's command is its own text, such as "2", which normally
        // matches none.
        String cmd = e.getActionCommand();
        ImgCanvas currentImgCanvas;

        if (cmd.equals(PaintMail.t("btn_send")))
        {
            if ((currentImgCanvas = getCurrentImgCanvas()) != null)
            {
                currentImgCanvas.sendMeta();
            }
        }
        else if (cmd.equals(PaintMail.t("btn_image")))
        {
            if (getCurrentImgCanvas() != null)
            {
                String tmpimgfile;
                String dir;
                DialogOwner dialogOwner = new DialogOwner();
                FileDialog fileDialog= new FileDialog(dialogOwner, PaintMail.t("load_image"), FileDialog.LOAD);
                // A null filter lists every file.
                fileDialog.setFilenameFilter(null);
                fileDialog.setVisible(true);
                tmpimgfile = fileDialog.getFile();
                dir = fileDialog.getDirectory();
                // The temporary owner is disposed once the dialog has returned its choice.
                dialogOwner.dispose();

                // getFile is null when the dialog is cancelled, and then nothing changes.
                if (tmpimgfile != null)
                {
                    this.SetImageFile(dir + tmpimgfile);
                }
            }
        }
        else if (cmd.equals(PaintMail.t("btn_save")))
        {
            if ((currentImgCanvas = getCurrentImgCanvas()) != null)
            {
                String savefile;
                String dir;
                DialogOwner dialogOwner = new DialogOwner();
                FileDialog fileDialog= new FileDialog(dialogOwner, PaintMail.t("save_as"), FileDialog.SAVE);
                fileDialog.setFilenameFilter(null);
                fileDialog.setVisible(true);
                savefile = fileDialog.getFile();
                dir = fileDialog.getDirectory();
                dialogOwner.dispose();

                if (savefile != null)
                {
                    // Suffix check ignores case: "pic.PNG" is kept, "pic" becomes "pic.png", and
                    // "pic.jpg" becomes "pic.jpg.png".
                    if (!savefile.toLowerCase().endsWith(IMG_SAVE_EXTENSION)) {
                        savefile += IMG_SAVE_EXTENSION;
                    }
                    currentImgCanvas.savePNG(dir + savefile);
                }
            }
        }
        else if (cmd.equals(PaintMail.t("btn_clear")))
        {
            if ((currentImgCanvas = getCurrentImgCanvas()) != null)
            {
                String [] msgClr = {PaintMail.t("clear_confirm1"), PaintMail.t("clear_confirm2")};
                // The answer is read from static MsgDialog.selButton right after the constructor
                // returns; image and meta are cleared only on OK.
                new MsgDialog(msgClr, 1);
                if (MsgDialog.selButton.equals(MsgDialog.OK_LABEL))
                {
                    currentImgCanvas.clearCanvas();
                    currentImgCanvas.clearMeta();
                }
            }
        }
        else if (cmd.equals(PaintMail.t("btn_whole")))
        {
            if ((currentImgCanvas = getCurrentImgCanvas()) != null)
            {
                currentImgCanvas.sendWhole();
            }
        }
        else if (cmd.equals(PaintMail.t("btn_color")))
        {
            // Same pattern as MsgDialog: the result is read from a static field after
            // construction, and null means no colour was chosen, leaving everything unchanged.
            new ColorDialog(selColor);
            if (ColorDialog.selColor != null) {
                selColor = ColorDialog.selColor;
                _lblColor.setBackground(ColorDialog.selColor);
                _btnColor.setBackground(ColorDialog.selColor);
                _lblColor.repaint();
                _btnColor.repaint();
            }
        }
        else if (cmd.equals(PaintMail.t("btn_console")))
        {
            // consoleFrame may be null, and then the button does nothing.
            if (PaintMail.consoleFrame != null) {
                PaintMail.consoleFrame.setVisible(true);
                PaintMail.consoleFrame.requestFocus();
            }
        }
    }


    /**
     * TextListener methods for this frame.
     * 
     * @param e
     */
    public void textValueChanged(TextEvent e)
    {
        // Runs on every keystroke, so typing "12" sets the width to 1 and then 12; the current
        // width is passed along as the second argument.
        lineWidth = ShinToolkit.getInt(_txfLineWidth.getText(), lineWidth);
    }


    /**
     * The event handler when closing this frame.
     * 
     */
    public static void beforeClosing()
    {
        // Lets each canvas settle its meta, saves modified ones to the autosave path the
        // constructor reads from, then empties and nulls the list, after which activateImgCanvas
        // does nothing and getCurrentImgCanvas returns null.
        if (_vecImgCanvas != null)
        {
            String imgDir = ShinToolkit.setEndWith(ConfManager.getConfDir(), File.separator);
            int imgNum = _vecImgCanvas.size();

            for (int i = 0; i < imgNum; i++)
            {
                ImgCanvas tmpimg = _vecImgCanvas.elementAt(i);
                tmpimg.confirmMetaDispose();
                if (tmpimg.bModified) {
                    tmpimg.savePNG(imgDir + tmpimg.name + IMG_SAVE_EXTENSION);
                }
            }
            _vecImgCanvas.removeAllElements();
            _vecImgCanvas = null;
        }
    }


    /**
     * The event handler wrapper class.
     * 
     */
    class CanvasFrameAdapter extends WindowAdapter
    {
        /**
         * While the POP thread is not in its INIT state, closing is deferred by setting
         * WF_CLOSE_CANVAS and the frame stays open. Otherwise execution is stopped, the canvases
         * are saved, the frame is closed, and finalization and garbage collection are requested.
         */
        @Override
        public void windowClosing(WindowEvent e)
        {
            if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                if (PopThread.getStatus() != PopThread.INIT) {
                    PopThread.setWaitingFlag(PopThread.WF_CLOSE_CANVAS);
                }
                else {
                    OptExePanel.stopExe();
                    CanvasFrame.beforeClosing();
                    OptExePanel.closeCanvasFrame();
                    System.runFinalization();
                    System.gc();
                }
            }
        }
    }
}
