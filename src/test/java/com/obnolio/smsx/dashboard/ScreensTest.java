/*
 * Drives each screen end to end under Robolectric through the Host helper: every test first syncs
 * the sample content in a chosen language, then opens activities with a path or id argument, taps
 * views by their text, types into search and goes back, asserting on what is shown. Expected web
 * pages are built from ContextHelper's hashed local paths, and @After closes the host after each
 * test.
 */
package com.obnolio.smsx.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.obnolio.smsx.dashboard.activity.CompanyProfileActivity;
import com.obnolio.smsx.dashboard.activity.DashboardActivity;
import com.obnolio.smsx.dashboard.activity.DataListMenuActivity;
import com.obnolio.smsx.dashboard.activity.ErrorActivity;
import com.obnolio.smsx.dashboard.activity.ExhibitorActivity;
import com.obnolio.smsx.dashboard.activity.FloorplanActivity;
import com.obnolio.smsx.dashboard.activity.ListMenuActivity;
import com.obnolio.smsx.dashboard.activity.NewsActivity;
import com.obnolio.smsx.dashboard.activity.WebViewActivity;
import com.obnolio.smsx.dashboard.db.SmsxDatabaseHelper;
import com.obnolio.smsx.dashboard.helper.ContextHelper;
import com.obnolio.smsx.dashboard.model.SmsxAddress;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Every screen from the dashboard on, opened as the app opens it, behind the expiry check. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Set by each test; null if the test failed before building it, hence the check in close.
	 */
	private Host host;

	@After
	public void close() {
		if (host != null) {
			host.close();
		}
	}

	/**
	 * Finds the WebView in the current activity's window and returns the last URL it was asked to
	 * load.
	 */
	private String loadedPage() {
		return shadowOf(Host.webView(host.current().getWindow().getDecorView())).getLastLoadedUrl();
	}

	/**
	 * Expected URL of a local page: file scheme, storage root and the hashed name ContextHelper
	 * gives the path; the helper is destroyed even when the lookup throws.
	 */
	private String pageOf(String localPath) {
		ContextHelper paths = new ContextHelper(host.app);
		try {
			return Config.fileScheme + Config.STORAGE_ROOT + paths.hashForLocalPath(localPath);
		} finally {
			paths.onDestroy();
		}
	}

	@Test
	public void dashboardShowsTilesAndOpensTheirScreens() throws Exception {
		host = new Host().sync("English");
		host.open(DashboardActivity.class, "");

		for (String tile : new String[] { "Exhibitors", "Hall plans", "Favourites", "News", "Appointments", "Information" }) {
			View title = host.find(tile);
			Rect drawn = new Rect();
			// A tile counts as drawn only if its whole height is visible, so a clipped tile fails.
			assertTrue(tile, title.getGlobalVisibleRect(drawn) && drawn.height() == title.getHeight());
		}
		host.tap("Exhibitors");
		assertTrue(host.current() instanceof DataListMenuActivity);
		assertEquals("Exhibitors", host.current().getTitle());
	}

	@Test
	public void exhibitorSearchKeepsMatchingRowsOrShowsPlaceholder() throws Exception {
		host = new Host().sync("English");
		host.open(DataListMenuActivity.class, "local://json/exhibitors.json");
		assertTrue(host.shown("Acme Tools") && host.shown("Cobalt Systems"));

		// Typing "Br" must keep the matching exhibitor and drop Acme Tools; "Zz" matches none and
		// must show the placeholder.
		host.type("Br");
		assertTrue(host.shown("Brightline Optics"));
		assertFalse(host.screen(), host.shown("Acme Tools"));

		host.type("Zz");
		assertTrue(host.shown("No exhibitor matches your search."));
	}

	@Test
	public void exhibitorShowsDetailsAndTogglesFavourite() throws Exception {
		host = new Host().sync("English");
		host.open(ExhibitorActivity.class, "1");
		assertTrue(host.shown("Hauptstraße 1\n10115 Berlin\nGermany"));
		assertTrue(host.shown("+49 30 1234567"));

		// The toast confirms the add, and the favourites list opened next must contain the
		// exhibitor.
		host.tap("Add to favourites");
		assertEquals("Added to your favourites", ShadowToast.getTextOfLatestToast());
		host.open(DataListMenuActivity.class, "local://json/favorites.json");
		assertTrue(host.shown("Acme Tools"));
		host.tap("Acme Tools");
		host.tap("Remove from favourites");
		assertTrue(host.shown("Add to favourites"));
		// Going back after the removal must show the favourites list empty again.
		host.back();
		assertTrue(host.screen(), host.shown("You have no favourites yet."));
	}

	@Test
	public void exhibitorWithoutAddressShowsTheRest() throws Exception {
		host = new Host().sync("English");
		SmsxDatabaseHelper db = SmsxDatabaseHelper.getHelper(host.app);
		try {
			// Deletes the one address row stored under exhibitorId 103 straight in the database;
			// the screen for argument 3 must still open and show name and phone, but no country.
			DeleteBuilder<SmsxAddress, Long> addresses = db.<Dao<SmsxAddress, Long>, SmsxAddress>getSmsxDao(SmsxAddress.class).deleteBuilder();
			addresses.where().eq("exhibitorId", 103);
			assertEquals(1, addresses.delete());
		} finally {
			db.close();
		}
		host.open(ExhibitorActivity.class, "3");

		assertTrue(host.current() instanceof ExhibitorActivity);
		assertTrue(host.screen(), host.shown("Cobalt Systems") && host.shown("+33 1 2345678"));
		assertFalse(host.shown("France"));
	}

	@Test
	public void exhibitorOpensStandProfileAndNews() throws Exception {
		host = new Host().sync("English");
		host.open(ExhibitorActivity.class, "1");

		// Tapping the stand line opens the hall plan with A10 in the highlight colour; two backs
		// return to the exhibitor screen.
		host.tap("Hall 1 Stand A10");
		assertTrue(host.current() instanceof FloorplanActivity);
		assertEquals(host.app.getColor(R.color.standColorHighlight), ((ColorDrawable) host.find("A10").getBackground()).getColor());
		assertTrue(host.shown("Acme Tools"));
		host.back();
		host.back();

		host.tap("Company profile");
		assertTrue(host.current() instanceof CompanyProfileActivity);
		assertTrue(host.shown("Acme has made tools for trade and industry since 1950."));
		host.back();

		host.tap("News: New cordless drill");
		assertTrue(host.current() instanceof NewsActivity);
		assertTrue(host.shown("Shown at stand A10.\nNow with two batteries.\nAsk for a demo."));
	}

	@Test
	public void hallPlanScalesStandsAndShowsTheirExhibitors() throws Exception {
		host = new Host().sync("English");
		host.open(DataListMenuActivity.class, "local://json/halls.json");
		assertTrue(host.shown("Legend") && host.shown("Hall 1.0") && host.shown("Hall 2"));
		host.tap("Hall 1.0");

		View a10 = host.find("A10");
		View a12 = host.find("A12");
		View plan = (View) a10.getParent();
		// Stands A10 and A12 must have equal width within one pixel, share a top edge, sit left to
		// right without overlap and fit inside the plan.
		assertEquals(a10.getWidth(), a12.getWidth(), 1);
		assertEquals(a10.getTop(), a12.getTop());
		assertTrue(a10.getRight() < a12.getLeft() && a12.getRight() <= plan.getWidth());

		// Tapping A12 lists both of its exhibitors and highlights the stand.
		host.tap("A12");
		assertTrue(host.shown("Brightline Optics") && host.shown("Cobalt Systems"));
		assertEquals(host.app.getColor(R.color.standColorHighlight), ((ColorDrawable) a12.getBackground()).getColor());
		host.tap("Cobalt Systems");
		assertTrue(host.current() instanceof ExhibitorActivity);
		assertEquals("Cobalt Systems", host.current().getTitle());
		host.back();
		// After returning from the exhibitor, a second tap on A12 must show no popup.
		host.tap("A12");
		assertNull(host.popup());

		// Sends a new path to the running plan activity, then gives it window focus and idles
		// before checking that hall 2's B20 replaced A12.
		Intent hall2 = new Intent(host.app, FloorplanActivity.class).putExtra("path", "02.X");
		new Instrumentation().callActivityOnNewIntent(host.current(), hall2);
		host.current().onWindowFocusChanged(true);
		host.idle();
		assertTrue(host.screen(), host.shown("B20") && !host.shown("A12"));

		// An unknown hall path must end on the error screen.
		host.open(FloorplanActivity.class, "99.X");
		assertTrue(host.current() instanceof ErrorActivity);
	}

	@Test
	public void hallLegendOpensThePageOfTheChosenLanguage() throws Exception {
		host = new Host().sync("Deutsch");
		host.open(DataListMenuActivity.class, "local://json/halls.json");
		host.tap("Legend");

		assertTrue(host.current() instanceof WebViewActivity);
		// Choosing Deutsch must load the de_DE legend page and switch the app resources to
		// Locale.GERMANY.
		assertEquals(pageOf("html/legend/index-de_DE.html"), loadedPage());
		assertEquals(Locale.GERMANY, host.app.getResources().getConfiguration().locale);
	}

	@Test
	public void newsAndAppointmentListsShowOnlyTheirItems() throws Exception {
		host = new Host().sync("Deutsch");
		host.open(DataListMenuActivity.class, "local://json/news.json");
		// In German only the German news title shows.
		assertTrue(host.shown("Neuer Akkuschrauber"));
		assertFalse(host.shown("New cordless drill"));

		host.open(DataListMenuActivity.class, "local://json/appointments-we.json");
		// The appointments list shows two of the items but not Meet the makers, and tapping one
		// must land on the inconsistent-parameter error.
		assertTrue(host.shown("Drill demo") && host.shown("Lens talk"));
		assertFalse(host.shown("Meet the makers"));
		host.tap("Drill demo");
		assertTrue(host.current() instanceof ErrorActivity);
		assertTrue(host.shown(host.app.getString(R.string.err_callparaminconsistent)));
	}

	@Test
	public void listMenuShowsSectionsAndOpensEntries() throws Exception {
		host = new Host().sync("English");
		host.open(ListMenuActivity.class, "local://json/infos.json#100%25");
		assertTrue(host.current() instanceof ListMenuActivity);
		// Both section headings must show, and the entry Arrival opens its local page in a web
		// view.
		assertTrue(host.shown("Travel") && host.shown("At the fair"));

		host.tap("Arrival");
		assertTrue(host.current() instanceof WebViewActivity);
		assertEquals(pageOf("html/arrival.html"), loadedPage());
	}

	@Test
	public void errorScreenShowsTheErrorOrClosesAndReportsWithoutOne() throws Exception {
		host = new Host().sync("English");
		// A non-numeric exhibitor id must show the missing-parameter error, and Exit must leave
		// it.
		host.open(ExhibitorActivity.class, "not a number");
		assertTrue(host.current() instanceof ErrorActivity);
		assertTrue(host.shown(host.app.getString(R.string.err_callparammissing)));
		host.tap("Exit");
		assertFalse(host.current() instanceof ErrorActivity);

		// With no argument the error screen must close itself and leave exactly one report file in
		// the exception folder.
		host.open(ErrorActivity.class, null);
		assertFalse(host.current() instanceof ErrorActivity);
		File[] reports = new File(Config.STORAGE_ROOT + Config.savingPostingExceptionLocalPath).listFiles();
		assertNotNull(reports);
		assertEquals(1, reports.length);
	}
}
