/*
 * Keeps a key-to-bytes map in memory and persists it to a single RMS record store as alternating
 * records, with a key at 2i + 1 and its value at 2i + 2. loadAll fills the map from existing
 * pairs, while saveAll overwrites stored pairs in index order and appends new ones. Integers are
 * stored as five bytes, big-endian plus a check byte that getInt verifies.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class SaveStore {
	public static String storeName = "HugoIceCave.s60";
	/**
	 * Parallel vectors: the key at index i belongs to the value at index i, and keys are
	 * lowercase.
	 */
	public static Vector keys = new Vector();
	public static Vector values = new Vector();
	
	/**
	 * Checked first because opening with createIfNecessary would otherwise create an empty store.
	 */
	private static boolean storeExists() {
		String [] stores = RecordStore.listRecordStores();
		if (stores == null)
			return false;
		for (int x = 0; x < stores.length; x++) {
			if (storeName.equals(stores[x]))
				return true;
		}
		return false;
	}
	
	public static boolean loadAll() {
		if (!storeExists())
			return false;
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			int x, c = store.getNumRecords();
			// Record IDs start at 1, and an odd trailing record is ignored.
			for (x = 0; x < (c>>1); x++) {
				putBytes(
					new String(store.getRecord((x<<1) + 0 + 1)),
					store.getRecord((x<<1) + 1 + 1));
			}
			store.closeRecordStore();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static void saveAll() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			
			int x, c = store.getNumRecords();
			// Relies on the vector order matching record order, which holds because loadAll adds
			// pairs in record order and putBytes appends new keys at the end.
			for (x=0; x<c/2; x++) {
				byte b[] = ((String)keys.elementAt(x)).getBytes();
				byte b2[] = (byte[])values.elementAt(x);
				store.setRecord(x*2 + 0 + 1, b, 0, b.length);
				store.setRecord(x*2 + 1 + 1, b2, 0, b2.length);
			}
			// c counts records, so appending starts at key index c/2, the pair count.
			for (x=0; x<keys.size() - c/2; x++) {
				byte b[] = ((String)keys.elementAt(x + c/2)).getBytes();
				byte b2[] = (byte[])values.elementAt(x + c/2);
				store.addRecord(b, 0, b.length);
				store.addRecord(b2, 0, b2.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
			try {
				store.closeRecordStore();
			} catch (Exception e2) {
			}
		}
		
	}
	
	public static byte [] getBytes(String key) {
		key = key.toLowerCase();
		for (int x = 0; x < keys.size(); x++) {
			if (((String)keys.elementAt(x)).equals(key))
				return (byte[])values.elementAt(x);
		}
		return null;
	}
	
	public static String getString(String key) {
		byte [] bytes = getBytes(key);
		if (bytes != null)
			return new String(bytes);
		return null;
	}

	public static int getInt(String key) {
		byte [] bytes = getBytes(key);
		if (bytes != null) {
			// Converts the signed bytes to 0..255; the value needs at least five bytes.
			int 
				i1 = (bytes[0] < 0) ? bytes[0] + 256 : bytes[0],
				i2 = (bytes[1] < 0) ? bytes[1] + 256 : bytes[1],
				i3 = (bytes[2] < 0) ? bytes[2] + 256 : bytes[2],
				i4 = (bytes[3] < 0) ? bytes[3] + 256 : bytes[3];
			int crcCalc = 0,
				crc = 0;
			// A mismatch, like a missing key, returns 0, so a stored 0 cannot be told apart from a
			// failure.
			crcCalc += 64 - (i2&15);
			crcCalc += 32 - (i3&15);
			crcCalc += 15 - (i1&15);
			crcCalc += 15 - (i4&15);
			crc = (bytes[4] < 0) ? bytes[4] + 256 : bytes[4];
			if (crcCalc != crc) {
				System.out.println("CRC-fail in variable '" + key + "'");
				return 0;
			}
			return (i1<<24) + (i2<<16) + (i3<<8) + (i4<<0);
		}
		return 0;
	}
	
	public static void putString(String key, String value) {
		putBytes(key, value.getBytes());
	}
	
	public static void putInt(String key, int value) {
		int i1, i2, i3, i4, crc = 0;
		i1 = (value >> 24) & 255;
		i2 = (value >> 16) & 255;
		i3 = (value >>  8) & 255;
		i4 = (value >>  0) & 255;
		// Example: 0x01020304 gives 62 + 29 + 14 + 11 = 116.
		crc += 64 - (i2&15);
		crc += 32 - (i3&15);
		crc += 15 - (i1&15);
		crc += 15 - (i4&15);
		crc &= 255;
		putBytes(key,
			new byte []
			{ (byte) i1, (byte) i2, (byte) i3, (byte) i4, (byte) crc });
	}
	
	public static void putBytes(String key, byte [] value) {
		// Keys are case-insensitive, and replacement keeps the index so saveAll writes it to the
		// same records.
		key = key.toLowerCase();
		for (int x = 0; x < keys.size(); x++) {
			if (((String)keys.elementAt(x)).equals(key)) {
				values.setElementAt(value, x);
				return;
			}
		}
		keys.addElement(key);
		values.addElement(value);
		return;
	}
}
