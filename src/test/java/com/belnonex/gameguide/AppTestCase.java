package com.belnonex.gameguide;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.activity.MainActivity;
import com.belnonex.gameguide.activity.SplashActivity;
import com.belnonex.gameguide.common.Constants;
import com.belnonex.gameguide.common.ImageViewLoader;
import com.belnonex.gameguide.common.MainApplication;
import com.belnonex.sdk.adapp.common.GobalObserver;
import com.belnonex.sdk.adapp.download.DownloadService;
import com.belnonex.sdk.adapp.ui.AdAppListActivity;
import com.belnonex.sdk.common.net.HttpStringRequest;
import com.belnonex.stub.PromotionServer;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the app as the host does: the promotion server's stand-in runs and the JVM's
 * http and https proxies point at it. Afterwards the app's singletons are dropped, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected PromotionServer server;
	private ServiceController<DownloadService> downloadService;

	@Before
	public void startServer() throws Exception {
		server = new PromotionServer();
		server.proxyThrough();
		server.start();
	}

	@After
	public void endProcess() throws Exception {
		server.stop();
		if (downloadService != null) {
			downloadService.destroy();
		}
		Object observer = take(GobalObserver.class);
		if (observer != null) {
			((GobalObserver) observer).close();
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("GobalObserver$RefreshThread")) {
				thread.stop();
			}
		}
		Object http = take(HttpStringRequest.class);
		if (http != null) {
			((HttpStringRequest) http).getRequestQueue().stop();
		}
		take(ImageViewLoader.class);
		MainApplication.setShowGame(false);
		MainApplication.setThisAppInfo(null);
		new File(Constants.SDFilePath + "db/gameguide.db").delete();
		MobclickAgent.getEvents().clear();
	}

	/** Clears a singleton's mInstance, giving back what it held. */
	private static Object take(Class<?> type) throws Exception {
		Field field = type.getDeclaredField("mInstance");
		field.setAccessible(true);
		Object instance = field.get(null);
		field.set(null, null);
		return instance;
	}

	/** Runs the main looper, while the app's threads and the server work, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			idle(50);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A package, as if the user had installed it. */
	protected static void install(String packageName, String label, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The host runs the download service that the app asked for. */
	protected void runDownloadService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		downloadService = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	/** The launcher, its splash time, then the home screen it opens, with its list loaded. */
	protected MainActivity startApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle(500);
		return main;
	}

	/** The home screen's game-list button, once the server says to show it, opens the list. */
	protected static ActivityController<AdAppListActivity> openGameList(MainActivity main) {
		final View button = main.findViewById(R.id.titlebar_base_applist);
		waitFor("the game-list button", () -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		ActivityController<AdAppListActivity> list = Robolectric.buildActivity(AdAppListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		waitFor("page 0", () -> rows(list.get()).getCount() > 2);
		return list;
	}

	protected static ListView rows(AdAppListActivity list) {
		return (ListView) list.findViewById(R.id.listview_applist);
	}

	/** The action button of the row at position (0 is the first game), as laid out. */
	protected static TextView action(ListView list, int position) {
		idle(100);
		View row = list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
		return (TextView) row.findViewById(R.id.text_activity_adapplist_listitem_action);
	}
}
