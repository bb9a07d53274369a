/*
 * Sends a text message on a new thread, then calls back the MenuScreen. A failure anywhere from
 * opening the connection to sending is caught and logged. Either way, exactly one callback is
 * made.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message on its own thread, then tells the menu whether it went.
 */
public final class Dialogs implements Runnable
{
    private MenuScreen listener;
    private String text;
    private String number;

    private Dialogs(MenuScreen listener, String text, String number)
    {
        this.listener = listener;
        this.text = text;
        this.number = number;
    }

    public static final void send(MenuScreen listener, String text, String number)
    {
        // The caller returns at once; opening the connection and sending happen off its thread.
        new Thread(new Dialogs(listener, text, number)).start();
    }

    public final void run()
    {
        boolean sent;
        // Set on both paths, so exactly one callback runs.
        try
        {
            MessageConnection c = (MessageConnection)Connector.open("sms://" + number);
            TextMessage m = (TextMessage)c.newMessage(MessageConnection.TEXT_MESSAGE);
            m.setPayloadText(text);
            c.send(m);
            c.close();
            sent = true;
        }
        catch (Exception e)
        {
            Log.write("Dialogs: " + e);
            sent = false;
        }
        // The callbacks run on this sending thread, not on the thread that called send.
        if (sent)
            listener.onSendSucceeded();
        else
            listener.onSendFailed();
    }
}
