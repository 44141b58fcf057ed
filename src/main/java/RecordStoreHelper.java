/*
 * Wraps record store access in static one-shot calls that each open the named store, act on it and
 * close it, turning any exception into a sentinel result. It also converts ints to and from four
 * big-endian bytes and opens resources as data streams.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {

	public static final boolean createStore(String storeId) {
		try {
			// Opening with create set means a store that already exists also returns true.
			RecordStore store = RecordStore.openRecordStore(storeId, true);
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * With create=false a missing store throws, which is reported as false.
	 */
	public static final boolean exists(String storeId) {
		try {
			RecordStore recordStore = RecordStore
					.openRecordStore(storeId, false);
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static final int addRecord(String storeId, byte[] data) {
		// Stays -1 if the store is missing or the add fails; otherwise it holds the new record id.
		int i = -1;
		try {
			RecordStore recordStore = RecordStore
					.openRecordStore(storeId, false);
			i = recordStore.addRecord(data, 0, data.length);
			recordStore.closeRecordStore();
			return i;
		} catch (Exception e) {
			return i;
		}
	}
	
	public static final boolean setRecord(String storeId, int recordId,
			byte[] data) {
		try {
			RecordStore recordStore = RecordStore
					.openRecordStore(storeId, false);
			recordStore.setRecord(recordId, data, 0, data.length);
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static final byte[] getRecord(String storeId, int recordId) {
		try {
			RecordStore recordStore = RecordStore
                    .openRecordStore(storeId, false);
			byte[] data = new byte[recordStore.getRecordSize(recordId)];
			recordStore.getRecord(recordId, data, 0);
			recordStore.closeRecordStore();
			return data;
		} catch (Exception exception) {
			// On failure the caller gets a one-byte array holding -1, not null.
			return new byte[] { -1 };
		}
	}
	
	public static final int bytesToInt(byte b0, byte b1,
			byte b2, byte b3) {
		// Big-endian: bytes 0, 0, 1, 2 give 258. Masking with 0xFF keeps negative bytes from
		// sign-extending. intToBytes reverses this.
		return ((b0 & 0xFF) << 24) + ((b1 & 0xFF) << 16)
				+ ((b2 & 0xFF) << 8) + (b3 & 0xFF);
	}
	
	public static final byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (value >> 24 & 0xFF);
		bytes[1] = (byte) (value >> 16 & 0xFF);
		bytes[2] = (byte) (value >> 8 & 0xFF);
		bytes[3] = (byte) (value & 0xFF);
		return bytes;
	}

	public static final DataInputStream openResourceStream(
			String path) {
		try {
			// path.getClass() is String, so a path starting with / resolves from the classpath
			// root.
			return new DataInputStream(path.getClass()
					.getResourceAsStream(path));
		} catch (Exception e) {
			return null;
		}
	}
	
}
