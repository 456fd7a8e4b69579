/*
 * Stores named entries in a MIDP record store and reads them back sorted. Each record holds a
 * priority int, then a group int, then a UTF name, and the class orders records with its own
 * compare method. loadEntries enumerates the store in that order and numbers the entries from 1.
 * insertRecord and findInsertIndex work with those 1-based positions. The store is opened in the
 * constructor and stays open until close is called.
 */
package ru.renrovio.me.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The class is its own RecordComparator, and loadEntries passes it to enumerateRecords.
 */
public class SortedRecordStore implements RecordComparator {

	private RecordStore store = null;
	private boolean ascending;
	private String storeName;

	/**
	 * Opens without the create flag, so a store that does not exist raises RecordStoreException
	 * and the method returns false. A store that is found is closed again in finally, so no handle
	 * stays open.
	 */
	public static boolean exists(String name) {
	    RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			return true;
		} catch (RecordStoreException e){
			return false;
		} finally {
			if (store!=null)
				try {
					store.closeRecordStore();
				} catch (RecordStoreException e) {}
		}
	}
	public SortedRecordStore(String name, boolean ascending) throws RecordStoreException {
		this.storeName = name;
		this.ascending = ascending;
		// The true flag creates the store if it does not exist yet.
		this.store = RecordStore.openRecordStore(name, true);
	}
	public void close() {
		if (store!=null)
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
			}
	}


	/**
	 * Returns only -1 (rec1 first) or 1, never 0. When ascending is set, the larger priority comes
	 * first; when it is cleared, the smaller one does. Equal priorities are ordered by group,
	 * smaller group first. Equal groups give 1 in the ascending branch and -1 in the other.
	 * Example, ascending: priorities 5 and 3 give -1, so the record with 5 precedes the one with
	 * 3.
	 */
	public int compare(byte[] rec1, byte[] rec2) {
		ByteArrayInputStream bais1 = new ByteArrayInputStream(rec1);
		DataInputStream dis1 = new DataInputStream(bais1);
		ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
		DataInputStream dis2 = new DataInputStream(bais2);
		int prio1, group1, prio2, group2;
		try {
			prio1 = dis1.readInt();
			group1 = dis1.readInt();
			prio2 = dis2.readInt();
			group2 = dis2.readInt();
		} catch (IOException e) {
			return -1;
		}

		if (ascending)
			if (prio1>prio2)
				return -1;
			else if (prio1<prio2)
				return 1;
			else 
				if (group2>group1)
					return -1;
				else
					return 1;
		else
			if (prio1<prio2)
				return -1;
			else if (prio1>prio2)
				return 1;
			else 
				if (group2>=group1)
					return -1;
				else
					return 1;
	}
	/**
	 * The write order must match the reads in compare and loadEntries: two ints, then the UTF
	 * name. Returns false if either serialization or the store fails.
	 */
	private boolean appendRecord(String name, int prio, int group) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(prio);
			dos.writeInt(group);
			dos.writeUTF(name);
		} catch (IOException e) {
			return false;
		}
		byte[] raw = baos.toByteArray();
		try {
			store.addRecord(raw, 0, raw.length);
			return true;
		} catch (RecordStoreException e) {
			return false;
		}
	}
	/**
	 * pos is a 1-based position as numbered by loadEntries. Example: with five entries and pos 2,
	 * the entries at positions 2 to 5 are deleted and are not written back. When pos is greater
	 * than the count, nothing is deleted.
	 */
	public void insertRecord(String name, int prio, int pos) {
		Vector entries = loadEntries();
		// удалим все записи с позиции pos и выше
		if (entries.size()>=pos)
			for (int i=pos-1;i<entries.size(); i++)
				deleteRecord((RecordEntry) entries.elementAt(i));

		// Определим номер группы: самая большая группа среди записей
		// с тем же приоритетом + 1
		entries = loadEntries();
		int group = 0;
		for (int i=0;i<entries.size(); i++) {
			RecordEntry entry = (RecordEntry) entries.elementAt(i);
			// group ends at one more than the largest group already used for this priority, or at
			// 0 if no entry has it. The new record therefore sorts after its equals in compare.
			if (entry.getPriority()==prio && entry.group>=group)
				group = entry.group + 1;
		}
		// Добавим новую запись с приоритетом prio и номером группы group
		appendRecord(name, prio, group);
	}
	public boolean deleteRecord(RecordEntry e) {
		try {
			store.deleteRecord(e.recordId);
			return true;
		} catch (RecordStoreException e1) {
			return false;
		}
	}
	public void deleteAll() {
		Vector entries = loadEntries();
		for (int i=0;i<entries.size(); i++)
			deleteRecord((RecordEntry) entries.elementAt(i));
	}
	/**
	 * Returns the 1-based position of the first entry that the given priority should precede. In
	 * ascending mode that is the first entry with a smaller priority; otherwise it is the first
	 * with a larger one. If none matches, it returns count+1. Example, ascending, with priorities
	 * 5, 3, 1 and priority 4: index 1 matches, so the result is 2.
	 */
	public int findInsertIndex(int priority) {
		Vector entries = loadEntries();
		for (int i=0;i<entries.size(); i++) {
			int prio = ((RecordEntry) entries.elementAt(i)).getPriority();
			if (ascending) {
				if (priority>prio)
					return i+1;
			} else {
				if (priority<prio)
					return i+1;
			}
		}
		return entries.size() + 1;
	}
	public Vector loadEntries() {
		Vector result = new Vector();
		try {
			// Passing this as the comparator makes the enumeration follow compare. There is no
			// filter, and false means the enumeration does not track later changes to the store.
			RecordEnumeration re = store.enumerateRecords(null, this, false);
			int i = 1;
			while (re.hasNextElement()) {
				int recId = re.nextRecordId();
				ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(recId));
				DataInputStream dis = new DataInputStream(bais);
				try {
					int prio = dis.readInt();
					int group = dis.readInt();
					String name = dis.readUTF();
					result.addElement(new RecordEntry(name, prio, i++, group, recId));
				} catch (EOFException e) {
					return result;
				}
			}
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
		return result;
	}
    /**
     * A snapshot of one record. recordId lets deleteRecord remove it, and insertRecord reads group
     * directly.
     */
    public class RecordEntry {
		private String name;
		private int priority;
		private int recordId;
		private int position;
		private int group;
		RecordEntry(String name, int priority, int position, int group, int recordId) {
			this.name = name;
			this.priority = priority;
			this.position = position;
			this.recordId = recordId;
			this.group = group;
		}
		public String getName() {
			return name;
		}
		public int getPriority() {
			return priority;
		}
		public int getPosition() {
			return position;
		}
		public String toString() {
			return new StringBuffer().append(position).append(". ").append(name).append(" ").append(priority).toString();
		}
    }
}
