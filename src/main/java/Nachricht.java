/*
 * Holds one chat message and turns its text into and out of space-separated numbers with a Key;
 * generateHash fills what getHashCode returns, which is null until then.
 */
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Nachricht
{ private String absender;
  private String empfaenger;
  private String text;
  private byte[] hashCode;

  public Nachricht(String absender, String empfaenger, String text)
  { this.absender=absender;
    this.empfaenger=empfaenger;
    this.text=text;
  }

  public String getAbsender()
  { return absender; }

  public String getEmpfaenger()
  { return empfaenger; }

  public String getText()
  { return text; }

  public void generateHash()
  { try
    { hashCode=MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)); }
    catch (NoSuchAlgorithmException e)
    { e.printStackTrace(); }
  }

  public byte[] getHashCode()
  { return hashCode; }

  // verschluesselt den Text blockweise, die Bloecke als Zahlen durch Leerzeichen getrennt
  public String encrypt(Key k)
  { byte[] b=text.getBytes(StandardCharsets.UTF_8);
    // Blocks are one byte shorter than calcBlocksize, e.g. 63 bytes for 64, so 130 bytes give
    // three numbers; calcBlocksize must exceed 1 for the loop to advance.
    int bs=k.calcBlocksize()-1;
    String kr="";
    for (int i=0;i<b.length;i+=bs)
    { kr=kr+" "+k.encrypt(k.convert(Arrays.copyOfRange(b,i,Math.min(i+bs,b.length)))); }
    return kr.trim();
  }

  // entschluesselt einen mit encrypt verschluesselten Text, anderer Text bleibt wie er ist
  public String decrypt(Key k)
  { ByteArrayOutputStream b=new ByteArrayOutputStream();
    try
    { for (String z : text.split(" "))
      { b.writeBytes(k.convert(k.encrypt(new BigInteger(z)))); }
    }
    catch (NumberFormatException e)
    { return text; }
    return new String(b.toByteArray(),StandardCharsets.UTF_8);
  }
}
