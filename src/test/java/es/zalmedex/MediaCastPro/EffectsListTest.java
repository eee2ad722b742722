/*
 * Checks the effects list on the radio tab. Metadata is registered for every raw resource under
 * MediaCast/Effects before start, so the list shows seven items. The test then adds Extra.mp3,
 * refreshes the list, finds the new row, opens its long-press menu and picks Delete. The file must
 * be gone, the list back to seven items, and the folder left with seven files.
 */
package es.zalmedex.MediaCastPro;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.audio.EffectItem;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The effects tab: the seven bundled effects, and delete from the long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsListTest {

	/**
	 * Returns -1 while the list has no adapter, which keeps that case apart from an empty list.
	 */
	static int count() {
		return FragmentRadio.effectsList.getAdapter() == null ? -1 : FragmentRadio.effectsList.getAdapter().getCount();
	}

	@Test
	public void listsBundledEffectsAndDeletes() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "MediaCast/Effects");
		for (String name : new File("src/main/res/raw").list()) {
			Robo.media(new File(dir, name).getPath(), 2000, 2, 44100);
		}
		Robo.start();
		ListView list = FragmentRadio.effectsList;
		// The count is the assertion message, so a timeout shows how many items were loaded.
		assertTrue("" + count(), Robo.waitFor(() -> count() == 7, 10000));

		// A downloaded effect shows after a pull to refresh; delete removes it (the bundled ones come back).
		File extra = Robo.mp3("cuack", "MediaCast/Effects", "Extra.mp3");
		Robo.media(extra.getPath(), 2000, 2, 44100);
		Robo.refresh(list);
		assertTrue("" + count(), Robo.waitFor(() -> count() == 8, 10000));
		int position = 0;
		while (!((EffectItem) list.getItemAtPosition(position)).path.equals(extra.getPath())) {
			position++;
		}
		// Scrolls the row into view; idle then lays it out. The child index is the position minus
		// the first visible position.
		list.setSelection(position);
		Robo.idle(100);
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete", menu.getListView().getItemAtPosition(0).toString());
		// The item at index 0 is the Delete entry checked above.
		menu.getListView().performItemClick(null, 0, 0);
		assertFalse(extra.exists());
		assertTrue("" + count(), Robo.waitFor(() -> count() == 7, 10000));
		assertEquals(7, dir.list().length);
	}
}
