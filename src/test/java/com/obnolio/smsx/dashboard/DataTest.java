/*
 * Runs under Robolectric against the sample content, in three tests. One syncs the app through the
 * English choice and queries the imported nomenclature. One resizes a sample icon. One writes a
 * PathEntry straight into the path database and checks the ContextHelper look-ups on it. Each test
 * releases its helpers and host in finally.
 */
package com.obnolio.smsx.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;

import com.j256.ormlite.dao.Dao;
import com.obnolio.smsx.dashboard.db.SmsxDatabaseHelper;
import com.obnolio.smsx.dashboard.helper.ContextHelper;
import com.obnolio.smsx.dashboard.helper.ImageHelper;
import com.obnolio.smsx.dashboard.model.PathEntry;
import com.obnolio.smsx.dashboard.model.SmsxNomenclature;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The public look-ups on imported data, image resizing and the path database's rules. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	/**
	 * Only the sort code is set, which is all the look-ups below read from the node.
	 */
	private static SmsxNomenclature node(String sort) {
		SmsxNomenclature node = new SmsxNomenclature();
		node.setSort(sort);
		return node;
	}

	/**
	 * Reads one column from every row and closes the cursor, so each assertion compares the full
	 * result in order.
	 */
	private static List<String> column(Cursor cursor, String name) {
		List<String> values = new ArrayList<>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(cursor.getColumnIndex(name)));
		}
		cursor.close();
		return values;
	}

	@Test
	public void nomenclatureLookUpsOnImportedData() throws Exception {
		// Runs the first start up to tapping the language, which imports the sample data before
		// the queries run.
		Host host = new Host().sync("English");
		SmsxDatabaseHelper db = SmsxDatabaseHelper.getHelper(host.app);
		try {
			// By these expectations, locale 2 yields the English text and locale 1 the German. An
			// empty filter keeps all children.
			assertEquals(List.of("Power tools"), column(db.getNomenCursor(node("0001"), "", 2), "text"));
			// "Saw" still returns Power tools while "Optics" returns nothing, so the filter
			// matches more than the node's own text.
			assertEquals(List.of("Power tools"), column(db.getNomenCursor(node("0001"), "Saw", 2), "text"));
			assertEquals(List.of(), column(db.getNomenCursor(node("0001"), "Optics", 2), "text"));
			assertEquals(List.of("Elektrowerkzeuge"), column(db.getNomenCursor(node("0001"), "", 1), "text"));

			assertEquals(List.of("Acme Tools", "Cobalt Systems"), column(db.getNomenExhcursor(node("0001"), "", 2), "name"));
			assertEquals(List.of("Cobalt Systems"), column(db.getNomenExhcursor(node("0001"), "Saws", 2), "name"));

			// In the sample, 0001 and 0002 have children and 0003 has none.
			assertTrue(db.nomenHasSubEntries("0001"));
			assertTrue(db.nomenHasSubEntries("0002"));
			assertFalse(db.nomenHasSubEntries("0003"));
		} finally {
			db.close();
			host.close();
		}
	}

	@Test
	public void imageResizeByFactorAndToSize() {
		String icon = Host.SAMPLE.getAbsolutePath() + "/graphics/icons/halls.png";

		BitmapDrawable half = (BitmapDrawable) ImageHelper.resize(RuntimeEnvironment.getApplication(), icon, 0.5f);
		// A factor of 0.5 halves the icon to 24 by 24.
		assertEquals(24, half.getBitmap().getWidth());
		assertEquals(24, half.getBitmap().getHeight());
		// Width and height are set exactly, 10 by 20.
		BitmapDrawable sized = (BitmapDrawable) ImageHelper.resize(RuntimeEnvironment.getApplication(), icon, 10, 20);
		assertEquals(10, sized.getBitmap().getWidth());
		assertEquals(20, sized.getBitmap().getHeight());
	}

	@Test
	public void pathsAreNormalisedAndEntriesCopiedByHash() throws Exception {
		ContextHelper paths = new ContextHelper(RuntimeEnvironment.getApplication());
		try {
			Dao<PathEntry, String> dao = paths.getDatabaseHelper().getPathEntryDao();
			PathEntry folder = new PathEntry("0123abcd", "a/b", PathEntry.PathEntryType.DIRINDEX, PathEntry.PathEntryRecurseType.ALL, 2);
			folder.setJsonInfo("{\"f\":[],\"d\":[]}");
			dao.create(folder);

			// "/a//b/" finds the entry stored as "a/b", so leading, trailing and doubled slashes
			// are dropped.
			assertEquals("{\"f\":[],\"d\":[]}", paths.jsonForLocalPath("/a//b/"));
			assertEquals("0123abcd", paths.entryForLocalPath("/a//b/").getMd5());
			assertNull(paths.entryForLocalPath("a/c"));
			assertNull(paths.resourceToLocalPath("local://a/c"));

			// Copies the entry with hash 0123abcd to c/d, JSON included. An unknown hash returns
			// null and creates no entry.
			PathEntry copy = paths.ensuredPathEntryByHashPath("0123abcd", "c/d");
			assertEquals("c/d", copy.getLocalPath());
			assertEquals("{\"f\":[],\"d\":[]}", paths.jsonForLocalPath("c/d"));
			assertNull(paths.ensuredPathEntryByHashPath("ffff0000", "e/f"));
			assertNull(paths.entryForLocalPath("e/f"));
		} finally {
			// Releases the helpers that the ContextHelper holds, as BaseActivity.onDestroy does.
			paths.onDestroy();
		}
	}
}
