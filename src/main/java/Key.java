/*
 * Holds an RSA-style key as exponent e and modulus n, with an owner name, an optional picture and
 * an optional signature. Text, numbers and byte arrays are turned into a BigInteger, raised to e
 * mod n, and byte results are turned back into bytes. sign stores another key's encryption of a
 * hash over this key's description, which marks the key as signed.
 */
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;

import javax.imageio.ImageIO;

public class Key
{ private String name;
  private BigInteger n; 
  private BigInteger e;  
  private int BLOCKSIZE;
  private BufferedImage image;
  private String filename;
  private byte[] hashCode;
  
  public Key(String name, BigInteger e, BigInteger n)
  { this.name=name;
    this.n=n;
    this.e=e;
    this.image=image;
    hashCode=null;
    calcBlocksize();
  }
  
  public String getName()
  { return name; }

  public void setName(String name)
  { this.name=name; }
  
  public BigInteger getN()
  { return n; }

  public BigInteger getE()
  { return e; }

  public void setImage(String filename)
  { URL pic_url = getClass().getClassLoader().getResource(filename+".png");
    this.filename=filename;
    try
    { image=ImageIO.read(pic_url); }
    catch(IOException e)
    { e.printStackTrace(); }
  }

  public String getFilename()
  { return filename; }
  
  public BufferedImage getImage()
  { return image; }

  /**
   * Reads the characters as base-256 digits with the first one most significant, so "AB" gives
   * 65*256+66=16706.
   */
  private BigInteger convert(String text)
  { BigInteger i=BigInteger.ZERO; 
    for (int j=0;j<text.length();j++)
    { i=i.multiply(BigInteger.valueOf(256));
      i=i.add(BigInteger.valueOf(text.charAt(j)));
    }
    return i;
  }
  
  /**
   * Reads the bytes as unsigned and little-endian, with the last byte most significant, so {1,2}
   * gives 2*256+1=513.
   */
  public BigInteger convert(byte[] text)
  { BigInteger i=BigInteger.ZERO; 
    for (int j=text.length-1;j>=0;j--)
    { i=i.multiply(BigInteger.valueOf(256));
      int unsingedByte =text[j] & 0xff;
      i=i.add(BigInteger.valueOf(unsingedByte));
    }
    return i;
  }
  
  /**
   * Inverse of the byte-array convert: 513 gives {1,2}; high zero bytes are dropped, and zero
   * gives an empty array.
   */
  public byte[] convert(BigInteger i)
  { byte[] text=new byte[BLOCKSIZE]; 
	int j=0;
	int x=0;
    while (!i.equals(BigInteger.ZERO))
    {
      j=i.mod(BigInteger.valueOf(256)).intValue();
      i=i.divide(BigInteger.valueOf(256));
      text[x]=(byte) j;
      x++;
    }
  	byte[] result=new byte[x];
  	System.arraycopy(text, 0, result, 0, x);
  	return result;
  }

  /**
   * Finds the smallest k with 256^k >= n, so every value below n fits in k bytes; n=1000 steps
   * through 1, 256 and 65536, giving k=2.
   */
  public int calcBlocksize()
  { BigInteger bs=BigInteger.ONE;
    int size=1;
    while (bs.compareTo(n)<0)
    { bs=bs.multiply(BigInteger.valueOf(256)); size++;}
    BLOCKSIZE=size-1;
    return BLOCKSIZE;
  }
  
  public String encrypt(String text)
  { String kr="";
    BigInteger i=convert(text);
    i=i.modPow(e,n);
    // The ciphertext is returned as its decimal digits.
    kr=kr+i;
    return kr;
  }

  public BigInteger encrypt(BigInteger i)
  { i=i.modPow(e,n);
    return i;
  }
  
  public byte[] encrypt(byte[] text)
  { BigInteger i=convert(text);
    i=i.modPow(e,n);
    byte[] kr=convert(i);
    return kr;
  }

  public String toString(String name)
  { return "Key:Name="+name+",E="+getE()+",N="+getN();
  } //ermoeglicht es, meinen Schluessel in hashCode zu ueberfuehren
  
  public void sign(Key k, String name)
  { Nachricht dummy=new Nachricht("dummy","dummy",toString(name));
    dummy.generateHash();
    byte[] b=dummy.getHashCode();
    hashCode=k.encrypt(b);
  }
  
  public boolean isSigned()
  { return hashCode!=null; }
  
  public byte[] getHashCode()
  { return hashCode; }
  
}
