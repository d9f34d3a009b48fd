/*
 * A Swing chat window that exchanges lines with a chat server over a MySocket: user:<name> or mitm
 * to join, mess:<from>:<to>:<text> for messages and keys, and exit: to leave. Incoming lines are
 * handed from the socket's thread to the Swing event thread, where verarbeite updates the
 * recipient list or adds a message row. Text is sent plain or block-encrypted with the key chosen
 * in jCBSchluessel, and a clicked row is decrypted with the key chosen at that moment. The keyring
 * schluessel feeds both the key panel and that combo box, and received keys are checked against a
 * fixed certification key pair.
 */
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

@SuppressWarnings({"rawtypes","unchecked"}) //unterdrueckt Warnung zu rawtypes
public class ChatClient extends JFrame implements MySocketListener, ActionListener
{ JTextField jTFName=new JTextField();
  JTextField jTFServer=new JTextField("localhost");
  JNumberField jNFPort=new JNumberField();
  JCheckBox jCBMitM=new JCheckBox("Man in the Middle");
  JButton jBVerbinden=new JButton("Verbinden");
  JPanel jPNachrichten=new JPanel(null);
  JPanel jPSchluessel=new JPanel(null);
  JComboBox jCBEmpfaenger=new JComboBox();
  JTextField jTFNachricht=new JTextField();
  JComboBox jCBSchluessel=new JComboBox();
  JButton jBSenden=new JButton("Senden");
  JButton jBSchluesselSenden=new JButton("Schlüssel senden");

  ArrayList<Key> schluessel=new ArrayList<Key>();
  private MySocket socket;
  private boolean mitm;
  private int zeilen=0;
  private ImageIcon weiterleiten=new ImageIcon(getClass().getClassLoader().getResource("weiterleiten.png"));

  // die Zertifizierungsstelle: ein festes Schluesselpaar, in jedem Client gleich
  private static final BigInteger ZERT_N=new BigInteger("13467766093340625716312138824227902890377932025494729858639953018535370500617045601324383299357273495741956514565765308561345060913523721721319473839205057");
  // The public half checks received signatures in empfangeSchluessel; the private half, which
  // shares ZERT_N, signs keys in signKey and re-signs keys that passed that check.
  private Key zertOeffentlich=new Key("Zertifizierungsstelle",BigInteger.valueOf(65537),ZERT_N);
  private Key zertPrivat=new Key("Zertifizierungsstelle",new BigInteger("3036242794590959991432501504920384900214137749312367573453244821228620460909303770223973266016286593448487081365273710187427317218617896829144736369510173"),ZERT_N);

  private MouseAdapter maus=new MouseAdapter()
  { public void mousePressed(MouseEvent evt) { maus_MousePressed(evt); } };

  public ChatClient()
  { setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(720,420);
    setTitle("Chat-Client");
    setResizable(false);
    getContentPane().setLayout(null);

    hinzufuegen(new JLabel("Name"),8,8,45);
    hinzufuegen(jTFName,55,8,90);
    hinzufuegen(new JLabel("Server"),155,8,55);
    hinzufuegen(jTFServer,212,8,100);
    jNFPort.setText("44444");
    hinzufuegen(jNFPort,316,8,60);
    hinzufuegen(jCBMitM,384,8,170);
    hinzufuegen(jBVerbinden,560,8,144);
    hinzufuegen(new JLabel("Nachrichten"),8,36,200);
    hinzufuegen(new JLabel("Schlüsselbund"),496,36,208);
    JScrollPane sp=new JScrollPane(jPNachrichten);
    sp.setBounds(8,58,480,290);
    getContentPane().add(sp);
    sp=new JScrollPane(jPSchluessel);
    sp.setBounds(496,58,208,290);
    getContentPane().add(sp);
    jPSchluessel.addMouseListener(maus);
    jCBEmpfaenger.addItem("alle");
    hinzufuegen(jCBEmpfaenger,8,356,110);
    hinzufuegen(jTFNachricht,122,356,200);
    hinzufuegen(jCBSchluessel,326,356,150);
    hinzufuegen(jBSenden,480,356,70);
    hinzufuegen(jBSchluesselSenden,554,356,150);
    zeigeSchluessel();

    addWindowListener(new WindowAdapter()
      { public void windowClosing(WindowEvent evt) { if (socket!=null) trennen(); } });
    setVisible(true);
  }

  // Every component is 22 pixels high, and each button added here reports to actionPerformed, so
  // actionPerformed must handle it.
  private void hinzufuegen(JComponent c, int x, int y, int w)
  { c.setBounds(x,y,w,22);
    if (c instanceof JButton)
    { ((JButton) c).setMargin(new Insets(2, 2, 2, 2));
      ((JButton) c).addActionListener(this);
    }
    getContentPane().add(c);
  }

