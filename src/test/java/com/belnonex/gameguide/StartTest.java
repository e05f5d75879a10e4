/*
 * Robolectric tests of app start: the launcher intent opens SplashActivity, which shows the
 * bundled splash picture and then starts MainActivity and finishes, and a splash picture saved to
 * the cache during a run is shown by the next SplashActivity. splashShown unwraps the SplashView's
 * bitmap back to the bitmap it was scaled from, so the resource id or file path it was decoded
 * from can be compared.
 */
package com.belnonex.gameguide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.activity.MainActivity;
import com.belnonex.gameguide.activity.SplashActivity;
import com.belnonex.sdk.adapp.ui.SplashView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmap;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

	/** The picture the splash shows, before it was scaled to the screen. */
	private static ShadowBitmap splashShown(SplashActivity splash) {
		// The casts assume the SplashView holds a BitmapDrawable.
		Bitmap shown = ((BitmapDrawable) ((SplashView) splash.findViewById(R.id.kkp_splashview)).getDrawable()).getBitmap();
		// getCreatedFromBitmap gives the source of the scaled bitmap; that source's shadow records
		// the resource or path it was decoded from.
		return shadowOf(shadowOf(shown).getCreatedFromBitmap());
	}

	@Test
	public void launcherShowsTheSplashThenTheHomeScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belnonex.dtcqgl");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		assertEquals(R.drawable.splash, splashShown(splash).getCreatedFromResId());
		// After 2000 ms the splash must have started MainActivity and be finishing.
		idle(2000);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void newSplashIsFetchedForTheNextStart() {
		File cached = new File(startApp().getCacheDir(), "splash.png");
		// The cache file exists once the new splash has been fetched; a new SplashActivity must
		// then decode from that path instead of the resource.
		waitFor("the new splash", cached::exists);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(cached.getAbsolutePath(), splashShown(splash).getCreatedFromPath());
	}
}
