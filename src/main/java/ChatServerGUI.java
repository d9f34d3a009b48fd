/*
 * Runs a Swing window that starts and stops a chat server on a chosen port and relays text
 * messages between connected clients. MyServer reports events through the MyServerSocketListener
 * callbacks. neuerClient registers a socket, nachrichtEmpfangen parses colon-separated commands
 * (exit, user, mitm, mess) and forwards them, and verbindungBeendet drops lost sockets. The lists
 * clients and names are kept index-aligned, so every add or remove touches both at the same
 * position. After each change of names or membership, changeClientList rebuilds the displayed
 * participant list.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

@SuppressWarnings({"rawtypes","unchecked"}) //unterdrueckt Warnung zu rawtypes
public class ChatServerGUI extends JFrame implements MyServerSocketListener
{ private JLabel jLabel1=new JLabel(); 
  
  private JButton jBStarten=new JButton(); 

  private JNumberField jNFPort=new JNumberField();
  
  private JList jList1 = new JList();
  private DefaultListModel jList1Model=new DefaultListModel(); 

  private JScrollPane jList1ScrollPane=new JScrollPane(jList1);
  private JLabel jLabel2=new JLabel();
  private JLabel jLabel3=new JLabel();
  
  
  // Parallel to names: entry i of clients is the socket whose chosen name is entry i of names, and
  // that name stays "?" until the client sends a user message.
  private ArrayList<MySocket> clients;
  private ArrayList<String> names;
  private static boolean ende;
  
  private MyServer server;
  
  // Counts pending requests to rebuild the list; only the caller that raises it from 0 to 1 does
  // the work.
  private int changeClientListAktiv=0;
  
  public ChatServerGUI()
  { setDefaultCloseOperation(DISPOSE_ON_CLOSE); 
    int frameWidth = 300; 
    int frameHeight = 311;
    setSize(frameWidth, frameHeight); 
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize(); 
    // Centers the frame; for example, on a 1920x1080 screen x=(1920-300)/2=810 and
    // y=(1080-311)/2=384.
    int x = (d.width - getSize().width) / 2;
    int y = (d.height - getSize().height) / 2;
    setLocation(x, y); 
    setTitle("Chat-Server");
    setResizable(false);
    
    Container cp=getContentPane(); 
    // With no layout manager, every component below is placed by its absolute bounds.
    cp.setLayout(null); 
    
    jLabel1.setBounds(8,16,110,20); 
    jLabel1.setText("Portnummer"); 
    cp.add(jLabel1);
    
    jBStarten.setBounds(96,48,75,25); 
    jBStarten.setText("Starten"); 
    jBStarten.setMargin(new Insets(2, 2, 2, 2)); 
    jBStarten.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent evt) { jBStarten_ActionPerformed(evt); } });
    cp.add(jBStarten);

    jNFPort.setBounds(128,16,99,20); 
    jNFPort.setText("44444");
    cp.add(jNFPort);

    jList1.setModel(jList1Model);
    jList1ScrollPane.setBounds(8,112,265,137); 
    cp.add(jList1ScrollPane);
    
    jLabel2.setBounds(8,88,110,20); 
    jLabel2.setText("Chatteilnehmer"); 
    cp.add(jLabel2);

    addWindowListener(new WindowAdapter() 
      { public void windowClosing(WindowEvent evt) { ChatServerGUI_WindowClosing(evt); } });
    
    jLabel3.setBounds(24,248,229,20); 
    jLabel3.setText("(cc) 2017, Max Mustermann, Version 1.0"); 
    jLabel3.setForeground(Color.GRAY);
    cp.add(jLabel3);

    setVisible(true); 
    
    clients=new ArrayList<MySocket>();
    names=new ArrayList<String>();
    server=null;

   }
  
  @Override
  public void neuerClient(MySocket client)
  { // sende die bereits bekannten Benutzerkennungen an den Client
	// Names are sent before the new socket is added, so the newcomer learns every other
	// participant, including placeholders still set to "?", while clients named ManInTheMiddle
	// stay hidden.
	for (String n : names)
	{ if (!n.equals("ManInTheMiddle"))
	  { client.sendeNachricht("user:"+n);}	  
	}
	// Adding to both lists together keeps them aligned; the new name stays "?" until a user
	// message arrives.
	clients.add(client);
	names.add("?");
  }
  
  public void changeClientList()
  { changeClientListAktiv++;
    // A call that arrives during a rebuild only raises the counter; the running caller then finds
    // it above 0 after decrementing and loops again, so a burst of changes ends with a list
    // showing the latest state.
    if (changeClientListAktiv==1) //nur wenn keiner andere schon dabei ist, eine aktualisierung durchzuführen
    { do
      { changeClientListAktiv--;
        DefaultListModel newListModel = new DefaultListModel();
        System.out.println("lm: "+jList1Model.size());
        System.out.println("Clients: "+clients.size());
    	for (int i=0;i<clients.size();i++)
    	{ MySocket s=clients.get(i);
    	  String n=names.get(i);
    	  newListModel.addElement(n+"("+s.getSocket().getInetAddress()+":"+s.getSocket().getPort()+")");
    	  System.out.println(n+"("+s.getSocket().getInetAddress()+":"+s.getSocket().getPort()+")");
    	  System.out.println("lm: "+jList1Model.size());
    	}
    	jList1.setModel(newListModel);
    	jList1.validate();
      }
      while (changeClientListAktiv>0);
    }  
  }
  
  @Override
  public void nachrichtEmpfangen(MySocket client)
  { String s=client.holeNachricht();
	System.out.println("Habe Nachricht empfangen:"+s);
	// The command is in the first field; messages from sockets not in clients are ignored.
	String[] ss=s.split(":");
	int i=clients.indexOf(client);
	if (i<0) return;
	
    if (ss[0].equals("exit"))
	{ // beende Client, schließe Verbindung und leite Nachricht an alle weiter
      // The sender's name is appended before the lists drop it, so a client named y sending
      // "exit:" is announced to the others as exit:y.
      s=s+names.get(i);
      clients.remove(i);
      names.remove(i);
	  client.trenneVerbindung();
	  for (int j=0;j<clients.size();j++)
	  { MySocket c=clients.get(j);
        if (c!=client)
        { c.sendeNachricht(s); }	  
	  }
	  changeClientList();
	  return;
	}
    if (ss[0].equals("user"))	// setze den Benutzernamen und leite die Nachricht an die anderen weiter
    { if (ss.length<2) return;
      names.set(i, ss[1]);
	  for (int j=0;j<clients.size();j++)
	  { MySocket c=clients.get(j);
	    if (c!=client)
	    { c.sendeNachricht(s); }	  
	  }
	  changeClientList();
	  return;
	}
    
    if (ss[0].equals("mitm"))
    { names.set(i,"ManInTheMiddle");
      changeClientList();
      return;
    }
    
	if (ss[0].equals("mess"))
	{ // leite die Nachricht an den nächsten MITM oder an die Empfänger weiter
	  // Expects mess:sender:recipient:..., so at least three fields.
	  if (ss.length<3) return;
	  int nextMitM=-1; //Index des nächsten MITM
	  int start=0; //Startpunkt der Schleife, damit ich nicht den Sender als MITM betrachte
	  // A sending MITM only searches past its own index, so messages pass through MITMs in list
	  // order: with MITMs at 1 and 3, a message from 0 goes to 1, from 1 to 3, and from 3 to the
	  // recipients.
	  if (names.get(i).equals("ManInTheMiddle")) start=i+1;
	  for (int j=start;j<clients.size();j++)
	  { if (names.get(j).equals("ManInTheMiddle"))
	    { nextMitM=j; 
	      break;
	    }	  	   
	  }
	  if (nextMitM!=-1) //ist ein MITM vorhanden, an diesen senden
      { MySocket c=clients.get(nextMitM);
        c.sendeNachricht(s);
        return;
      }  	  
      // With no further MITM, a client gets the text if its name differs from the sender field and
      // equals the recipient field, or if the recipient is alle; for example, mess:x:alle:hallo
      // reaches everyone except clients named x and MITMs.
      for (int j=0;j<clients.size();j++) //weiterleiten an alle ausser dem Sender und dem MITM
      { MySocket c=clients.get(j);
        if (!(ss[1].equals(names.get(j))) && (ss[2].equals("alle") || ss[2].equals(names.get(j))) && !(names.get(j).equals("ManInTheMiddle")))
  	    { c.sendeNachricht(s); }	  
	  }
	}
  }
  
  @Override
  public void verbindungBeendet(MySocket client)
  { if (clients.contains(client))
	{ int i=clients.indexOf(client);
	  clients.remove(i);
	  System.out.println("Verbindung mit "+client.getSocket().getInetAddress()+" Port: "+client.getSocket().getPort()+" verloren.");
	  // Verbindungsabbruch melden 
	  for (MySocket c:clients)
	  { if (c!=client) c.sendeNachricht("exit:"+names.get(i)+":alle"); }
	  // Listennamen entfernen
	  names.remove(i);
	  
	  changeClientList();
	}  
  }
  
  public static void main(String[] args)
  { // Hauptfenster anzeigen
	new ChatServerGUI();
  }

  public void jBStarten_ActionPerformed(ActionEvent evt) 
  { if (this.jBStarten.getText().equals("Starten"))
	{ // starte Server
	  server=new MyServer(this,this.jNFPort.getInt());
	  server.starten();
	
	  this.jBStarten.setText("Stoppen");
	  // The port is read only at start, so the field stays locked while the server runs.
	  this.jNFPort.setEnabled(false);
	}	  
	else
	{ // stoppe Server
	  server.stoppen();
	  server=null;
	  this.jBStarten.setText("Starten");
	  this.jNFPort.setEnabled(true);
	
	}
  } 

  public void ChatServerGUI_WindowClosing(WindowEvent evt) 
  { if (server!=null)
	{ server.stoppen(); }
  }
}
