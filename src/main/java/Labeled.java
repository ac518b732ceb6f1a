/**
 * Objects implementing this interface provide a label.
 *
 */
public interface Labeled {
	String getLabel();
}
