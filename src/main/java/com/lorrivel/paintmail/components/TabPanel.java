package com.lorrivel.paintmail.components;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A TabStrip over a TabPanePanel. A tab click reaches the action listeners with the pane's name
 * as the action command.
 */
public class TabPanel extends Panel {

	protected TabPanePanel _panePanel = null;
	protected TabStrip _tabStrip = null;
	protected ActionListener _actionListener = null;

	public TabPanel() {
		super(new BorderLayout());
		_panePanel = new TabPanePanel();
		_tabStrip = new TabStrip(_panePanel);
		add("North", _tabStrip);
		add("Center", _panePanel);
		// TabStrip dispatches its ActionEvent to this panel; processEvent gets it only once
		// events are enabled here.
		enableEvents(AWTEvent.ACTION_EVENT_MASK);
	}

	public void setTabColor(Color color) {
		_panePanel.setTabColor(color);
	}

	public void setTabBgColor(Color color) {
		_panePanel.setTabBgColor(color);
		// The tab background colour also fills this panel's own area around the strip and the
		// panes.
		setBackground(color);
	}

	public void addPane(String name, Component child) {
		_tabStrip.addPane(name, child);
		// Lays out again so the new tab shows at once.
		validate();
	}

	public void enablePane(String name) {
		_tabStrip.enablePane(name);
	}

	public void disablePane(String name) {
		_tabStrip.disablePane(name);
	}

	public void selectPane(String name) {
		_tabStrip.selectPane(name);
	}

	public void setMarked(String name, boolean marked) {
		_tabStrip.setMarked(name, marked);
	}

	public int getCurrentTab() {
		return _tabStrip.currentTab;
	}

	public void addActionListener(ActionListener l) {
		// AWTEventMulticaster chains the listeners; the field stays null until the first one is
		// added.
		_actionListener = AWTEventMulticaster.add(_actionListener, l);
	}

	protected void processEvent(AWTEvent e) {
		// ActionEvents stop here and never reach super.processEvent. Every other event takes the
		// normal path.
		if (e instanceof ActionEvent) {
			if (_actionListener != null) {
				_actionListener.actionPerformed((ActionEvent)e);
			}
			return;
		}
		super.processEvent(e);
	}
}
