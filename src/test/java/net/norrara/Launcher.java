/*
 * Starts the app in the model given by the "model" property (default 2), then clicks each view
 * named in "clicks" in turn, letting the main looper run after each. It then draws the window's
 * decor view into an ARGB bitmap, writes it to the "screen" path as a PNG and prints every visible
 * text AppHost finds under that view. Clicks resolve against the activity first and the newest
 * dialog second.
 */
package net.norrara;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import net.norrara.bycyMain.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does (BYCYApp from the manifest, then StartActivity) against a
 * running stub server, saves what the screen shows as a PNG and prints its visible texts.
 * Run: mvn -q test -Dtest=Launcher -Dstub.port=6000 [-Dmodel=2] [-Dscreen=target/screen.png]
 * [-Dclicks=welcome_vege,...] (view ids clicked in turn before the screenshot, on the screen or
 * in the newest dialog; "type:01.1234" types into the newest input dialog and presses OK).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Launcher {

	@Test
	public void launch() throws Exception {
		StartActivity activity = AppHost.start(Integer.getInteger("model", 2));
		// With no "clicks" property the split yields one empty string, which the isEmpty check
		// below skips.
		for (String name : System.getProperty("clicks", "").split(",")) {
			if (name.startsWith("type:")) {
				// Everything after the five-character "type:" prefix is handed to AppHost.type as
				// the text to enter.
				AppHost.type(name.substring(5));
			} else if (!name.isEmpty()) {
				// getIdentifier returns 0 when the name is not an id of the app's own package.
				int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
				if (id == 0)											// a dialog button: button1 (OK), button3, ...
					id = activity.getResources().getIdentifier(name, "id", "android");
				View view = activity.findViewById(id);
				// A view that is missing or hidden on the activity is looked up in the newest
				// dialog instead.
				if (view == null || !view.isShown())
					view = ShadowDialog.getLatestDialog().findViewById(id);
				view.performClick();
				AppHost.idle();
			}
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String file = System.getProperty("screen", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
		for (String text : AppHost.visibleTexts(screen))
			System.out.println(text);
	}
}
