/*
 * Stores objects as bytes in MIDP record stores and reads them back. save runs Serializer.write
 * into a byte array and hands the bytes to writeRecord; load reads the bytes and runs
 * Serializer.read on them. Without a held store, each name is its own record store whose first
 * record carries the data. With one, the SpriteList index maps names to record ids and is
 * rewritten into the record at indexRecordId after each new record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PersistentStore {
  private final int indexRecordId;
  private final RecordStore store = null;
  private final SpriteList index = null;

  public PersistentStore() {
    indexRecordId = -1;
  }

  /**
   * Looks the name up in the index; -1 means no record has been written for it.
   */
  private int findRecordId(String name) {
    Integer recordId;
    if ((recordId = (Integer)index.get(name)) != null) {
      return recordId.intValue();
    }
    return -1;
  }

  private void writeIndex(int recordId, String name)
    throws IOException, RecordStoreException
  {
    index.put(name, new Integer(recordId));

    Object[] keys = index.keys();

    ByteArrayOutputStream bios = new ByteArrayOutputStream();
    DataOutputStream dios = new DataOutputStream(bios);
    // Index record layout: the entry count, then each key as UTF followed by its record id as an
    // int.
    dios.writeInt(index.size);

    for (int i = 0; i < keys.length; i++) {
      String key = (String)keys[i];
      Integer id = (Integer)index.get(key);
      dios.writeUTF(key);
      dios.writeInt(id.intValue());
    }

    byte[] indexBytes = bios.toByteArray();
    store.setRecord(indexRecordId, indexBytes, 0, indexBytes.length);
    dios.close();
    bios.close();
  }

  public final void save(Object obj, String name) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);

    Serializer.write(obj, dos);

    byte[] bytes = bos.toByteArray();
    dos.close();
    bos.close();
    writeRecord(name, bytes);
  }

  private void writeRecord(String name, byte[] bytes) throws IOException {
    try {
      if (store == null)
      {
        // Opened with create set, so the first save of a name makes a new store.
        RecordStore store = RecordStore.openRecordStore(name, true);

        int id = -1;
        RecordEnumeration enumeration = store.enumerateRecords(null, null, false);

        // Only the first record id is taken; an empty store gets a new record, otherwise that
        // record is overwritten.
        while (enumeration.hasNextElement()) {
          id = enumeration.nextRecordId();
          break;
        }
        enumeration.destroy();

        try {
          if (id == -1) {
            store.addRecord(bytes, 0, bytes.length);
          } else {
            store.setRecord(id, bytes, 0, bytes.length);
          }
        } finally {
          // Closed even when the write throws.
          store.closeRecordStore();
        }
      }
      else {
        int id = findRecordId(name);
        if (id != -1) {
          store.setRecord(id, bytes, 0, bytes.length);
        } else {
          id = store.addRecord(bytes, 0, bytes.length);
          writeIndex(id, name);
        }
      }
    } catch (RecordStoreException rse) {
      // Record store failures reach callers as IOException carrying the exception's text.
      throw new IOException(rse.toString());
    }
  }

  public final Object load(String name) throws IOException {
    byte[] bytes = null;
    try {
    	RecordStore store;
    	RecordEnumeration enumeration;
    	
    	if (this.store != null) {
        int id = findRecordId(name);
        if (id == -1) {
          throw new IOException(name + " is unknown");
        }
        bytes = this.store.getRecord(id);
      } else {
        // Opened without create, so loading a name that was never saved raises
        // RecordStoreException, reported as IOException.
        store = RecordStore.openRecordStore(name, false);
        enumeration = store.enumerateRecords(null, null, false);
        try {
          bytes = enumeration.nextRecord();
        } finally {
          enumeration.destroy();
          store.closeRecordStore();
        }
      }
    } catch (RecordStoreException rse) {
      throw new IOException(rse.toString());
    }

    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
    DataInputStream dis = new DataInputStream(bis);

    return Serializer.read(dis);
  }
}
