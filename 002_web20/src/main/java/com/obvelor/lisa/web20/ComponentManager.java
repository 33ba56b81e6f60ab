package com.obvelor.lisa.web20;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextComponent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.text.JTextComponent;

/**
 * Component lookups and values for the playback hook's scripts (the Swing filters call these in
 * the application's JVM).
 */
public class ComponentManager {

    /**
     * Looks for the component at xpath (see ComponentFinder) every 100 ms until timeout ms have
     * passed; null when it does not appear.
     */
    public static Component findComponent(String applet, String xpath, int timeout) {
        // A timeout of 0 or less still makes one attempt, since the deadline is checked after the
        // first find.
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            Component c = ComponentFinder.find(applet, xpath, BootstrapManager.getMaxScore());
            if (c != null || System.currentTimeMillis() >= end) {
                return c;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /** The text a user sees on the component: label, button, text, selected item or title; else "". */
    public static String getText(Component c) {
        // The checks run in this order; JComboBox and JList give their selected item's toString().
        Object text = null;
        if (c instanceof AbstractButton) {
            text = ((AbstractButton) c).getText();
        } else if (c instanceof JLabel) {
            text = ((JLabel) c).getText();
        } else if (c instanceof JTextComponent) {
            text = ((JTextComponent) c).getText();
        } else if (c instanceof JComboBox) {
            text = ((JComboBox) c).getSelectedItem();
        } else if (c instanceof JList) {
            text = ((JList) c).getSelectedValue();
        } else if (c instanceof Label) {
            text = ((Label) c).getText();
        } else if (c instanceof TextComponent) {
            text = ((TextComponent) c).getText();
        } else if (c instanceof Frame) {
            text = ((Frame) c).getTitle();
        } else if (c instanceof Dialog) {
            text = ((Dialog) c).getTitle();
        }
        // A null text or no selection yields "" rather than null, so callers can compare without a
        // null check.
        return text != null ? text.toString() : "";
    }
}
