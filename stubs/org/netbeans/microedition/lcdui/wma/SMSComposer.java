/*
 * Stand-in for the SMSComposer of NetBeans' MIDP component library for WMA, which no registry
 * reached here serves. Written from how hello.SmsFreak calls it, with only the members it calls.
 */
package org.netbeans.microedition.lcdui.wma;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Shows a recipient and a message under their labels, and sends the message to the recipient as
 * an SMS. The background colour fills the screen and the foreground colour fills the two boxes
 * that hold the values; the text is drawn in black, so it stays readable whatever the colours.
 */
public class SMSComposer extends Canvas {

    /** Command that a screen may offer for sending. */
    public static final Command SEND_COMMAND = new Command("Send", Command.OK, 0);

    private String phoneNumber = "";
    private String message = "";
    private String phoneNumberLabel = "";
    private String messageLabel = "";
    private int bgColor = 0xffffff;
    private int fgColor = 0xffffff;

    /** The display is not needed by this stand-in. */
    public SMSComposer(Display display) {
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        repaint();
    }

    public void setMessage(String message) {
        this.message = message;
        repaint();
    }

    public void setPhoneNumberLabel(String phoneNumberLabel) {
        this.phoneNumberLabel = phoneNumberLabel;
        repaint();
    }

    public void setMessageLabel(String messageLabel) {
        this.messageLabel = messageLabel;
        repaint();
    }

    public void setBGColor(int bgColor) {
        this.bgColor = bgColor;
        repaint();
    }

    public void setFGColor(int fgColor) {
        this.fgColor = fgColor;
        repaint();
    }

    /**
     * Sends the message to the phone number through an sms:// connection. A failure of the
     * network reaches the caller as the IOException.
     */
    public void sendSMS() throws IOException {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + phoneNumber);
        try {
            TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            sms.setPayloadText(message);
            connection.send(sms);
        } finally {
            connection.close();
        }
    }

    protected void paint(Graphics g) {
        g.setColor(bgColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        int y = paintField(g, phoneNumberLabel, phoneNumber, 2);
        paintField(g, messageLabel, message, y + 4);
    }

    /**
     * Paints a label and, under it, the value wrapped into a box as wide as the screen.
     * @return the y just under the box
     */
    private int paintField(Graphics g, String label, String value, int y) {
        Font font = g.getFont();
        int lineHeight = font.getHeight();
        int width = getWidth() - 8;
        Vector lines = new Vector();
        for (int start = 0; start < value.length(); ) {
            int end = start + 1;
            while (end < value.length() && font.substringWidth(value, start, end + 1 - start) <= width) {
                end++;
            }
            lines.addElement(value.substring(start, end));
            start = end;
        }
        g.setColor(0x000000);
        g.drawString(label, 2, y, Graphics.TOP | Graphics.LEFT);
        y += lineHeight;
        int boxHeight = Math.max(lines.size(), 1) * lineHeight + 4;
        g.setColor(fgColor);
        g.fillRect(2, y, width + 4, boxHeight);
        g.setColor(0x000000);
        g.drawRect(2, y, width + 4, boxHeight);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), 4, y + 2 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        return y + boxHeight;
    }
}
