package com.obvelor.lisa.web20;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a live component of the application by its recorded path, e.g.
 * "/JFrame/JRootPane/JLayeredPane/JPanel/JButton[getText()='OK']" (the form AppletNode reads): the
 * first step names a showing window's class, each further step a child's class (simple or full
 * name), with a 1-based ordinal among the children of that class or a getName()/getText()
 * predicate. A step that names a class but no child meets its ordinal or predicate matches the
 * last child of that class approximately; a path may hold up to BootstrapManager's max score of
 * such steps.
 */
public class ComponentFinder {

    /**
     * "JButton[2]" gives class JButton and 1-based ordinal 2, the second JButton child.
     */
    private static final Pattern s_byOrdinal = Pattern.compile("([^/]+)\\[(\\d+)\\]");
    /**
     * "JButton[getText()='OK']" gives class JButton, method getText and value OK; only getName and
     * getText are acted on, and the value cannot hold a quote.
     */
    private static final Pattern s_byMethod = Pattern.compile("([^/]+)\\[(\\w+)\\(\\)='([^']*)'\\]");

    private static volatile boolean s_log = true;

    /** While on, approximate matches are reported to the client as log events. */
    public static void setLog(boolean log) {
        s_log = log;
    }

    /** The component at xpath under the showing windows of class applet (any window when none is), or null. */
    static Component find(String applet, String xpath, int maxScore) {
        // The leading slash makes steps[0] empty, so "/JFrame/JPanel" splits into "", "JFrame",
        // "JPanel": steps[1] is the window class and the walk starts at steps[2].
        String[] steps = xpath.split("/");
        if (steps.length < 2) {
            return null;
        }
        // When some showing window is of class applet, only such windows are searched; otherwise
        // any showing window of the path's first class is.
        boolean byApplet = false;
        for (Window w : Window.getWindows()) {
            byApplet |= w.isShowing() && isClass(w, applet);
        }
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && isClass(w, steps[1]) && (!byApplet || isClass(w, applet))) {
                Component c = walk(w, steps, maxScore);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Descends one step per path element; null when a step finds no child of its class or when
     * more than maxScore steps match only approximately.
     */
    private static Component walk(Component c, String[] steps, int maxScore) {
        int score = 0;
        for (int i = 2; i < steps.length; i++) {
            if (!(c instanceof Container)) {
                return null;
            }
            String cls = steps[i];
            int ordinal = -1;
            String name = null;
            String text = null;
            Matcher m = s_byOrdinal.matcher(cls);
            if (m.matches()) {
                cls = m.group(1);
                ordinal = Integer.parseInt(m.group(2)) - 1;
            } else if ((m = s_byMethod.matcher(cls)).matches()) {
                cls = m.group(1);
                if (m.group(2).equals("getName")) name = m.group(3);
                if (m.group(2).equals("getText")) text = m.group(3);
            } else {
                // A bare class name means the first child of that class.
                ordinal = 0;
            }
            Component found = null;
            boolean exact = false;
            int index = 0;
            // index counts only children of the step's class, so found ends as the exact match or,
            // failing one, the last child of that class.
            for (Component child : ((Container) c).getComponents()) {
                if (isClass(child, cls)) {
                    found = child;
                    if (index == ordinal || (name != null && name.equals(child.getName()))
                            || (text != null && text.equals(ComponentManager.getText(child)))) {
                        exact = true;
                        break;
                    }
                    index++;
                }
            }
            if (found == null) {
                return null;
            }
            if (!exact) {
                // With maxScore 0 any approximate step ends the walk with null.
                if (++score > maxScore) {
                    return null;
                }
                if (s_log) {
                    BootstrapManager.log("Approximate match for " + steps[i] + " in " + String.join("/", steps));
                }
            }
            c = found;
        }
        return c;
    }

    private static boolean isClass(Component c, String cls) {
        return cls.equals(c.getClass().getSimpleName()) || cls.equals(c.getClass().getName());
    }
}
