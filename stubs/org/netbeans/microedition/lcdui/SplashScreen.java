/*
 * Stand-in for the SplashScreen of NetBeans' MIDP component library, which no registry reached
 * here serves. Written from how hello.SmsFreak calls it, with only the members it calls.
 */
package org.netbeans.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints its image centred and its text at the bottom. Once shown, after its timeout it hands
 * DISMISS_COMMAND to its command listener; commands added to it work as on any screen.
 */
public class SplashScreen extends Canvas {

    /** Handed to the command listener when the timeout has run out. */
    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

    private final Display display;
    private CommandListener listener;
    private Image image;
    private String text;
    private int timeout;
    private Timer timer;

    public SplashScreen(Display display) {
        this.display = display;
    }

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        if (image != null) {
            g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (text != null) {
            g.setColor(0x000000);
            g.drawString(text, width / 2, height - 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Starts the timeout. The dismissal is handed on in the display's event thread, and only while
     * this screen is still the one shown.
     */
    protected void showNotify() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                display.callSerially(new Runnable() {
                    public void run() {
                        if (isShown() && listener != null) {
                            listener.commandAction(DISMISS_COMMAND, SplashScreen.this);
                        }
                    }
                });
            }
        }, timeout);
    }

    protected void hideNotify() {
        timer.cancel();
    }
}
