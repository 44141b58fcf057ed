/**
 * Holds static sound and music levels and a per-instance quality, with a speed set from the
 * quality. It stores the music level and quality in record 2 of the record store "game". load
 * reads them back if the store exists; otherwise it calls save, which creates the store with the
 * current values. It also converts longs to and from eight big-endian bytes.
 */
public final class SaveData {

	public static byte soundLevel = 1;
	
	// 0 by default
	public static byte musicLevel = 0;

	public byte quality = 2;

	public int speed;

	static {
		// Character width tables; nothing reads them
		byte[] upperCaseWidths = { 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
				9, 9, 9, 9, 9, 9, 8, 9, 9, 10, 9, 8, 9,
				6, 8, 8, 8, 8, 8, 8, 8, 8, 8,
				8, 4, 5, 5, 7, 4, 4, 8, 11, 4, 4, 7, 6 };
		// Each width array pairs by position with the char array after it: 49 entries in the first
		// pair and 77 in the second.
		char[] upperCaseChars = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
				'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z',
				'1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
				'?', ':', '[', ']', '/', '.', ',', '$', '%', '!', '\'', '-',
				' ' };
		byte[] mixedCaseWidths = { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8,
				7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 7, 7,
				6, 6, 6, 6, 6, 5, 6, 6, 4, 5, 6, 4, 8, 6, 6, 6, 6, 6, 5, 4,
				6, 6, 8, 6, 6, 6,
				5, 6, 6, 6, 6, 6, 6, 6, 6, 6,
				7, 3, 5, 5, 7, 3, 4, 7, 11, 3, 7, 5, 4, 7, 6 };
		char[] mixedCaseChars = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
				'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z',
				'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l',
				'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
				'y', 'z',
				'1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
				'?', ':', '[', ']', '/', '.', ',', '$', '%', '!', '+', '-',
				'\'', '*', ' ' };
	}

	public SaveData() {
		// The field initialiser has already set quality to 2, so this always takes case 2.
		switch (this.quality) {
		case 0:
			this.speed = 50;
			return;
		case 1:
			this.speed = 100;
			return;
		case 2:
			this.speed = 50;
			return;
		}
	}

	public final void save() {
		// A new store gets two empty records with ids 1 and 2, so record 2 exists for setRecord.
		// Record 1 stays empty.
		if (!RecordStoreHelper.exists("game")) {
			RecordStoreHelper.createStore("game");
			byte[] emptyRecord = new byte[0];
			for (byte b = 0; b < 2; b = (byte) (b + 1))
				RecordStoreHelper.addRecord("game", emptyRecord);
		}
		
		// Record 2 layout: byte 0 music level, byte 1 quality.
		byte[] record = new byte[2];
		record[0] = musicLevel;
		record[1] = quality;
		RecordStoreHelper.setRecord("game", 2, record);
	}

	public final boolean load() {
		if (RecordStoreHelper.exists("game")) {
			byte[] record = RecordStoreHelper.getRecord("game",
					2);
			// A zero-length record 2, as left by store setup before any save, keeps the current
			// values. true is still returned because the store exists.
			if (record.length > 0) {
				musicLevel = record[0];
				this.quality = record[1];
			}
			return true;
		}
		// With no store yet, save creates one holding the current values, and false tells the
		// caller that nothing was loaded.
		save();
		return false;
	}

	public static final long bytesToLong(byte[] bytes) {
		long l = 0L;
		for (byte b = 0; b <= 7; b++) {
			long l1;
			// A negative byte has its sign bit cleared in the caller's array, and 0x80 is ORed
			// back into the widened value, so it adds 0x80-0xFF instead of sign-extending. Final
			// bytes 1, -1 give 0x1FF = 511.
			if (bytes[b] < 0) {
				bytes[b] = (byte) (bytes[b] & Byte.MAX_VALUE);
				l1 = (bytes[b] | 0x80);
			} else {
				l1 = bytes[b];
			}
			l |= l1;
			if (b < 7)
				l <<= 8L;
		}
		return l;
	}

	public static final byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];
		for (byte b = 0; b <= 7; b = (byte) (b + 1))
			bytes[b] = (byte) (value >>> (7 - b) * 8);
		
		return bytes;
	}
}
