/**
 * Orders objects by the lexical order of their toString values, and provides a static in-place
 * Shell sort usable with any Comparison.
 */
public final class ToStringComparator implements Comparison {
  static {
    new ToStringComparator();
  }
  
  private ToStringComparator() {}
  
  public final int compare(Object a, Object b) {
    return a.toString().compareTo(b.toString());
  }
  
  //Shell sort with the gaps 3 and 1
  public static void sort(Object[] a, Comparison comp) {  
    int i = 3;
    do {  
      for (int i2 = 0; i2 < a.length; i2++) {  
        int i3 = i2;
        Object t = a[i2];
        while (true) {
          // i3 >= i keeps a[i3 - i] in bounds while larger elements shift up by the gap.
          if (i3 >= i) {
            if (comp.compare(a[i3 - i], t) > 0) {
              a[i3] = a[i3 - i];
              i3 -= i;
              continue;
            }
          }
          break;
        }
        a[i3] = t;
      }
      if (i == 1) {
        break;
      }
      i >>= 1;
    } while (true);
    return;
  }
}
