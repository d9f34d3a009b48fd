/*
 * Icon button that carries a Nachricht and a recipient combo box, so a click handler can reach
 * both through the button.
 */
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;

@SuppressWarnings({"rawtypes","unchecked"}) //unterdrueckt Warnung zu rawtypes
public class JMyButton extends JButton
{ private Nachricht nachricht;
  private JComboBox empfaenger;
  
  public JMyButton(Nachricht nachricht, JComboBox cb, ImageIcon ii)
  { super(ii);
	this.nachricht=nachricht;
	this.empfaenger=cb;
  }

  public Nachricht getNachricht()
  { return nachricht; }

  public JComboBox getEmpfaenger() 
  { return empfaenger; }
}
