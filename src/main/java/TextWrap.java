/*
 * Breaks strings into line arrays. split cuts at a character, and wrap fits text to pixel widths
 * measured with a Font: it cuts at newlines first and hands only too-wide segments to wrapLine,
 * which breaks at the last space or tab that fit, or mid-word when there is none.
 */
import javax.microedition.lcdui.Font;

public final class TextWrap
{
  public static final String[] split (String p, char c)
  {
    char[] pc = p.toCharArray();
    ObjectList list = null;
    int pi = 0;
    for (int i = 0; i < pc.length; i++)
    {
      char cc = pc[i];
      if (cc == c)
      {
        if (list == null) list = new ObjectList();
        list.add (new String (pc, pi, i - pi));
        pi = i + 1;
      }
    }
    // With no separator the input string is returned whole, but a trailing separator yields an
    // empty last piece, e.g. "a,b," on ',' gives {"a","b",""}.
    if (list == null) return new String[] {p};
    list.add (new String (pc, pi, pc.length - pi));
    String[] rawResult = new String[list.count];
    return (String[]) list.toArray (rawResult);    
  }
  
  public static final String[] wrap (String p, Font f, int width, int firstWidth)
  {
    // Non-positive widths cannot be fitted, so the text comes back as one line.
    if (width <= 0 || firstWidth <= 0) return new String[] {p};
    boolean pln = p.indexOf ('\n') != -1;
    int pw = f.stringWidth (p);
    if (pw <= width && !pln) return new String[] {p};
    ObjectList list = new ObjectList();
    if (!pln) wrapLine (p, f, width, firstWidth, list);
    else
    {
      char[] pc = p.toCharArray();
      int pi = 0;
      char cc = ' ';
      for (int i = 0; i < pc.length; i++)
      {
        cc = pc[i];
        if (cc == '\n' || i == pc.length - 1)
        {
          String np = null;
          if (i == pc.length - 1)
            np = new String (pc, pi, i + 1 - pi);
          else np = new String (pc, pi, i - pi);
          int npw = f.stringWidth (np);
          if (npw <= width) list.add (np);
          else wrapLine (np, f, width, firstWidth, list);
          pi = i + 1;
          // Only the first line is held to width; every later line uses firstWidth.
          width = firstWidth;
        }
      }
      // Text that ends in a newline gets a final empty line.
      if (cc == '\n') list.add ("");
    }
    String[] rawResult = new String[list.count];
    return (String[]) list.toArray (rawResult);
  }
  
  private static final void wrapLine (String p, Font f,
                                      int width, int firstWidth,
                                      ObjectList outList)
  {
    char[] pc = p.toCharArray();
    int pi = 0;
    int fi = -1;
    int fw = 0;
    int w = 0;
    for (int i = 0; i < pc.length; i++)
    {
      char cc = pc[i];
      w += f.charWidth (cc);
      if (cc == '\n')
      {
        outList.add (new String (pc, pi, i - pi));
        fi = -1;
        pi = i + 1;
        w = 0;
        width = firstWidth;
        i = pi;
      }
      else if (w >= width && i > 0)
      {
        if (fi == -1)
        {
          outList.add (new String (pc, pi, i - pi));
          pi = i;
          w = f.charWidth (cc);
        }
        else
        {
          w -= fw;
          outList.add (new String (pc, pi, fi - pi));
          pi = fi + 1;
          fi = -1;
        }
        width = firstWidth;
      }
      else if (cc == ' ' || cc == '\t')
      {
        fi = i;
        fw = w;
      }
    }
    outList.add (new String (pc, pi, pc.length - pi));
  }
  
}
