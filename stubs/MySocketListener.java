// Stand-in for the outside network library: what a MySocket reports to its owner.
public interface MySocketListener
{ public void nachrichtEmpfangen(MySocket socket);
  public void verbindungBeendet(MySocket socket);
}
