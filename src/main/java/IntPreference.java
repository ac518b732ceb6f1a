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
      defaultValue2 = new Integer(v);
      super.init(k, defaultValue2.toString());
   }
   
    ////
    //// set/get: set and get for the int
    ////
   public final int getValue() {
      return value2.intValue();
   }
   
   public final void setValue(int b) {
      value2 = new Integer(b);
      value = value2.toString();
   }

    ////
    //// utility functions
    ////
   public final void resetToDefault() {
      value2 = defaultValue2;
      value = value2.toString();
   }
   
   public final void save() {
      try {
         storage.save(value2, key);
         dirty = false;
      } catch (IOException ioe) {
         dirty = true;
      }
   }
   
   public final void load() {
      try {
         value2 = (Integer)storage.load(key);
         value = value2.toString();
      } catch (IOException ioe) {
         resetToDefault();
      }
   }

    ////
    //// data
    ////
   public Integer defaultValue2;
   public Integer value2;
   
}
