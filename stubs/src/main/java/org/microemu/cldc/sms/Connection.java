/*
 * Stand-in for the phone's "sms" connection, which MicroEmulator 2.0.4 lacks: its Connector opens a protocol through
 * the class org.microemu.cldc.<protocol>.Connection. Instead of a network, each text message sent to a phone number
 * ("sms://+79001234567") is appended to the outbox file sms-outbox.txt in the emulator's home folder (user.home), one
 * line per message: the number, a tab, the text. An address that is not a phone number (empty, or other than an
 * optional "+" and digits) cannot be delivered: send throws an IOException.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation
{
    /** The outbox, in the emulator's home folder. */
    public static final String OUTBOX = "sms-outbox.txt";

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException
    {
        address = name.substring("sms://".length());
        return this;
    }

    public Message newMessage(String type)
    {
        // The type is ignored: even "binary" gives a text message here, where JSR 120 gives a
        // BinaryMessage.
        return new Text();
    }

    public void send(Message message) throws IOException
    {
        String number = address.startsWith("+") ? address.substring(1) : address;
        boolean deliverable = number.length() > 0;
        for (int i = 0; i < number.length(); i++)
            if (!Character.isDigit(number.charAt(i)))
                deliverable = false;
        if (!deliverable)
            throw new IOException("cannot deliver to \"" + address + "\"");
        Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("user.home") + "/" + OUTBOX, true), "UTF-8");
        try
        {
            out.write(address + "\t" + ((Text) message).text + "\n");
        }
        finally
        {
            out.close();
        }
    }

    public void close()
    {
    }

    static class Text implements TextMessage
    {
        String text;

        public void setPayloadText(String text)
        {
            this.text = text;
        }
    }
}
