/**
 * Preference which stores and retrieves a boolean.
 */
public final class BoolPreference extends Preference {
	public BoolPreference(String key, boolean defaultValue) {
		super(key, String.valueOf(defaultValue));
	}

	public final boolean getValue() {
		// Only the exact text "true" is true. "TRUE" or any other stored text reads as false.
		return "true".equals(value);
	}

	public final void setValue(boolean b) {
		setValue(String.valueOf(b));
	}
}
