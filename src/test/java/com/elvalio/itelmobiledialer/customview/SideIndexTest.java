/*
 * Checks that buildIndex gives one slot per initial at that initial's first row and leaves the
 * cursor open, and that setIndex adds one child per slot.
 */
package com.elvalio.itelmobiledialer.customview;

import static org.junit.Assert.*;

import android.database.MatrixCursor;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideIndexTest {
	@Test
	public void oneSlotPerInitialAtItsFirstRow() {
		MatrixCursor c = new MatrixCursor(new String[] { "display_name" });
		// Five rows give four slots: adam and Anna share one initial whatever the case, bob starts
		// B at row 2, and the empty name gets "#" at row 3.
		for (String n : new String[] { "adam", "Anna", "bob", "", "Carl" })
			c.addRow(new Object[] { n });
		ArrayList index = CustomLinearLayout.buildIndex(c, "display_name");
		assertEquals(4, index.size());
		assertArrayEquals(new Object[] { "B", 2 }, (Object[]) index.get(1));
		assertArrayEquals(new Object[] { "#", 3 }, (Object[]) index.get(2));
		assertFalse(c.isClosed());
		CustomLinearLayout layout = new CustomLinearLayout(RuntimeEnvironment.getApplication(), null);
		layout.setIndex(index);
		assertEquals(4, layout.getChildCount());
	}
}
