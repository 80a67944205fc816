/*
 * Stand-in for the SMS network (a carrier). MicroEmulator opens sms:// connections through the
 * class of this name; coming first on the class path, this one replaces the class of
 * microemu-jsr-120, which sends nothing. It delivers each text message by printing one line to
 * standard output with the number and the text, and refuses a message that has no number.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private static final String SCHEME = "sms://";

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("No message comes in from this network");
    }

    /**
     * Delivers the message by printing "SMS to NUMBER: TEXT".
     * @throws IOException when the address holds no number
     */
    public void send(Message message) throws IOException {
        String address = message.getAddress();
        String number = address != null && address.startsWith(SCHEME) ? address.substring(SCHEME.length()) : "";
        if (number.length() == 0) {
            throw new IOException("No number to send the SMS to: " + address);
        }
        System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static class Text implements TextMessage {

        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
