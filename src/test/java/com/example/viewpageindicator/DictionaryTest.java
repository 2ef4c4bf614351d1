/*
 * Checks what happens when no dictionary file is on storage: launching MainActivityNew finishes it
 * at once and starts the download service with type miaohong. The test empties ansystem/汉字描红 under
 * the current storage root and under the root kept in ItemFragment's static SDROOT. It then
 * gathers the type extras of every started service aimed at that component.
 */
package com.example.viewpageindicator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DictionaryTest extends AppHarness {

	@Test
	public void withoutDictionariesTheAppClosesAndAsksForTheirDownload() throws Exception {
		// ItemFragment keeps the storage root of the first test in this JVM; empty both roots.
		File kept = new File((String) hidden(ItemFragment.class, "SDROOT", null));
		for (File root : new File[] { Environment.getExternalStorageDirectory(), kept }) {
			File[] dictionaries = new File(root, "ansystem/汉字描红").listFiles();
			// listFiles gives null when the folder is absent, so a missing folder counts as empty.
			for (File dictionary : dictionaries == null ? new File[0] : dictionaries) {
				assertTrue(dictionary.delete());
			}
		}
		launch();
		assertTrue(activity.isFinishing());
		ComponentName service = new ComponentName("com.garsavel.mskt.video",
				"com.garsavel.mskt.video.DownloadService");
		List<String> asked = new ArrayList<String>();
		for (Intent intent : shadowOf(activity).getAllStartedServices()) {
			if (service.equals(intent.getComponent())) {
				asked.add(intent.getStringExtra("type"));
			}
		}
		assertTrue(asked.contains("miaohong"));
	}
}
