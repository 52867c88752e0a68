package com.lorrivel.paintmail.components;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;

/**
 * The panes' area under a TabStrip; one pane is shown at a time.
 */
public class TabPanePanel extends Panel {

	/**
	 * CardLayout shows a pane by the name it was added under, so selectPane must get the name
	 * given to addPane.
	 */
	protected CardLayout _cardLayout = new CardLayout();
	protected Color _tabBgColor = Color.lightGray;

	public TabPanePanel() {
		setLayout(_cardLayout);
		setBackground(Color.white);
	}

	public void addPane(String name, Component child) {
		add(name, child);
	}

	public void selectPane(String name) {
		_cardLayout.show(this, name);
	}

	/**
	 * The tab colour is the panes' background too.
	 */
	public void setTabColor(Color color) {
		setBackground(color);
	}

	public Color getTabColor() {
		return getBackground();
	}

	public void setTabBgColor(Color color) {
		// Only stored here. This panel's own background is the tab colour.
		_tabBgColor = color;
	}

	public Color getTabBgColor() {
		return _tabBgColor;
	}
}
