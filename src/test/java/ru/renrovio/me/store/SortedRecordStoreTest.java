/*
 * Checks SortedRecordStore on its own: the order of entries, the place findInsertIndex gives a
 * score, the limit of ten passed to insertRecord, deleteAll, and exists.
 */
package ru.renrovio.me.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.renrovio.me.Phone;

/** The score lists as Balls keeps them: highest first, ten at the most. RMS is in memory. */
public class SortedRecordStoreTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void ordersHighestFirstAndEqualScoresAsSaved() throws Exception {
		final SortedRecordStore store = new SortedRecordStore("Order", true);
		store.insertRecord("a", 5, 10);
		store.insertRecord("b", 9, 10);
		store.insertRecord("c", 5, 10);
		store.insertRecord("d", 1, 10);
		store.insertRecord("e", 5, 10);
		assertEquals("[1. b 9, 2. a 5, 3. c 5, 4. e 5, 5. d 1]", store.loadEntries().toString());
		// findInsertIndex gives the 1-based place a new score would take, after any equal scores:
		// 9 goes to 2, below the 9, and 5 to 5, below the three 5s.
		assertEquals(1, store.findInsertIndex(10));
		assertEquals(2, store.findInsertIndex(9));
		assertEquals(5, store.findInsertIndex(5));
		assertEquals(6, store.findInsertIndex(0));
		store.close();
	}

	@Test
	public void keepsTenAndDeletesAll() throws Exception {
		final SortedRecordStore store = new SortedRecordStore("Ten", true);
		for (int i = 1; i <= 10; i++) {
			store.insertRecord("p" + i, i, 10);
		}
		// A score equal to the lowest of ten filled places ranks 11, outside the list.
		assertEquals(11, store.findInsertIndex(1));
		// Inserting 20 into the full list pushes out the lowest, p1.
		store.insertRecord("top", 20, 10);
		assertEquals(10, store.loadEntries().size());
		assertEquals("[1. top 20, 2. p10 10, 3. p9 9, 4. p8 8, 5. p7 7, 6. p6 6, 7. p5 5, 8. p4 4, 9. p3 3, 10. p2 2]",
				store.loadEntries().toString());
		store.deleteAll();
		assertEquals(0, store.loadEntries().size());
		assertEquals(1, store.findInsertIndex(0));
		// the lists read above leave nothing listening to the store
		assertEquals(0, ((Vector) Phone.field(Phone.field(store, "store"), "recordListeners")).size());
		store.close();
		// deleteAll empties the store, but the store still exists after close.
		assertTrue(SortedRecordStore.exists("Ten"));
	}

	@Test
	public void aStoreNeverOpenedDoesNotExistAndIsNotMadeByAsking() {
		assertFalse(SortedRecordStore.exists("BallsNever"));
		// Asking a second time shows the first call did not create the store.
		assertFalse(SortedRecordStore.exists("BallsNever"));
	}
}
