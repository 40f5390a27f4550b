/*
 * Stand-in for the SMS billing service: MicroEmulator opens sms:// addresses through this class.
 * It answers unpaid, so every send fails, unless a test's own call sets it paid; then it keeps
 * the address and the text of what it was sent. Not part of the MIDlet jar.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    public static boolean paid;
    public static String sentAddress;
    public static String sentText;

    private String address;

    public javax.microedition.io.Connection open(String name) {
        // sms://<number>:<port>
        int end = name.indexOf(':', 6);
        address = name.substring(6, end < 0 ? name.length() : end);
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("payment refused");
        }
        sentAddress = address;
        sentText = ((Text) message).text;
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