  public static void main(String[] args)
  { new ChatClient();
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  { Object q=evt.getSource();
    // Read for every event; entry 0 or no selection gives null, which means the text is sent
    // plain.
    Key k=gewaehlterSchluessel();
    if (q==jBVerbinden)
    { if (socket!=null) trennen();
      else verbinden();
    }
    if (q==jBSenden)
    { Nachricht n=new Nachricht(jTFName.getText(),""+jCBEmpfaenger.getSelectedItem(),jTFNachricht.getText());
      sende("mess:"+n.getAbsender()+":"+n.getEmpfaenger()+":"+(k==null ? n.getText() : n.encrypt(k)));
      jTFNachricht.setText("");
    }
    if (q==jBSchluesselSenden && k!=null)
    { sende("mess:"+jTFName.getText()+":"+jCBEmpfaenger.getSelectedItem()+":"+k.toString(k.getName())
            +(k.isSigned() ? ",Z="+k.convert(k.getHashCode()) : ""));
    }
    // Only the recipient may differ, taken from the row's combo box; sender and text are the ones
    // received, so the line has the same form as one the sender wrote.
    if (q instanceof JMyButton) // Man in the Middle leitet die Nachricht unveraendert weiter
    { JMyButton b=(JMyButton) q;
      sende("mess:"+b.getNachricht().getAbsender()+":"+b.getEmpfaenger().getSelectedItem()+":"+b.getNachricht().getText());
    }
  }

  private void sende(String s)
  { if (socket!=null) socket.sendeNachricht(s);
  }

  private void verbinden()
  { jCBEmpfaenger.removeAllItems();
    jCBEmpfaenger.addItem("alle");
    mitm=jCBMitM.isSelected();
    try
    { socket=new MySocket(jTFServer.getText(),jNFPort.getInt(),this);
      sende(mitm ? "mitm" : "user:"+jTFName.getText());
      jBVerbinden.setText("Trennen");
    }
    catch (IOException e)
    { JOptionPane.showMessageDialog(this,"Keine Verbindung: "+e.getMessage()); }
  }

  private void trennen()
  { MySocket s=socket;
    // Clearing the field before closing makes the later verbindungBeendet for s find s!=socket and
    // do nothing, so that report cannot clear a newer connection.
    socket=null;
    s.sendeNachricht("exit:");
    s.trenneVerbindung();
    jBVerbinden.setText("Verbinden");
  }

  @Override
  public void verbindungBeendet(MySocket s)
  { if (s==socket)
    { socket=null;
      jBVerbinden.setText("Verbinden");
    }
  }

  @Override
  public void nachrichtEmpfangen(MySocket s)
  { final String z=s.holeNachricht();
    SwingUtilities.invokeLater(new Runnable()
    { public void run() { verarbeite(z); } });
  }

  private void verarbeite(String z)
  { String[] ss=z.split(":",4);
    if (ss[0].equals("user") && ss.length>1)
    { jCBEmpfaenger.addItem(ss[1]); }
    if (ss[0].equals("exit") && ss.length>1)
    { jCBEmpfaenger.removeItem(ss[1]); }
    if (ss[0].equals("mess") && ss.length==4)
    { zeigeNachricht(new Nachricht(ss[1],ss[2],ss[3])); }
  }

  private void zeigeNachricht(Nachricht n)
  { String t=n.getAbsender()+" an "+n.getEmpfaenger()+": "+n.getText();
    // Any such text is imported as a key when it is shown, even in a Man-in-the-Middle client, and
    // the row is marked with the result of the certificate check.
    if (n.getText().startsWith("Key:Name="))
    { t=(empfangeSchluessel(n.getText()) ? "[zertifiziert] " : "[nicht zertifiziert] ")+t; }
    JMyLabel l=new JMyLabel(n,t);
    l.addMouseListener(maus);
    l.setBounds(4,zeilen*24,mitm ? 300 : 455,22);
    jPNachrichten.add(l);
    if (mitm)
    { JComboBox cb=new JComboBox();
      for (int i=0;i<jCBEmpfaenger.getItemCount();i++)
      { cb.addItem(jCBEmpfaenger.getItemAt(i)); }
      cb.setSelectedItem(n.getEmpfaenger());
      cb.setBounds(308,zeilen*24,100,22);
      jPNachrichten.add(cb);
      JMyButton b=new JMyButton(n,cb,weiterleiten);
      b.addActionListener(this);
      b.setBounds(412,zeilen*24,40,22);
      jPNachrichten.add(b);
    }
    zeilen++;
    jPNachrichten.setPreferredSize(new Dimension(455,zeilen*24));
    jPNachrichten.revalidate();
    jPNachrichten.repaint();
  }

  // nimmt einen empfangenen Schluessel in den Schluesselbund auf und prueft sein Zertifikat
  private boolean empfangeSchluessel(String text)
  { String[] t=text.substring(9).split(",");
    Key k=new Key(t[0],new BigInteger(t[1].substring(2)),new BigInteger(t[2].substring(2)));
    k.setImage("oeffentlich");
    // The hash covers the key text rebuilt from the parsed fields, so a key renamed after signing,
    // like Eve in the tests, fails the check.
    Nachricht h=new Nachricht("","",k.toString(t[0]));
    h.generateHash();
    // Certified only when a signature is present and the certification public key turns it into
    // the hash's number.
    boolean zertifiziert=t.length>3
      && zertOeffentlich.encrypt(new BigInteger(t[3].substring(2))).equals(zertOeffentlich.convert(h.getHashCode()));
    if (zertifiziert) k.sign(zertPrivat,t[0]); // ergibt dieselbe Signatur wie empfangen
    schluessel.add(k);
    zeigeSchluessel();
    return zertifiziert;
  }

  public void maus_MousePressed(MouseEvent evt)
  { Object q=evt.getSource();
    if (q instanceof JMyLabel)
    { Nachricht n=((JMyLabel) q).getNachricht();
      Key k=gewaehlterSchluessel();
      ((JMyLabel) q).setText(n.getAbsender()+" an "+n.getEmpfaenger()+": "+(k==null ? n.getText() : n.decrypt(k)));
    }
    else if (SwingUtilities.isRightMouseButton(evt))
    { new KeyPopup(evt,this,(Key) ((JComponent) q).getClientProperty("key")); }
  }

  // zeigt die Schluessel im Schluesselbund und in der Auswahl
  private void zeigeSchluessel()
  { jPSchluessel.removeAll();
    jCBSchluessel.removeAllItems();
    jCBSchluessel.addItem("ohne Schlüssel");
    for (int i=0;i<schluessel.size();i++)
    { Key k=schluessel.get(i);
      JLabel l=new JLabel(k.getName()+(k.isSigned() ? " zertifiziert" : ""),new ImageIcon(k.getImage()),JLabel.LEFT);
      l.setBounds(4,i*24,190,22);
      l.putClientProperty("key",k);
      l.addMouseListener(maus);
      jPSchluessel.add(l);
      jCBSchluessel.addItem((i+1)+". "+k.getName()+" ("+k.getFilename()+")");
    }
    jPSchluessel.setPreferredSize(new Dimension(190,schluessel.size()*24));
    jPSchluessel.revalidate();
    jPSchluessel.repaint();
  }

  private Key gewaehlterSchluessel()
  { int i=jCBSchluessel.getSelectedIndex();
    // Entry i maps to schluessel.get(i-1), e.g. entry 3 to the third key; entry 0, or -1 for no
    // selection, gives null.
    return i>0 ? schluessel.get(i-1) : null;
  }

  public void generateKeyPair(int bits)
  { SecureRandom r=new SecureRandom();
    BigInteger p=BigInteger.probablePrime(bits/2,r);
    BigInteger q=BigInteger.probablePrime(bits/2,r);
    BigInteger phi=p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
    BigInteger e=BigInteger.valueOf(65537);
    // modInverse below needs e to be coprime to phi and throws otherwise; phi is even, so stepping
    // by two from 65537 keeps e odd.
    while (!phi.gcd(e).equals(BigInteger.ONE))
    { e=e.add(BigInteger.TWO); }
    Key o=new Key(jTFName.getText(),e,p.multiply(q));
    o.setImage("oeffentlich");
    Key d=new Key(jTFName.getText(),e.modInverse(phi),p.multiply(q));
    d.setImage("privat");
    schluessel.add(o);
    schluessel.add(d);
    zeigeSchluessel();
  }

  public void deleteKey(Key k)
  { schluessel.remove(k);
    zeigeSchluessel();
  }

  public void showPublicZertKey()
  { JOptionPane.showMessageDialog(this,"E="+zertOeffentlich.getE()+"\nN="+zertOeffentlich.getN(),"Zertifizierungsstelle",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  public void signKey(Key k)
  { k.sign(zertPrivat,jTFName.getText());
    k.setName(jTFName.getText());
    zeigeSchluessel();
  }
}
