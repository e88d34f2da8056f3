/*
 * Persists report tasks in a fixed-size memory-mapped file until PeriodicReporter drains them.
 * Entries are found by their start field, which save fills from the task type. Saving a known type
 * either updates the values in place or rebuilds the table. loadAll returns every entry and then
 * empties the store.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.base.misc.utils.ValSerialize;
import com.baidu.bair.impl.svc.dispatch.Relay;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/*
 * Layout: int total length at offset 0, followed by entries of
 * [int length, int start, int end, (int key, long value)*].
 */
public final class SharedMemoryStore {
	private MappedFile file;
	/**
	 * Size in bytes of the mapping; any read or write past it fails the bounds check.
	 */
	private int capacity = 100 * 1024;
	private Object lock = new Object();

	public SharedMemoryStore(String fileName) {
		try {
			this.file = new MappedFile(fileName, this.capacity);
			// A newly created file gets total length 4, which means a length header and no
			// entries.
			if (this.file.modified) {
				writeInt(0, 4);
			}
		} catch (IOException e) {
			this.file = null;
			Log.e("create memoryfile failed!");
		}
	}

	/**
	 * Returns -1 when the four bytes do not fit in the mapping.
	 */
	private int readInt(int InMemoryPos) {
		byte[] bytesArray = new byte[4];
		try {
			this.file.read(bytesArray, InMemoryPos, 4);
		} catch (IndexOutOfBoundsException e) {
			Log.e("read bytes error!");
			return -1;
		}

		return ValSerialize.bytesToInt(bytesArray, 0);
	}

	private void writeInt(int InMemoryPos, int iVal) {
		byte[] bytesArray = ValSerialize.intToBytes(iVal);
		try {
			this.file.write(bytesArray, InMemoryPos, 4);
		} catch (IndexOutOfBoundsException e) {
			Log.e("write bytes error!");
		}
	}

	/**
	 * The entry length minus the 12-byte header gives the pair bytes, and each pair takes 12
	 * bytes, so a length of 36 holds two pairs. Values come back as decimal strings of the stored
	 * longs. Returns null when a pair read fails.
	 */
	private Relay.Task readEntry(int InMemoryPos) {
		Relay.Task task = null;
		synchronized (this.lock) {
			int entryLen = readInt(InMemoryPos);
			int start = readInt(InMemoryPos + 4);
			int end = readInt(InMemoryPos + 8);
			int extrasLen = entryLen - 12;
			byte[] extrasBytes = new byte[extrasLen];
			try {
				this.file.read(extrasBytes, InMemoryPos + 12, extrasLen);
			} catch (IndexOutOfBoundsException e) {
				Log.e("read bytes error!");
				return task;
			}

			Relay.Task slot = new ReportSlot(this, start, end);
			int count = extrasLen / 12;
			byte[] keyBytes = new byte[4];
			byte[] valueBytes = new byte[8];
			int i = 0;
			while (i < count) {
				try {
					this.file.read(keyBytes, InMemoryPos + 12 + i * 12, 4);
					this.file.read(valueBytes, InMemoryPos + 12 + i * 12 + 4, 8);
				} catch (IndexOutOfBoundsException e) {
					Log.e("read bytes error!");
					return task;
				}
				slot.data.put(ValSerialize.bytesToInt(keyBytes, 0),
						String.valueOf(ValSerialize.bytesToLong(valueBytes, 0)));
				i++;
			}
			task = slot;
		}
		return task;
	}

	/**
	 * For a new entry, writes the header, keys and values, then grows the total length by 12 plus
	 * 12 per pair. Otherwise only the 8-byte values are overwritten. Keys are written in ascending
	 * order, so an in-place update lines up only with an identical key set.
	 */
	private boolean writeEntry(int InMemoryPos, Relay.Task task, boolean isNewEntry) {
		int i = 0;
		synchronized (this.lock) {
			if (task == null) {
				return false;
			}
			int totalWriteLen = i + 12 + task.data.size() * 12;
			if (isNewEntry) {
				writeInt(InMemoryPos, totalWriteLen);
				writeInt(InMemoryPos + 4, task.type);
				writeInt(InMemoryPos + 8, task.end);
			}
			Iterator iterator = task.data.keySet().iterator();
			List arrayList = new LinkedList();
			while (iterator.hasNext()) {
				arrayList.add((Integer) iterator.next());
			}
			Collections.sort(arrayList);
			Iterator ite = arrayList.iterator();
			i = 0;
			while (ite.hasNext()) {
				Integer integer = (Integer) ite.next();
				String value = (String) task.data.get(integer);
				if (isNewEntry) {
					writeInt(InMemoryPos + 12 + i * 12, integer.intValue());
				}
				// Long.valueOf throws NumberFormatException for a value that is not a decimal
				// long.
				byte[] bytes = ValSerialize.longToBytes(Long.valueOf(value));
				try {
					this.file.write(bytes, InMemoryPos + 12 + i * 12 + 4, 8);
				} catch (IndexOutOfBoundsException e) {
					Log.e("write bytes error!");
				}
				i++;
			}

			if (isNewEntry) {
				writeInt(0, readInt(0) + totalWriteLen);
			}
		}
		return true;
	}

