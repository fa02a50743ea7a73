/*
 * Keeps each named store in memory as a map from record id to bytes and mirrors it to one file,
 * rewriting the whole file after every add or set. openRecordStore loads the file on the first
 * open and caches the object in openStores. Later opens share that object and raise openCount, and
 * each must be matched by closeRecordStore, which drops the cache entry at zero so the next open
 * reads the file again. The file holds nextId, the record count, then for each record its id,
 * length and bytes, all as DataOutputStream ints.
 */
package com.game.Engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.TreeMap;

/**
 * A J2ME record store kept as the file "name.rms" in the app's files directory. Every change is
 * written at once, so data lasts without a close. Record ids start at 1 and are never reused.
 */
public class RecordStore {

    /**
     * Holds the stores that have at least one open not yet closed, by name.
     */
    private static Hashtable<String, RecordStore> openStores = new Hashtable<String, RecordStore>();

    private String name;
    private File file;
    private int openCount;
    private int nextId = 1;
    /**
     * TreeMap keeps ids sorted, so save writes the records in ascending id order.
     */
    private TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();

    private RecordStore(String name, File file) {
        this.name = name;
        this.file = file;
    }

    private static File storeFile(String name) {
        return new File(Manager.manager.getContext().getFilesDir(), name + ".rms");
    }

    /**
     * Opening a store that is open already gives the same object and counts one more open.
     */
    public static synchronized RecordStore openRecordStore(String name, boolean createIfNecessary) throws IOException {
        RecordStore rs = openStores.get(name);
        if (rs == null) {
            File file = storeFile(name);
            rs = new RecordStore(name, file);
            if (file.exists()) {
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    // A file that is cut short ends in EOFException here, and the store is then
                    // neither returned nor cached.
                    rs.nextId = in.readInt();
                    int count = in.readInt();
                    for (int i = 0; i < count; i++) {
                        int id = in.readInt();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        rs.records.put(id, data);
                    }
                } finally {
                    in.close();
                }
            } else if (createIfNecessary) {
                // A new store is written at once as an empty file: nextId 1 and count 0, eight
                // bytes.
                rs.save();
            } else {
                throw new FileNotFoundException("no record store " + name);
            }
            openStores.put(name, rs);
        }
        rs.openCount++;
        return rs;
    }

    /**
     * Fails while the store is open, as in J2ME.
     */
    public static synchronized void deleteRecordStore(String name) throws IOException {
        if (openStores.get(name) != null) {
            throw new IOException("record store open " + name);
        }
        // File.delete gives false when no file exists, and that is reported as a missing store.
        if (!storeFile(name).delete()) {
            throw new FileNotFoundException("no record store " + name);
        }
    }

    public void closeRecordStore() throws IOException {
        synchronized (RecordStore.class) {
            if (openCount == 0) {
                throw new IOException("record store not open " + name);
            }
            if (--openCount == 0) {
                openStores.remove(name);
            }
        }
    }

    public synchronized int getNumRecords() {
        return records.size();
    }

    public synchronized int addRecord(byte[] data, int offset, int numBytes) throws IOException {
        // The bytes are copied, so the caller may reuse data afterwards; numBytes 0 stores an
        // empty record, which getRecord then returns as null.
        byte[] copy = new byte[numBytes];
        System.arraycopy(data, offset, copy, 0, numBytes);
        // Ids only grow: after adds that give 1, 2 and 3 the next is 4, and nextId is saved so
        // this holds across restarts.
        int id = nextId++;
        records.put(id, copy);
        save();
        return id;
    }

    public synchronized void setRecord(int id, byte[] data, int offset, int numBytes) throws IOException {
        // This is called only to check the id, so an unknown id throws before anything changes.
        record(id);
        byte[] copy = new byte[numBytes];
        System.arraycopy(data, offset, copy, 0, numBytes);
        records.put(id, copy);
        save();
    }

    /**
     * A copy of the record; null when it is empty.
     */
    public synchronized byte[] getRecord(int id) throws IOException {
        byte[] data = record(id);
        return data.length == 0 ? null : data.clone();
    }

    /**
     * Copies the record into buffer at offset and returns its length.
     */
    public synchronized int getRecord(int id, byte[] buffer, int offset) throws IOException {
        byte[] data = record(id);
        System.arraycopy(data, 0, buffer, offset, data.length);
        return data.length;
    }

    /**
     * Shared id check: every accessor of a single record throws IOException for an id that was
     * never added.
     */
    private byte[] record(int id) throws IOException {
        byte[] data = records.get(id);
        if (data == null) {
            throw new IOException("invalid record id " + id);
        }
        return data;
    }

    private void save() throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(nextId);
            out.writeInt(records.size());
            for (Integer id : records.keySet()) {
                byte[] data = records.get(id);
                out.writeInt(id);
                out.writeInt(data.length);
                out.write(data);
            }
        } finally {
            out.close();
        }
    }
}
