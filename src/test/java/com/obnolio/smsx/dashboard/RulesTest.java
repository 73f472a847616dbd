/*
 * Checks under Robolectric the static rules of Config, the defaults and numeric flags of Info,
 * JsonReader's name extraction and failure results, and how ZoomableRelativeLayout maps a tap back
 * through a pinch zoom. Config's fields are static and live for the whole JVM, so the test saves
 * and restores them.
 */
package com.obnolio.smsx.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.obnolio.smsx.dashboard.model.Info;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.JsonReader;
import com.obnolio.smsx.dashboard.view.ZoomableRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: Config, Info and JsonReader parsing, the zoom's tap mapping. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void configBaseUrlLocaleIdAndCounterFlags() {
		// Saved so the finally block restores what other tests in the same JVM read.
		String version = Config.VERSION_NAME;
		String locale = Config.CURRENT_LOCALE;
		try {
			Config.VERSION_NAME = "2.5.1";
			// Only major and minor enter the URL: "2.5.1" must put "2.5" in place of %v.
			assertEquals(Config.baseUrlTemplate.replace("%v", "2.5"), Config.getBaseUrl());
			Config.VERSION_NAME = null;
			assertNull(Config.getBaseUrl());

			Config.CURRENT_LOCALE = "de_DE";
			// A full locale "de_DE" maps to id 1, while the bare language and null both give 2.
			assertEquals(1, Config.getCurrentLocaleId());
			Config.CURRENT_LOCALE = "de";
			assertEquals(2, Config.getCurrentLocaleId());
			Config.CURRENT_LOCALE = null;
			assertEquals(2, Config.getCurrentLocaleId());
		} finally {
			Config.VERSION_NAME = version;
			Config.CURRENT_LOCALE = locale;
		}

		// Reset first, since the static counter keeps the effect of earlier calls.
		Config.eeValue = 0;
		Config.setEeMinOneValue();
		Config.setEeMinOneValue();
		Config.setEeMinOneValue();
		Config.setEeMulMinTwoValue();
		// Three setEeMinOneValue calls and one setEeMulMinTwoValue must give 6, and one more
		// setEeMinOneValue must return to 0 and set bit 2 of the fake flags.
		assertEquals(6, Config.getEeValue());
		Config.setEeMinOneValue();
		assertEquals(0, Config.getEeValue());
		assertEquals(2, Config.getFakeFlags() & 2);
		// 'm' calls setEeMinOneValue and any other character calls setEeMulMinTwoValue; this run
		// must end at 0 with bits 1 and 2 set.
		for (char step : "mmtmtmtttm".toCharArray()) {
			if (step == 'm') {
				Config.setEeMinOneValue();
			} else {
				Config.setEeMulMinTwoValue();
			}
		}
		assertEquals(0, Config.getEeValue());
		assertEquals(3, Config.getFakeFlags() & 3);
	}

	@Test
	public void infoParsingDefaultsFlagsAndErrors() throws Exception {
		// An empty object counts as empty and gives the defaults, with Long.MAX_VALUE as the end
		// of validity.
		Info empty = new Info(new JSONObject("{}"));
		assertTrue(empty.isEmpty());
		assertEquals(-1, empty.getControllerType());
		assertTrue(empty.isListSearch());
		assertFalse(empty.isScale());
		assertEquals(Long.MAX_VALUE, empty.getValidTill());
		assertEquals("", empty.getCategory());
		assertTrue(new Info("/no/such/file.json").isEmpty());

		Info flags = new Info(new JSONObject("{\"title\":\"T\",\"bScale\":1,\"listSearch\":0,\"controllerType\":12,\"list\":[{\"title\":\"S\"}]}"));
		assertTrue(flags.isScale());
		assertFalse(flags.isListSearch());
		assertEquals(12, flags.getControllerType());
		assertEquals("S", flags.getList().get(0).getTitle());
		assertFalse(new Info(new JSONObject("{\"bScale\":2}")).isScale());

		// A list entry that is not an object leaves the title null although one was given, yet
		// source is still read.
		Info broken = new Info(new JSONObject("{\"title\":\"T\",\"source\":\"s\",\"list\":[1]}"));
		assertNull(broken.getTitle());
		assertEquals("s", broken.getSource());
		assertFalse(broken.isEmpty());
	}

	@Test
	public void jsonReaderStringArrayAndBrokenInput() throws Exception {
		// getStringArray returns the "n" value of each object in the named array, in array order.
		JsonReader index = new JsonReader("{\"f\":[{\"n\":\"a.png\",\"m\":\"1\"},{\"n\":\"b.json\",\"m\":\"2\"}],\"d\":[{\"m\":\"3\"}]}");
		assertEquals(2, index.getStringArray("f").length);
		assertEquals("b.json", index.getStringArray("f")[1]);
		try {
			index.getStringArray("d");
			fail("an entry without a name");
		} catch (JSONException expected) {
		}
		assertNull(new JsonReader("{\"f\":[").getJson());
		assertNull(new JsonReader(new java.io.File("/no/such/file.json")).getJson());
	}

	/**
	 * One pointer per x,y pair with ids 0 to n-1; down time and event time are both t.
	 */
	private static MotionEvent touch(long t, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void zoomMapsTapsBackThroughTheZoom() {
		ZoomableRelativeLayout plan = new ZoomableRelativeLayout(RuntimeEnvironment.getApplication());
		float[] tap = new float[2];
		plan.setSimpleClickListener((x, y) -> {
			tap[0] = x;
			tap[1] = y;
			return true;
		});
		plan.layout(0, 0, 400, 400);
		long t = SystemClock.uptimeMillis();
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// Two fingers 100 pixels apart around x 200 spread to 400 apart, a spreading pinch.
		plan.onTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 150, 200));
		plan.onTouchEvent(touch(t + 10, pointerDown, 150, 200, 250, 200));
		plan.onTouchEvent(touch(t + 20, MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
		plan.onTouchEvent(touch(t + 30, MotionEvent.ACTION_MOVE, 0, 200, 400, 200));
		plan.onTouchEvent(touch(t + 40, pointerUp, 0, 200, 400, 200));
		plan.onTouchEvent(touch(t + 50, MotionEvent.ACTION_UP, 0, 200));
		// The pinch must not reach the click listener, so tap[0] keeps its initial 0.
		assertEquals(0f, tap[0], 0f);

		// A short tap at (300,300) on the zoomed view must arrive at the listener as (250,250).
		plan.onTouchEvent(touch(t + 100, MotionEvent.ACTION_DOWN, 300, 300));
		plan.onTouchEvent(touch(t + 150, MotionEvent.ACTION_UP, 300, 300));
		assertEquals(250f, tap[0], 0.01f);
		assertEquals(250f, tap[1], 0.01f);
	}
}
