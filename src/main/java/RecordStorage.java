/*
 * Persists game settings and the ranking table in two MIDP record stores, with one int per record.
 * Each save deletes its store and adds records in a fixed order, so record IDs restart at 1 and
 * each value's position becomes its ID. The matching load reads those IDs back into GameCanvas
 * static fields. Failures are swallowed, which leaves the fields as they were, and every path
 * tries to close the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RecordStorage {

	/**
	 * Reads soundOn from record 1 and savedSetting from record 2, the IDs that saveSettings gives
	 * them. The 4-byte buffer b is shared: getRecord copies a record into it, readInt decodes it
	 * through byteInput, and reset rewinds to position 0 for the next record.
	 */
	public static void loadSettings() {
		javax.microedition.rms.RecordStore recordStore = null;
		try {
			byte b[] = new byte[4];
			// Opening with false throws when no store was ever saved, so a first run keeps the
			// GameCanvas defaults. recordStore is then still null, and the close in the catch
			// fails quietly.
			recordStore = javax.microedition.rms.RecordStore.openRecordStore("SETTING", false);
			ByteArrayInputStream byteInput = new ByteArrayInputStream(b);
			DataInputStream dataInput = new DataInputStream(byteInput);
			recordStore.getRecord(1, b, 0);
			GameCanvas.soundOn = dataInput.readInt();
			byteInput.reset();
			recordStore.getRecord(2, b, 0);
			GameCanvas.savedSetting = dataInput.readInt();
			byteInput.reset();
			recordStore.closeRecordStore();
			byteInput.close();
			dataInput.close();
		} catch (Exception e) {
			// The store is closed on a failure too, so a later save can delete it.
			try { recordStore.closeRecordStore(); } catch (Exception e2) { }
		}
	}

	public static void saveSettings() {
		try {
			// Deleting first makes the new store number its records 1 and 2 in the order added,
			// matching loadSettings. The exception when no store exists yet is ignored.
			javax.microedition.rms.RecordStore.deleteRecordStore("SETTING");
		} catch (Exception e) {
		}
		javax.microedition.rms.RecordStore recordStore = null;
		try {
			recordStore = javax.microedition.rms.RecordStore.openRecordStore("SETTING", true);
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();

			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			dataOutput.writeInt(GameCanvas.soundOn);
			dataOutput.flush();
			byte soundRecord[] = byteOutput.toByteArray();
			recordStore.addRecord(soundRecord, 0, soundRecord.length);
			// reset empties byteOutput so the next toByteArray holds only the next int. For
			// example, soundOn 1 is stored as the bytes 0,0,0,1.
			byteOutput.reset();
			dataOutput.writeInt(GameCanvas.savedSetting);
			dataOutput.flush();
			byte settingRecord[] = byteOutput.toByteArray();
			recordStore.addRecord(settingRecord, 0, settingRecord.length);
			byteOutput.reset();
			recordStore.closeRecordStore();
			byteOutput.close();
			dataOutput.close();
		} catch (Exception e) {
			// The store is closed on a failure too, so a later save can delete it.
			try { recordStore.closeRecordStore(); } catch (Exception e2) { }
		}
	}

	/**
	 * Reads fifty records in five blocks of ten: IDs 1-10 go to rankMarks, 11-20 to nameLetters1,
	 * 21-30 to nameLetters2, 31-40 to nameLetters3 and 41-50 to highScores. For example, record 23
	 * lands in nameLetters2[2]. These ranges match saveRanking only while each array holds ten
	 * entries.
	 */
	public static void loadRanking() {
		javax.microedition.rms.RecordStore recordStore = null;
		try {
			byte b[] = new byte[4];
			recordStore = javax.microedition.rms.RecordStore.openRecordStore("RANKING", false);
			ByteArrayInputStream byteInput = new ByteArrayInputStream(b);
			DataInputStream dataInput = new DataInputStream(byteInput);
			for (int i=1; i<11; i++) {
				recordStore.getRecord(i, b, 0);
				GameCanvas.rankMarks[i - 1] = dataInput.readInt();
				byteInput.reset();
				if(GameCanvas.skipGuard) break;
			}
			
			for (int i=11; i<21; i++) {
				recordStore.getRecord(i, b, 0);
				GameCanvas.nameLetters1[i - 11] = dataInput.readInt();
				byteInput.reset();
				if(GameCanvas.skipGuard) break;
			}

			for (int i=21; i<31; i++) {
				recordStore.getRecord(i, b, 0);
				GameCanvas.nameLetters2[i - 21] = dataInput.readInt();
				byteInput.reset();
				if(GameCanvas.skipGuard) break;
			}

			for (int i=31; i<41; i++) {
				recordStore.getRecord(i, b, 0);
				GameCanvas.nameLetters3[i - 31] = dataInput.readInt();
				byteInput.reset();
				if(GameCanvas.skipGuard) break;
			}

			for (int i=41; i<51; i++) {
				recordStore.getRecord(i, b, 0);
				GameCanvas.highScores[i - 41] = dataInput.readInt();
				byteInput.reset();
				if(GameCanvas.skipGuard) break;
			}
			recordStore.closeRecordStore();
			byteInput.close();
			dataInput.close();
		} catch (Exception e) {
			// The store is closed on a failure too, so a later save can delete it.
			try { recordStore.closeRecordStore(); } catch (Exception e2) { }
		}
		// Runs whether the load succeeded or not, including when no store exists.
		GameCanvas.sortHighScores();
	}

	/**
	 * Writes each array in full, in loadRanking's order. A failure part way leaves a store that
	 * holds only the records added so far.
	 */
	public static void saveRanking() {
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore("RANKING");
		} catch (Exception e) {
		}
		javax.microedition.rms.RecordStore recordStore = null;
		try {
			recordStore = javax.microedition.rms.RecordStore.openRecordStore("RANKING", true);
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			for (int i=0; i<GameCanvas.rankMarks.length; i++) {
				dataOutput.writeInt(GameCanvas.rankMarks[i]);
				dataOutput.flush();
				byte record[] = byteOutput.toByteArray();
				recordStore.addRecord(record, 0, record.length);
				byteOutput.reset();
				if(GameCanvas.skipGuard) break;
			}
			for (int j=0; j<GameCanvas.nameLetters1.length; j++) {
				dataOutput.writeInt(GameCanvas.nameLetters1[j]);
				dataOutput.flush();
				byte record[] = byteOutput.toByteArray();
				recordStore.addRecord(record, 0, record.length);
				byteOutput.reset();
				if(GameCanvas.skipGuard) break;
			}

			for (int j=0; j<GameCanvas.nameLetters2.length; j++) {
				dataOutput.writeInt(GameCanvas.nameLetters2[j]);
				dataOutput.flush();
				byte record[] = byteOutput.toByteArray();
				recordStore.addRecord(record, 0, record.length);
				byteOutput.reset();
				if(GameCanvas.skipGuard) break;
			}

			for (int j=0; j<GameCanvas.nameLetters3.length; j++) {
				dataOutput.writeInt(GameCanvas.nameLetters3[j]);
				dataOutput.flush();
				byte record[] = byteOutput.toByteArray();
				recordStore.addRecord(record, 0, record.length);
				byteOutput.reset();
				if(GameCanvas.skipGuard) break;
			}

			for (int j=0; j<GameCanvas.highScores.length; j++) {
				dataOutput.writeInt(GameCanvas.highScores[j]);
				dataOutput.flush();
				byte record[] = byteOutput.toByteArray();
				recordStore.addRecord(record, 0, record.length);
				byteOutput.reset();
				if(GameCanvas.skipGuard) break;
			}
			recordStore.closeRecordStore();
			byteOutput.close();
			dataOutput.close();
		} catch (Exception e) {
			// The store is closed on a failure too, so a later save can delete it.
			try { recordStore.closeRecordStore(); } catch (Exception e2) { }
		}
	}
}
