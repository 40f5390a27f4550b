/*
 * Sends one text message to an address on port 5000 through the Wireless Messaging API and records
 * the outcome in status: 0 before sending, 1 on success, 2 if opening, sending or closing threw.
 * send runs on the caller's thread, or on a new thread through run when started.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread
{
  public byte status;
  private String text;
  private String address;

  public void run()
  {
      send();
  }

  public SmsSender(String addr, String msg)
  {
    text = msg;
    address = addr;
    status = 0;
  }

  public void send()
  {
    String s = "sms://" + address + ":5000";

    MessageConnection messageconnection = null;
    try
    {
      messageconnection = (MessageConnection)Connector.open(s);
      TextMessage message = (TextMessage)messageconnection.newMessage("text");

      message.setPayloadText(text);
      messageconnection.send(message);
    }
    catch (Exception exception)
    {
      status = 2;
    }
    try
    {
      if (messageconnection != null)
        messageconnection.close();
    }
    catch (Exception _ex)
    {
      status = 2;
    }
    if (status == 0) {
      status = 1;
    }
  }
}
