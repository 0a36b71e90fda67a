/*
 * Runs the app from its launcher screen against the service replacement inherited from
 * ServiceTest, then renders the main screen to a PNG. Robolectric only records activity starts, so
 * the test reads the intent the launcher sent and builds that activity itself. The test waits
 * until the main screen's list, grid picture and first pager picture have loaded before drawing,
 * so the picture shows real content.
 */
package com.lanrator.mswk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrator.mswk.activity.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn test -Dtest=AppStart): launches the app from its launcher activity against the
 * service replacement, follows it to the main screen and saves that screen as
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ServiceTest {

	@Test
	public void start() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Native graphics set up their JNI class references on first use, which fails now and
		// then off the main thread; the first decoding happens here, before the image workers.
		File warm = new File(app.getCacheDir(), "warm.png");
		FileOutputStream warmOut = new FileOutputStream(warm);
		BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher)
				.compress(Bitmap.CompressFormat.PNG, 100, warmOut);
		warmOut.close();
		BitmapFactory.decodeFile(warm.getPath());
		// setup() takes the launcher through create, start and resume. Its move to the next screen
		// may come later, after background work, hence the wait that follows.
		Robolectric.buildActivity(LaunchActivity.class).setup();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		// The class comes from the recorded intent, so the test follows whatever screen the
		// launcher picked, and that activity gets the launcher's extras.
		final Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// All three must hold: list rows alone would leave the pictures blank in the saved image,
		// because images load on their own workers.
		waitFor(() -> ((ListView) main.findViewById(R.id.mListView)).getCount() > 0
				&& ((ImageView) main.findViewById(R.id.grid_img)).getDrawable() != null
				&& ((ImageView) ((ViewPager) main.findViewById(R.id.home_viewpager)).getChildAt(0)).getDrawable() != null);
		View screen = main.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size, which comes from the 360 by 640 dp,
		// xhdpi qualifiers on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so under Maven it lands in the module's
		// target folder.
		File png = new File("target/main-screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("The main screen of " + main.getClass().getSimpleName() + " is saved in " + png);
	}
}
