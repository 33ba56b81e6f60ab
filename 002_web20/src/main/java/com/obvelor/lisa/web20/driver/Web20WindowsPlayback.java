// Stand-in for the Windows window automation behind the "Hardware" filter functions: no such host is here, every call says so.
package com.obvelor.lisa.web20.driver;

/**
 * Drives a native Windows window (named by its target) by text, clipboard, clicks and keystrokes.
 * Off Windows and without the native automation library each call throws
 * UnsupportedOperationException.
 */
public class Web20WindowsPlayback {

    private final String m_target;

    public Web20WindowsPlayback(String target) {
        m_target = target;
    }

    /**
     * The message names the operation, the target and the OS, e.g. "Cannot click window 'main': no
     * Windows window automation on Linux".
     */
    private UnsupportedOperationException unavailable(String what) {
        return new UnsupportedOperationException("Cannot " + what + " window '" + m_target
                + "': no Windows window automation on " + System.getProperty("os.name"));
    }

    /**
     * Each method throws and none returns, so launch never yields false.
     */
    public boolean launch() { throw unavailable("launch"); }
    public void kill() { throw unavailable("kill"); }
    public String getText() { throw unavailable("get the text of"); }
    public String getStateText() { throw unavailable("get the state of"); }
    public void setText(String text) { throw unavailable("set the text of"); }
    public String getTextViaClipboard() { throw unavailable("copy the text of"); }
    public void setTextViaClipboard(String text) { throw unavailable("paste text into"); }
    public void click() { throw unavailable("click"); }
    public void rightClick() { throw unavailable("right-click"); }
    /**
     * The item goes into the message, so a failed select shows which item was asked for.
     */
    public void select(String item) { throw unavailable("select '" + item + "' in"); }
    public void keyStrokes(String keys) { throw unavailable("send keystrokes to"); }
}
