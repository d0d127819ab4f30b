/*
 * Checks that a file picked in the chooser comes back as a URI that resolves to the file's path.
 * It also checks that a web URL is not treated as local.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
	@Test
	public void pickedFileComesBackAsItsPath() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "docs");
		dir.mkdirs();
		File file = new File(dir, "a.txt");
		file.createNewFile();
		FileChooserActivity a = Robolectric.setupActivity(FileChooserActivity.class);
		// Assumes the docs folder and then a.txt each sit at position 0 of their listing: the
		// first click opens the folder and the second picks the file.
		a.getListView().performItemClick(null, 0, 0);
		a.getListView().performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Uri uri = shadowOf(a).getResultIntent().getData();
		assertEquals(file.getPath(), FilePathResolver.getPath(a, uri));
		assertFalse(FilePathResolver.isLocal("https://example.org/a.jpg"));
	}
}
