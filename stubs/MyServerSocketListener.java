// Stand-in for the outside network library: what a MyServer reports to its owner.
public interface MyServerSocketListener extends MySocketListener
{ public void neuerClient(MySocket socket);
}
