/*
 * Drives real ChatClient windows against a ChatServerGUI on localhost:44444, the client's default,
 * by filling fields and clicking controls, then polls with warte for the expected Swing state.
 * Alice and Bob stay connected for both tests; letzte reads only the newest message row, so
 * earlier rows do not disturb later checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigInteger;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChatClientTest
{ static ChatServerGUI server;
  static ChatClient alice;
  static ChatClient bob;

  static ChatClient verbinde(String name, boolean mitm) throws Exception
  { ChatClient c=new ChatClient();
    c.jTFName.setText(name);
    c.jCBMitM.setSelected(mitm);
    c.jBVerbinden.doClick();
    // Gives the connection and its registration time to reach the server before the next client or
    // step.
    Thread.sleep(300);
    return c;
  }

  static void warte(BooleanSupplier b) throws InterruptedException
  { for (int i=0;i<100 && !b.getAsBoolean();i++) Thread.sleep(50);
    assertTrue(b.getAsBoolean());
  }

  static JMyLabel letzte(ChatClient c)
  { JMyLabel l=new JMyLabel(null,"");
    for (Component k : c.jPNachrichten.getComponents())
    { if (k instanceof JMyLabel) l=(JMyLabel) k; }
    return l;
  }

  static void klicke(Component c, int taste)
  { c.dispatchEvent(new MouseEvent(c,MouseEvent.MOUSE_PRESSED,0,0,5,5,1,false,taste)); }

  @BeforeClass
  public static void starten() throws Exception
  { server=new ChatServerGUI();
    server.jBStarten_ActionPerformed(null);
    alice=verbinde("Alice",false);
    bob=verbinde("Bob",false);
    warte(() -> alice.jCBEmpfaenger.getItemCount()==2 && bob.jCBEmpfaenger.getItemCount()==2);
  }

  @AfterClass
  public static void stoppen()
  { server.jBStarten_ActionPerformed(null);
  }

  @Test
  public void chattenUndManInTheMiddle() throws Exception
  { bob.jCBEmpfaenger.setSelectedItem("Alice");
    bob.jTFNachricht.setText("Hallo");
    bob.jBSenden.doClick();
    warte(() -> letzte(alice).getText().equals("Bob an Alice: Hallo"));

    ChatClient mitm=verbinde("Mallory",true);
    bob.jTFNachricht.setText("Noch da?");
    bob.jBSenden.doClick();
    // A Man-in-the-Middle row holds a label, a recipient box and a forward button, so three
    // components mean Bob's line reached Mallory; Alice still shows Hallo because the server
    // passed the line only to Mallory.
    warte(() -> mitm.jPNachrichten.getComponentCount()==3);
    assertEquals("Bob an Alice: Noch da?",letzte(mitm).getText());
    assertEquals("Bob an Alice: Hallo",letzte(alice).getText());
    ((JMyButton) mitm.jPNachrichten.getComponent(2)).doClick();
    warte(() -> letzte(alice).getText().equals("Bob an Alice: Noch da?"));
    mitm.dispatchEvent(new WindowEvent(mitm,WindowEvent.WINDOW_CLOSING));

    ChatClient carol=verbinde("Carol",false);
    warte(() -> alice.jCBEmpfaenger.getItemCount()==3);
    carol.jBVerbinden.doClick();
    warte(() -> alice.jCBEmpfaenger.getItemCount()==2);
  }

  @Test
  public void schluesselZertifizierenUndVerschluesseln() throws Exception
  { new KeyPopup(new MouseEvent(alice.jPSchluessel,0,0,0,5,5,1,true,3),alice,null).dmi2.doClick();
    new KeyPopup(new MouseEvent(alice.jPSchluessel,0,0,0,5,5,1,true,3),alice,null).dmi1.doClick();
    alice.signKey(alice.schluessel.get(0));
    alice.jCBEmpfaenger.setSelectedItem("Bob");
    alice.jCBSchluessel.setSelectedIndex(1);
    alice.jBSchluesselSenden.doClick();
    warte(() -> letzte(bob).getText().startsWith("[zertifiziert] Alice an Bob: Key:Name=Alice,"));
    alice.jCBSchluessel.setSelectedIndex(3);
    alice.jBSchluesselSenden.doClick();
    warte(() -> letzte(bob).getText().startsWith("[nicht zertifiziert] Alice an Bob: Key:Name=Alice,"));
    // Renaming after signing changes the key text that Bob hashes, so the same signature no longer
    // matches.
    alice.schluessel.get(0).setName("Eve");
    alice.jCBSchluessel.setSelectedIndex(1);
    alice.jBSchluesselSenden.doClick();
    warte(() -> letzte(bob).getText().startsWith("[nicht zertifiziert] Alice an Bob: Key:Name=Eve,"));

    String text="Grüße aus Köln: ein Text über mehrere Blöcke, mit Umlauten äöü und ß.";
    bob.jCBEmpfaenger.setSelectedItem("Alice");
    bob.jCBSchluessel.setSelectedIndex(1);
    bob.jTFNachricht.setText(text);
    bob.jBSenden.doClick();
    warte(() -> letzte(alice).getText().matches("Bob an Alice: [0-9]+ [0-9 ]+"));
    // Entry 1, Alice's public key, does not undo the encryption; entry 2, her private key, does.
    alice.jCBSchluessel.setSelectedIndex(1);
    klicke(letzte(alice),MouseEvent.BUTTON1);
    assertNotEquals("Bob an Alice: "+text,letzte(alice).getText());
    alice.jCBSchluessel.setSelectedIndex(2);
    klicke(letzte(alice),MouseEvent.BUTTON1);
    assertEquals("Bob an Alice: "+text,letzte(alice).getText());
    // Plain text is not a list of numbers, so decrypt returns it unchanged.
    assertEquals(text,new Nachricht("Bob","Alice",text).decrypt(alice.schluessel.get(1)));
    // 'H'*256+'i' is 72*256+105 = 18537, the two bytes of Hi read as one number, recovered by
    // encrypting with the public key and then the private key.
    assertEquals(BigInteger.valueOf('H'*256+'i'),alice.schluessel.get(1).encrypt(new BigInteger(alice.schluessel.get(0).encrypt("Hi"))));

    klicke(alice.jPSchluessel.getComponent(1),MouseEvent.BUTTON3);
    new KeyPopup(new MouseEvent(alice.jPSchluessel,0,0,0,5,5,1,true,3),alice,alice.schluessel.get(1)).ami.doClick();
    // Four entries: the no-key entry plus three keys left after the popup's ami item acted on the
    // private key.
    assertEquals(4,alice.jCBSchluessel.getItemCount());
  }
}
