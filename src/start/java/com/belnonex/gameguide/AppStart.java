package com.belnonex.gameguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.activity.MainActivity;
import com.belnonex.gameguide.activity.SplashActivity;
import com.belnonex.gameguide.model.HomePageItem;
import com.belnonex.gameguide.model.ListItem;
import com.belnonex.sdk.adapp.download.DownloadService;
import com.belnonex.stub.PromotionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here: mvn -q test -Dtest=AppStart
 * The host's part: the promotion server's stand-in, the launcher, the service the app starts,
 * and pictures of the splash and the home screen in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		PromotionServer server = new PromotionServer();
		server.proxyThrough();
		server.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup runs create, start and resume, so the splash is laid out and drawn before its
		// picture is taken.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		picture(splash, "target/splash.png");
		run(2000);
		// The splash's next started intent is used as it is and built as MainActivity; nothing
		// here checks which class it names.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand(0, 1) passes no flags and start id 1, which triggers DownloadService's
		// first scan for pending rows.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		run(3000);
		picture(main, "target/home.png");

		// The drawer's list is taken as the first child of the drawer layout.
		ListView drawer = (ListView) ((LinearLayout) main.findViewById(R.id.drawer)).getChildAt(0);
		for (int i = 0; i < drawer.getCount(); i++) {
			System.out.println("drawer: " + ((HomePageItem) drawer.getItemAtPosition(i)).getTitle());
		}
		ListView list = (ListView) main.findViewById(R.id.listview_act_list);
		// Starting at the header count skips header rows, so only data rows are cast to ListItem.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			System.out.println("guide: " + ((ListItem) list.getItemAtPosition(i)).getTitle());
		}
		System.out.println("pictures: target/splash.png target/home.png");
		server.stop();
	}

	/** Lets the app's looper and threads run for that long. */
	private static void run(long millis) throws InterruptedException {
		// Each step moves the main looper 100 ms forward in looper time and sleeps 20 ms of real
		// time so that background threads can make progress. For example, 2000 ms is 20 steps,
		// about 0.4 s of real time.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void picture(Activity activity, String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The decor view must already be laid out. A width or height of zero makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
