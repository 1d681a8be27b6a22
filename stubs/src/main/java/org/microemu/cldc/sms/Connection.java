/*
 * Stand-in of the phone's SMS service (JSR-120, "sms://"), used ahead of MicroEmulator's own
 * org.microemu.cldc.sms.Connection, which opens nothing. A text message sent is written to the
 * outbox file named by the system property "sms.outbox" (default: sms-outbox.txt under
 * user.home/.microemulator), one line a message: time in ms, address, text. An address without a
 * number (e.g. "sms://") is refused, as a phone refuses it. No messages arrive.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        checkNumber(name);
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    /** The outbox file. */
    public static File outbox() {
        String name = System.getProperty("sms.outbox");
        return name != null ? new File(name)
            : new File(System.getProperty("user.home"), ".microemulator/sms-outbox.txt");
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        // Binary messages, which the JSR-120 sms: protocol also sends, are refused here.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages are sent: " + type);
        }
        Text m = new Text();
        m.setAddress(to);
        return m;
    }

    public int numberOfSegments(Message message) {
        String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : null;
        // Counts 160 characters a segment for any text, where a multi-part SMS carries 153 GSM
        // characters a part, or 70 and 67 outside that alphabet, so long or non-GSM texts need
        // more.
        return text == null ? 1 : Math.max(1, (text.length() + 159) / 160);
    }

    public Message receive() throws IOException {
        throw new IOException("no messages arrive on this phone");
    }

    public void send(Message message) throws IOException {
        if (!(message instanceof TextMessage)) {
            throw new IllegalArgumentException("only text messages are sent");
        }
        checkNumber(message.getAddress());
        File f = outbox();
        f.getParentFile().mkdirs();
        synchronized (Connection.class) {
            Writer w = new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8");
            try {
                w.write(System.currentTimeMillis() + "\t" + message.getAddress() + "\t"
                    + ((TextMessage) message).getPayloadText() + "\n");
            } finally {
                w.close();
            }
        }
    }

    /** Refuses an address that is not sms://<number>[:port]. */
    private static void checkNumber(String address) {
        if (address == null || !address.matches("sms://[^:].*")) {
            throw new IllegalArgumentException("no sms://<number> address: " + address);
        }
    }

    public void setMessageListener(MessageListener listener) {
        // no messages arrive
    }

    /**
     * Closing changes nothing here, so send still writes to the outbox afterwards, where a closed
     * JSR-120 connection throws IOException.
     */
    public void close() {
    }

    /** A text message. */
    private static final class Text implements TextMessage {
        private String address;
        private String text;
        private final Date time = new Date();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return time;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
