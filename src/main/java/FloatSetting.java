/*
 * Holds a float preference as a Float, with its string form kept in the inherited value field, and
 * passes the default's string to the base init. save and load go through the inherited storage by
 * key. A failed save leaves dirty set, and a failed load falls back to the default.
 */
import java.io.IOException;

public final class FloatSetting extends Preference {
    public Float floatValue;
    public Float defaultFloatValue;

    public FloatSetting(final String key, final float defaultValue) {
        this.initialize(key, defaultValue);
    }

    private void initialize(final String key, final float defaultValue) {
        this.defaultFloatValue = new Float(defaultValue);
        super.init(key, this.defaultFloatValue.toString());
    }

    /**
     * Unboxes floatValue, so setValue, resetToDefault or load must have run first.
     */
    public final float getValue() {
        return this.floatValue;
    }

    public final void setValue(final float newValue) {
        this.floatValue = new Float(newValue);
        this.value = this.floatValue.toString();
    }

    public final void resetToDefault() {
        this.floatValue = this.defaultFloatValue;
        this.value = this.floatValue.toString();
    }

    public final void save() {
        try {
            this.storage.save(this.floatValue, this.key);
            this.dirty = false;
        } catch (final IOException ignored) {
            this.dirty = true;
        }
    }

    public final void load() {
        try {
            this.floatValue = (Float)this.storage.load(this.key);
            this.value = this.floatValue.toString();
        } catch (final IOException ignored) {
            this.resetToDefault();
        }
    }
}
