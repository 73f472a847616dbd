package com.obnolio.smsx.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnolio.smsx.dashboard.activity.ExpiredActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	private Host host;

	@After
	public void close() {
		if (host != null) {
			host.close();
		}
	}

	@Test
	public void firstStartSyncsImportsAndChecksExpiry() throws Exception {
		host = new Host();
		host.launch();
		System.out.println(host.screen());
		host.tap("English");
		System.out.println(host.screen());
		assertTrue(host.current() instanceof ExpiredActivity);
	}
}
