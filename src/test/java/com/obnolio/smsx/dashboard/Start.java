package com.obnolio.smsx.dashboard;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: serves the content, launches the launcher activity, prints the screen, then performs
 * each of the steps given in -Dsteps (separated by ";") and prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		Host host = new Host();
		host.launch();
		System.out.println(host.screen());
		// Without -Dsteps, only the first screen is printed.
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			if (step.equals("back")) {
				host.back();
			} else if (step.startsWith("type:")) {
				host.type(step.substring("type:".length()));
			} else if (step.equals("open:MainActivity")) {
				host.launch();
			} else if (step.startsWith("open:")) {
				String[] screen = step.substring("open:".length()).split(":", 2);
				host.open((Class<? extends Activity>) Class.forName("com.obnolio.smsx.dashboard.activity." + screen[0]),
						screen.length > 1 ? screen[1] : null);
			} else {
				// Any other step is the text of a view to tap.
				host.tap(step);
			}
			System.out.println(host.screen());
		}
		host.close();
	}
}
