/*
 * Keeps an int setting as an Integer together with its string form in the inherited value field;
 * setValue, resetToDefault and load update both. The constructor registers the key and default
 * text with the base class, and save and load go through the inherited storage under that key.
 */
import java.io.IOException;

/**
* Preference which stores and retrieves an int.
*/

public final class IntPreference extends Preference {
   
   public IntPreference(String k, int val) {
      initialize(k, val);
   }

    ////
    //// function to initialize data
    ////
   private void initialize(String k, int v) {
      defaultIntegerValue = new Integer(v);
      super.init(k, defaultIntegerValue.toString());
   }
   
    ////
    //// set/get: set and get for the int
    ////
   public final int getValue() {
      return integerValue.intValue();
   }
   
   public final void setValue(int b) {
      integerValue = new Integer(b);
      value = integerValue.toString();
   }

    ////
    //// utility functions
    ////
   public final void resetToDefault() {
      // Integer is immutable, so sharing the default object is enough to restore it.
      integerValue = defaultIntegerValue;
      value = integerValue.toString();
   }
   
   public final void save() {
      try {
         storage.save(integerValue, key);
         dirty = false;
      } catch (IOException ioe) {
         // The preference stays dirty after a failed write, so a later save can try again.
         dirty = true;
      }
   }
   
   public final void load() {
      try {
         integerValue = (Integer)storage.load(key);
         value = integerValue.toString();
      } catch (IOException ioe) {
         // A failed read falls back to the default, so value and integerValue still match.
         resetToDefault();
      }
   }

    ////
    //// data
    ////
   public Integer defaultIntegerValue;
   public Integer integerValue;
   
}
