// Stand-in for the outside network library: accepts connections on a port and hands each on as a MySocket.
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

public class MyServer extends Thread
{ private MyServerSocketListener listener;
  private int port;
  private ServerSocket serverSocket;
  private ArrayList<MySocket> sockets=new ArrayList<MySocket>();

  public MyServer(MyServerSocketListener listener, int port)
  { this.listener=listener;
    this.port=port;
  }

  public void starten()
  { try
    { serverSocket=new ServerSocket(port);
      start();
    }
    catch (IOException e)
    { e.printStackTrace(); }
  }

  public void run()
  { try
    { while (true)
      { MySocket s=new MySocket(serverSocket.accept(),listener);
        sockets.add(s);
        synchronized (MySocket.SPERRE) { listener.neuerClient(s); }
        s.start();
      }
    }
    catch (IOException e) {}
  }

  public void stoppen()
  { try
    { serverSocket.close(); }
    catch (IOException e) {}
    for (MySocket s : sockets)
    { s.trenneVerbindung(); }
  }
}
