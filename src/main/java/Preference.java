/*
 * A named string setting kept in one shared PersistentStore under its key. Each preference set up
 * through init joins a static registry that loadAll and saveAll walk; the no-argument constructor
 * alone does not register it. dirty marks unsaved changes: save writes only when it is set and
 * keeps it after an IOException. load falls back to the default on an error or a null value.
 */
import java.io.IOException;

public class Preference {

    public static ObjectList registry = new ObjectList();
    public static final PersistentStore storage = new PersistentStore();

    public String key;
    public String value;
    public String defaultValue;
    public TextField listener;
    public boolean dirty;

    public Preference() {}

    public Preference(String aKey, String aDefault) {
	init(aKey, aDefault);
    }

    public final void init(String aKey, String aDefault) {
	key = aKey;
	defaultValue = aDefault;
	registry.add(this);
	dirty = true;
    }

    public final void setValue(String aValue) {
	value = aValue;
	dirty = true;
	// The listener field shows the new text; resetToDefault does not notify it.
	if (listener != null) { listener.setString(aValue); }
    }

    public void resetToDefault() {
	value = defaultValue;
	dirty = true;
    }
    
    public void save() {
	if (dirty) {
	    try {
		storage.save(value, key);
		dirty = false;
	    } catch (IOException e) {
		dirty = true;
	    }
	}
    }

    public void load() {
	try {
	    value = (String)storage.load(key);
	    dirty = false;
	} catch (IOException e) {
	    resetToDefault();
	}

	if (value == null) { resetToDefault(); }
    }

    public static void loadAll() {
	for (int i = 0; i < registry.count; i++) {
	    ((Preference)registry.get(i)).load();
	}
    }

    public static void saveAll() {
	for (int i = 0; i < registry.count; i++) {
	    ((Preference)registry.get(i)).save();
	}
    }
}