	/**
	 * Walks the entries from offset 4, stepping by each entry's length, and returns the offset
	 * whose start field matches, or -1. Example: a total of 76 holding two 36-byte entries checks
	 * offsets 4 and 40.
	 */
	private int findEntry(int start) {
		synchronized (this.lock) {
			int totalLen = readInt(0);
			int i = 4;
			while (true) {
				if (i >= totalLen) {
					return -1;
				}
				int startPt = readInt(i + 4);
				if (start == startPt) {
					return i;
				}
				int tmpLen = readInt(i);
				i += tmpLen;
			}
		}
	}

	public synchronized void save(Relay.Task task) {
		if (this.file == null || task == null) {
			return;
		}
		int inMemoryPos = findEntry(task.type);
		if (inMemoryPos == -1) {
			// A type not yet stored is appended at the current end of the table.
			writeEntry(readInt(0), task, true);
		} else {
			Relay.Task earlyTask = readEntry(inMemoryPos);
			// Key sets are compared after the merge; a key present in only one of them forces a
			// rebuild.
			task.merge(earlyTask);
			boolean needDelEntry = false;
			if (earlyTask.data.size() == task.data.size()) {
				Iterator ite = earlyTask.data.keySet().iterator();
				Iterator iteTask = task.data.keySet().iterator();
				while (ite.hasNext()) {
					Object object = ite.next();
					if (task.data.get(object) == null) {
						needDelEntry = true;
						break;
					}
				}
				while (iteTask.hasNext()) {
					Object object = iteTask.next();
					if (earlyTask.data.get(object) == null) {
						needDelEntry = true;
						break;
					}
				}
			} else {
				needDelEntry = true;
			}

			// The key set changed, so the entry no longer fits in place: rebuild the store.
			if (needDelEntry) {
				// loadAll resets the table, and then every entry, including this task, is appended
				// again from offset 4.
				HashMap mapTask = loadAll();
				mapTask.put(task.type, task);
				Iterator itTask = mapTask.keySet().iterator();
				while (itTask.hasNext()) {
					Object object = itTask.next();
					Relay.Task entry = (Relay.Task) mapTask.get(object);
					writeEntry(readInt(0), entry, true);
				}
			} else {
				writeEntry(inMemoryPos, task, false);
			}
		} 
	}

	/**
	 * Reading consumes the store: after collecting all entries, the total length is set back to 4,
	 * so the next call returns only entries saved since. Entries sharing a start value keep the
	 * later one.
	 */
	public synchronized HashMap loadAll() {
		HashMap mapTask = new HashMap();
		synchronized (this.lock) {
			int startPt;
			int entryLen;
			int totalLen = readInt(0);
			int i = 4;
			while (i < totalLen) {
				entryLen = readInt(i);
				startPt = readInt(i + 4);
				mapTask.put(Integer.valueOf(startPt), readEntry(i));
				i += entryLen;
			}
			writeInt(0, 4);
		}
		return mapTask;
	}

	private final class MappedFile {
		private MappedByteBuffer mappedByteBuffer;
		public boolean modified;
		private int size;

		/**
		 * A missing file is created and marked modified. Mapping len bytes read-write extends a
		 * shorter file to that size.
		 */
		public MappedFile(String fileName, int len) throws IOException {
			this.modified = false;
			this.size = len;
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
				this.modified = true;
			}
			FileChannel fileChannel = new RandomAccessFile(fileName, "rw").getChannel();
			this.mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0L, this.size);
			this.mappedByteBuffer.load();
		}

		/**
		 * Copies len bytes from file offset off into the start of bytes. Throws
		 * IndexOutOfBoundsException when either side is too short.
		 */
		public int read(byte[] bytes, int off, int len) {
			if (outOfBounds(bytes.length, 0, off, len)) {
				throw new IndexOutOfBoundsException();
			}
			((Buffer) this.mappedByteBuffer).position(off);
			this.mappedByteBuffer.get(bytes, 0, len);
			return len;
		}

		public void write(byte[] bytes, int off, int len) {
			if (outOfBounds(bytes.length, 0, off, len)) {
				throw new IndexOutOfBoundsException();
			}
			((Buffer) this.mappedByteBuffer).position(off);
			this.mappedByteBuffer.put(bytes, 0, len);
		}

		/**
		 * True when count exceeds the buffer, or when off plus count passes the mapped size.
		 */
		private boolean outOfBounds(int bufferLength, int bufferOffset, int fileOffset, int count) {
			if ((bufferLength < 0) || (count < 0) || (count > bufferLength + bufferOffset) || (fileOffset < 0) || (fileOffset > this.size) ||
					(count > this.size - fileOffset)) {
				return true;
			}
			return false;
		}
	}
}
