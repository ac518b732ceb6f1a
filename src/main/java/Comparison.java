/**
 * Interface for comparators used in sorting lists of items.
 * 
 *
 */
public interface Comparison {
	/** 
	 * Compares two Objects.
	 * 
	 * @param v1 the first object
	 * @param v2 the second object
	 * @return the comparison result
	 */
	int compare(Object v1, Object v2);
}
