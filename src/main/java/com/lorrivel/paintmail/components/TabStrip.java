/*
 * Draws a row of tabs on an AWT canvas, one per entry in panes, and keeps currentTab in step with
 * the TabPanePanel that shows the matching child component. Tabs are added with addPane and chosen
 * either by selectPane or by a mouse press. processMouseEvent maps the press to a tab using the
 * same width rule as paint: the label's selFont width plus TAB_PIXELS, or an equal share of the
 * canvas when fullWidthTabs is set. A selection made by a press is reported to the parent as an
 * ActionEvent with id 2000 and the pane name as command, and each paint fixes the canvas height
 * and records the size getMinimumSize reports.
 */
package com.lorrivel.paintmail.components;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class TabStrip extends Canvas {

	/**
	 * Padding added to a label's measured width: a name 40 px wide in selFont gets a 60 px tab,
	 * both when painting and when mapping presses.
	 */
	public static final int TAB_PIXELS = 20;

	protected Vector<TabPane>        panes    = new Vector<TabPane>();
	/**
	 * Index into panes; it starts at 0, so the first pane added is drawn as selected until another
	 * is chosen.
	 */
	public int              currentTab    = 0;

	protected Font           normalFont = null;
	protected Font           selFont    = null;

	protected int            realWidth  = 0;
	protected int            realHeight = 0;


	/**
	 * Receives each child in addPane and each selection in selectPane; paint reads its tab and
	 * background colors, so paint needs it non-null.
	 */
	protected TabPanePanel myPanePanel = null;
	
	/**
	 * When true every tab is (width - count) / count pixels wide: a 303 px canvas with 3 panes
	 * gives 100 px tabs.
	 */
	public boolean fullWidthTabs = false;

	public TabStrip(TabPanePanel panePanel) {
		this.myPanePanel = panePanel;
		normalFont = new Font("Dialog", Font.PLAIN, 12);
		selFont    = normalFont;
		// Lets processMouseEvent receive mouse events without a listener being registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void setNormalFont(Font font) { normalFont = font; }
	public void setSelFont   (Font font) { selFont = font; }

	public void setMarked(String name, boolean marked) {
		TabPane p = findPane(name);
		if (p != null && p.marked != marked) {
			p.marked = marked;
			repaint();
		}
	}

	/**
	 * Returns the first case-insensitive match, so of two panes whose names differ only in case
	 * the later one is never found.
	 */
	protected TabPane findPane(String name) {
		for (int i=0 ; i<panes.size() ; i++) {
			TabPane p = panes.elementAt(i);
			if (p.myName.equalsIgnoreCase(name))
				return(p);
		}
		return(null);
	}

	protected int findPaneIndex(String name) {
		for (int i=0 ; i<panes.size() ; i++) {
			TabPane p = panes.elementAt(i);
			if (p.myName.equalsIgnoreCase(name))
				return(i);
		}
		return(-1);
	}

	public void enablePane(String name) {
		TabPane p = findPane(name);
		if (p != null) {
			if (p.enabled == true)
				return;
			p.enabled = true;
			repaint();
		}
	}

	public void disablePane(String name) {
		int i = findPaneIndex(name);
		// The selected tab can never be disabled, and an unknown name returns here before
		// elementAt could be called with -1.
		if (i == currentTab || i == -1)
			return;
		TabPane p = panes.elementAt(i);
		if (p != null) {
			if (p.enabled == false)
				return;
			p.enabled = false;
			repaint();
		}
	}

	public void addPane(String name, Component child) {
		myPanePanel.addPane(name, child);
		panes.addElement(new TabPane(name, child, true));
		repaint();
	}

	public boolean selectPane(String name) {
		int i = findPaneIndex(name);
		if (i != -1)
			return selectPane(i);
		return false;
	}

	public boolean selectPane(int index) {
		// An out-of-range or disabled pane returns false and leaves the selection as it was;
		// otherwise the pane panel switches before currentTab moves.
		if (index >= 0 && index < panes.size()) {
			TabPane p = panes.elementAt(index);
			if (p.enabled) {
				if (myPanePanel != null)
					myPanePanel.selectPane(p.myName);
				currentTab = index;
				repaint();
				return true;
			}
		}
		return false;
	}

	public void paint(Graphics g) {
		int ntabwidth = 0;
		int n = 0;
		int taboffset = 0;

		Dimension size = this.getSize();

		FontMetrics fm = g.getFontMetrics(selFont);

		Color oldcolor = g.getColor();
		// With no panes nothing is drawn, not even the background.
		if (panes.size() == 0) {
			return;
		}

		// fill with the background color
		g.setColor(myPanePanel.getTabBgColor());
		g.fillRect(0, 0 , size.width , size.height);

		if (fullWidthTabs) {
			// find the tab width
			ntabwidth = (size.width  - panes.size())/ panes.size();
		}

		// Height comes from selFont metrics: height 15 and descent 3 give 26 px, and setSize below
		// makes the canvas exactly that tall.
		int ntabheight = fm.getHeight() + fm.getDescent() + 8;
		realWidth = size.width;
		realHeight = ntabheight;
		this.setSize(realWidth, ntabheight);

		// taboffset sums the widths already drawn; n stays 0 throughout paint.
		for (int i = 0 ; i < panes.size() ; i++) {
			TabPane p = panes.elementAt(i);
			String name = p.myName;
			if (!fullWidthTabs) {
				ntabwidth = fm.stringWidth(name) + TAB_PIXELS;
			}

			// A marked tab is filled orange even when selected, using the inset rectangle of an
			// unselected tab.
			if (p.marked) {
				//paint marked tab
				g.setColor(Color.ORANGE);
				g.fillRect(taboffset + 2, n + 2, ntabwidth - 2, (ntabheight - 3));
			}
			else if (currentTab == i) {
				// paint the tab as selected
				g.setColor(myPanePanel.getTabColor());
				g.fillRect(taboffset, n, ntabwidth, ntabheight);
			}
			else {
				g.setColor(myPanePanel.getTabColor());
				g.fillRect(taboffset+2, n+2, ntabwidth-2, ntabheight-3);
			}

			// Unselected tabs get their edges and labels shifted 2 px right and down, while the
			// selected tab fills its full rectangle at offset 0.
			int off = 2;

			if (currentTab == i) {
				g.setFont(selFont);
				off = 0;
			}
			else
				g.setFont(normalFont);

			g.setColor(Color.white);
			if (i != (currentTab+1)) {
				g.drawLine(n + taboffset + off + 2,off , n + taboffset + off + ntabwidth-3, off);
				g.drawLine(n+taboffset+off,2+off,n+taboffset+off,ntabheight - 1+off);
				g.drawLine(n+taboffset+off+1,off+1,n+taboffset + off + 1,off+1);
			}
			else {
				g.drawLine(n + taboffset, off, n + taboffset + ntabwidth - 1, off);
			}

			if (currentTab - 1 != i) {
				g.setColor(Color.black);
		
				g.drawLine(n + taboffset + ntabwidth + off - 2, off + 1, n + taboffset + off + ntabwidth - 2, off + 1);
				g.drawLine(n + taboffset + ntabwidth + off - 1, off + 2, n + taboffset + off + ntabwidth - 1, off + ntabheight - 1);
			}
		
			g.setColor(Color.gray);
			g.drawLine(n + taboffset + ntabwidth + off - 2, off + 2, n + taboffset + off + ntabwidth - 2, off + ntabheight - 1);

			g.setColor(Color.black);
			int fontwidth = g.getFontMetrics().stringWidth(name);
			int fontheight = g.getFontMetrics().getHeight();
			// A label is drawn only if it fits with 4 px to spare, centred: a 60 px tab and 40 px
			// text put it 10 px in, plus off.
			if (fontwidth < ntabwidth-4) {
				if (p.enabled) {
					g.drawString(name, n + taboffset + off + (ntabwidth - fontwidth)/2, (ntabheight - fontheight)/2 + fontheight + off - 1);
				}
				else {
					g.setColor(Color.white);
					g.drawString(name, n + taboffset + off + (ntabwidth - fontwidth)/2 + 1, (ntabheight - fontheight)/2 + fontheight + off);
					g.setColor(Color.gray);
					g.drawString(name, n + taboffset + off + (ntabwidth - fontwidth)/2, (ntabheight - fontheight)/2 + fontheight + off - 1);
				}
			}

			g.setColor(Color.white);
			// A white baseline runs under each unselected tab, the last one carrying it to the
			// right edge; for the selected tab it starts at that tab's right edge.
			if (currentTab != i) {
				if (i != panes.size() - 1) {
					g.drawLine(n+taboffset,ntabheight - 1,n+taboffset+ntabwidth-1,ntabheight - 1);
				}
				else
					g.drawLine(n+taboffset,ntabheight - 1,size.width-1,ntabheight - 1);
			}
			else
				g.drawLine(n+taboffset + ntabwidth - 1,ntabheight - 1,size.width-1,ntabheight - 1);

			taboffset += ntabwidth;
		}
		g.setColor(oldcolor);
	}


	public void processMouseEvent(MouseEvent e) {

		if (e.getID() != MouseEvent.MOUSE_PRESSED)
			return;

		int offset = e.getX();

		int newtab = -1;
		if (panes.size() == 0)
			return;

		// Same widths as paint: with label widths 40 and 30, x 0-59 picks tab 0, x 60-109 tab 1,
		// and a press at 110 or beyond is ignored.
		if (!fullWidthTabs) {
			FontMetrics fm = this.getFontMetrics(selFont);
			int n = 0;

			int ntabwidth = 0;
			for (int i = 0 ; i < panes.size() ; i++) {
				TabPane p = panes.elementAt(i);
				String name = p.myName;
				ntabwidth = fm.stringWidth(name) + TAB_PIXELS;
				if (offset < n + ntabwidth) {
					newtab = i;
					break;
				}
				n += ntabwidth;
			}

			if (newtab == -1)
				return;
		}
		else {
			// The tabs are as wide as paint draws them; a press past the last tab is taken as on it.
			newtab = Math.min(offset / ((this.getSize().width - panes.size())/panes.size()), panes.size() - 1);
		}

		// Pressing the current tab does nothing; for a disabled tab selectPane returns false, so
		// no event is sent and the press is not consumed.
		if (newtab != currentTab) {
			TabPane p = panes.elementAt(newtab);
			if (this.selectPane(newtab)) {
				// custom event id for tab selection
				this.getParent().dispatchEvent(new ActionEvent(this, 2000, p.myName));
				e.consume();
				return;
			}
		}
	}

	public Dimension getMinimumSize() {
		// Until a paint with panes has run, both are 0 and a 100 by 25 default is reported.
		if (realWidth == 0 && realHeight == 0)
			return(new Dimension(100, 25));
		return(new Dimension(realWidth, realHeight));
	}

	public Dimension getPreferredSize() { return getMinimumSize(); }
}
