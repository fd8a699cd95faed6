/*
 * Starts the app with mode argument 2 and checks that the welcome layout is shown and the table
 * layout hidden. It then checks that each of the four welcome buttons is visible and has its label
 * among the texts AppHost reads from the window.
 */
package net.norrara.bycyMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import java.util.List;
import net.norrara.AppHost;
import net.norrara.bycy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {

	@Test
	public void startShowsWelcomePageWithItsFourButtons() throws Exception {
		StartActivity activity = AppHost.start(2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_welcome).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_table).getVisibility());
		List<String> texts = AppHost.visibleTexts(activity.getWindow().getDecorView());
		for (int id : new int[] { R.id.welcome_vege, R.id.welcome_downdata, R.id.welcome_systemset, R.id.welcome_exit }) {
			View button = activity.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			// Each button is cast to TextView, so its label must be one of the visible texts, not
			// just laid out.
			assertTrue(texts.contains(((android.widget.TextView) button).getText().toString()));
		}
	}
}
