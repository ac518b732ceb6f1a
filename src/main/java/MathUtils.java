public final class MathUtils {
	private MathUtils(){}

  // rounds half away from zero
  public static int round(float f) {
    // Half rounds away from zero, e.g. 2.5 becomes 3 and -2.5 becomes -3.
    if (f < 0)
      return (int) (f - 0.5);
    else
      return (int) (f + 0.5);
  }
}
