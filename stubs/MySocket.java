// Stand-in for the outside network library: one TCP connection carrying lines of UTF-8 text.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MySocket extends Thread
{ private Socket socket;
  private MySocketListener listener;
  private BufferedReader ein;
  private PrintWriter aus;
  private String nachricht;
  // eine Sperre fuer alle Meldungen, nicht der Listener selbst: ein JFrame sperrt sich auch selbst
  static final Object SPERRE=new Object();

  public MySocket(Socket socket, MySocketListener listener) throws IOException
  { this.socket=socket;
    this.listener=listener;
    ein=new BufferedReader(new InputStreamReader(socket.getInputStream(),StandardCharsets.UTF_8));
    aus=new PrintWriter(new OutputStreamWriter(socket.getOutputStream(),StandardCharsets.UTF_8),true);
  }

  public MySocket(String host, int port, MySocketListener listener) throws IOException
  { this(new Socket(host,port),listener);
    start();
  }

  // liest Zeile fuer Zeile und meldet jede dem Listener, am Ende den Verbindungsabbruch
  public void run()
  { try
    { while ((nachricht=ein.readLine())!=null)
      { synchronized (SPERRE) { listener.nachrichtEmpfangen(this); } }
    }
    catch (IOException e) {}
    trenneVerbindung();
    synchronized (SPERRE) { listener.verbindungBeendet(this); }
  }

  public void sendeNachricht(String s)
  { aus.println(s); }

  public String holeNachricht()
  { return nachricht; }

  public void trenneVerbindung()
  { try
    { socket.close(); }
    catch (IOException e) {}
  }

  public Socket getSocket()
  { return socket; }
}
