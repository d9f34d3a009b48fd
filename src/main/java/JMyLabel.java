/*
 * Label showing the given text that also keeps a Nachricht for later retrieval.
 */
import javax.swing.JLabel;

public class JMyLabel extends JLabel
{ private Nachricht nachricht;
  
  public JMyLabel(Nachricht nachricht, String s)
  { super();
    this.setText(s);
	this.nachricht=nachricht;
  }

  public Nachricht getNachricht()
  { return nachricht; }
}
