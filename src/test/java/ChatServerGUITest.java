/*
 * Tests the server's routing over bare MySocket connections to localhost:44444, where each
 * Teilnehmer queues every line it receives and lies waits up to five seconds, giving null on
 * timeout. Registration, direct and broadcast messages, ignored short lines, Man-in-the-Middle
 * interception, exit announcements and shutdown are checked in one sequence.
 */
import static org.junit.Assert.assertEquals;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ChatServerGUITest
{ // ein Chatteilnehmer, der jede empfangene Zeile sammelt
  static class Teilnehmer implements MySocketListener
  { LinkedBlockingQueue<String> zeilen=new LinkedBlockingQueue<String>();
    MySocket socket;

    Teilnehmer(String erste) throws Exception
    { socket=new MySocket("localhost",44444,this);
      socket.sendeNachricht(erste);
      // Lets the server register this participant before the next one connects.
      Thread.sleep(300);
    }

    public void nachrichtEmpfangen(MySocket s) { zeilen.add(s.holeNachricht()); }

    public void verbindungBeendet(MySocket s) { zeilen.add("beendet"); }

    String lies() throws InterruptedException { return zeilen.poll(5,TimeUnit.SECONDS); }
  }

  @Test
  public void leitetWeiter() throws Exception
  { ChatServerGUI server=new ChatServerGUI();
    server.jBStarten_ActionPerformed(null);
    Teilnehmer alice=new Teilnehmer("user:Alice");
    Teilnehmer bob=new Teilnehmer("user:Bob");
    assertEquals("user:Alice",bob.lies());
    assertEquals("user:Bob",alice.lies());
    bob.socket.sendeNachricht("mess:Bob:Alice:Hallo");
    assertEquals("mess:Bob:Alice:Hallo",alice.lies());
    alice.socket.sendeNachricht("user");
    alice.socket.sendeNachricht("mess:Alice");
    // Bob's next line is this broadcast, so the two short lines sent nothing to him; the text
    // after the fourth field keeps its colon.
    alice.socket.sendeNachricht("mess:Alice:alle:Hi: ihr");
    assertEquals("mess:Alice:alle:Hi: ihr",bob.lies());

    Teilnehmer mitm=new Teilnehmer("mitm");
    assertEquals("user:Alice",mitm.lies());
    assertEquals("user:Bob",mitm.lies());
    alice.socket.sendeNachricht("mess:Alice:Bob:geheim");
    assertEquals("mess:Alice:Bob:geheim",mitm.lies());
    mitm.socket.sendeNachricht("mess:Alice:Bob:gefaelscht");
    // Bob reads the forged line first, so the original geheim went only to the Man in the Middle.
    assertEquals("mess:Alice:Bob:gefaelscht",bob.lies());
    mitm.socket.trenneVerbindung();
    assertEquals("exit:ManInTheMiddle:alle",alice.lies());

    bob.socket.sendeNachricht("exit:");
    assertEquals("exit:Bob",alice.lies());
    server.jBStarten_ActionPerformed(null);
    assertEquals("beendet",alice.lies());
    server.dispose();
  }
}
