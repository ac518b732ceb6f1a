/*
 * Keeps a most-recent-first list of entries in a record store. Record 1 holds the entry count as
 * decimal text, and records 2 to count+1 hold one entry each. The constructor reads the store, and
 * save writes it back only when dirty. The hooks parseRecord, formatRecord and sameValue convert
 * and compare entries, and subclasses can override them.
 */
import javax.microedition.rms.RecordStore;

public class PersistentHistory {
   public String storeName;
   public int maxSize;
   public ObjectList history;
   public boolean dirty = false;

   public PersistentHistory(int size, String name) {
      this.dirty = false;
      this.maxSize = size;
      this.storeName = name;
      history = new ObjectList(this.maxSize);
      // try to pull the value from record store
      RecordStore rs = null;
      // If the store is new and has no records, recordCount stays 0 and no entries are read.
      int numRecords = 0;
      int recordCount = 0;
      // the first record holds the number of stored entries.
      // records 2...n are the stored entries.
      try {
         rs = RecordStore.openRecordStore(storeName, true);
         numRecords = rs.getNumRecords();
         if (numRecords > 0) {
            byte[] b = rs.getRecord(1);
            String s = new String(b);
            recordCount = Integer.parseInt(s);
         }
         // Record ids start at 1, so a count of 3 reads records 2, 3 and 4.
         for (int i = 2; i <= recordCount + 1; i++) {
            byte [] x = rs.getRecord(i);
            Object obj = parseRecord(new String(x));
            if (obj != null) {
               history.add(obj);
            }
         }
         // The finally block still closes the store after this return; only a failed load reaches
         // the dirty flag below.
         return;
      } catch (ArithmeticException e) {
      } catch (Exception e) { 
         RequestQueueThread.log("initHistory: "+storeName+", record store open failed: " + e.getMessage());
      } finally {
         try {
            if (rs != null) rs.closeRecordStore();
         } catch (Exception e) {
         }
      }
      // loading did not complete, so the store has to be written again
      this.dirty = true;
   }

   public Object parseRecord(String rec) {
      return rec;
   }
   
   public String formatRecord(Object val) {
      return val.toString();
   }

   /**
    * A non-String argument is compared as an empty string.
    */
   public boolean sameValue(Object s1, Object s2) {
      String str1 = "";
      String str2 = "";
      if (s1 instanceof String) {
         str1 = (String) s1;
      }
      if (s2 instanceof String) {
         str2 = (String) s2;
      }
      return str1.equals(str2);
   }
   
   // save to record store
   public final void save() {
      if (!dirty) {
         return;
      }
      RecordStore rs = null;
      int numRecords = 0;
      int recordNum = 0;
      try {
         rs = RecordStore.openRecordStore(storeName, true);
         numRecords = rs.getNumRecords();
         recordNum = 0;
         // The count is capped at maxSize, so 12 entries with maxSize 10 write the count 10 and
         // records 2 to 11.
         int count = size();
         if (count > maxSize) {
            count = maxSize;
         }
         String countStr = "" + count;
         byte[] b = countStr.getBytes();
         // In an empty store, addRecord creates record 1 for the count; otherwise record 1 is
         // overwritten.
         if (numRecords <= recordNum) {
            rs.addRecord(b, 0, b.length);
         } else {
            rs.setRecord(recordNum + 1, b, 0, b.length);
         }
         recordNum++;
         for (int i = 0; i < count; i++) {
            recordNum++;
            String s = formatRecord(history.get(i));
            if (s != null) {
               b = s.getBytes();
               // Existing ids are overwritten in place and new ones are appended. Records beyond
               // count+1 left by a longer earlier save remain, but the constructor stops reading
               // at the stored count.
               if (recordNum <= numRecords) {
                  rs.setRecord(recordNum, b, 0, b.length);
               } else {
                  rs.addRecord(b, 0, b.length);
               }
            }
         }
      } catch (Throwable e) {
         RequestQueueThread.log("saveHistory: "+storeName+", failure: "+e.getMessage());
         // Returning here skips clearing dirty, so the next save writes everything again.
         this.dirty = true;
         return;
      } finally {
         try {
            if (rs != null) rs.closeRecordStore();
         } catch (Exception e) {
         }
      }
      this.dirty = false;
   }

   // add new object to the front of the list
   public void add(Object o) {
      // The list is marked dirty even when o is null.
      dirty = true;
      if (o == null) {
         return;
      }
      if (history == null) {
         history = new ObjectList(maxSize);
      }
      history.insert(0, o);
      // drop older copies of the new entry
      for (int i = 1; i < history.count; i++) {
         if (this.sameValue(o, history.get(i))) {
            history.remove(i);
         }
      }
   }

   // remove the object at the index
   public final void remove(int index) {
      dirty = true;
      if (history.count > 1) {
         history.remove(index);
      } else {
         // Removing the last entry drops the list; size, get and add all handle a null history.
         history = null;
      }
   }

   // remove the object at the index, keeping the last one
   public final void removeEntry(int index) {
      dirty = true;
      // Unlike remove, this never empties the list.
      if (history.count > 1) {
         history.remove(index);
      }
   }

   // get the object at the index
   public final Object get(int index) {
      if (history == null || history.count <= index) {
         return null;
      }
      return history.get(index);
   }

   // returns objectlist size
   public final int size() {
      if (history == null) return 0;
      return history.count;
   }

}
