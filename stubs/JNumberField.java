// Stand-in for the outside Swing library's number field.
import javax.swing.JTextField;

public class JNumberField extends JTextField
{ public int getInt()
  { return Integer.parseInt(getText().trim()); }
}
