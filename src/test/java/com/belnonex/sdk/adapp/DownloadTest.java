/*
 * Robolectric tests of game downloads: a click on a game's action enqueues a download that both
 * DownloadProvider and table_download hold, the download service writes the APK to the public
 * Downloads folder, the installer intent follows, and the row's action label follows each state.
 * Further tests cover the article page's download button, pausing, resuming and deleting in
 * AdAppDownManagerActivity, clearing a download once its package is installed, and a failed
 * download. downloadRow reads table_download directly and downloads() counts the provider's rows,
 * so every test can check both records of the same download.
 */
package com.belnonex.sdk.adapp;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.AppTestCase;
import com.belnonex.gameguide.activity.InfoActivity;
import com.belnonex.gameguide.activity.MainActivity;
import com.belnonex.gameguide.model.ListItem;
import com.belnonex.sdk.adapp.common.GobalObserver;
import com.belnonex.sdk.adapp.common.KKPDBHelper;
import com.belnonex.sdk.adapp.download.DownloadProvider;
import com.belnonex.sdk.adapp.ui.AdAppDownManagerActivity;
import com.belnonex.sdk.adapp.ui.AdAppListActivity;
import com.belnonex.sdk.adapp.ui.DownloadManagerAdapter;
import com.belnonex.stub.PromotionServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestCase {
	/**
	 * Package of the game at list position 1, and the file its APK is saved as in the public
	 * Downloads folder.
	 */
	private static final String XINGHAI = "com.example.xinghai";
	private static final File XINGHAI_APK = new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "星海指挥官_1.1.0.apk");

	private static void waitForAction(ListView list, int position, String text) {
		// Polls until the action label at that position reads the text; the description names row
		// and text if the wait fails.
		waitFor("row " + position + " to show " + text, () -> text.equals(action(list, position).getText().toString()));
	}

	/** down_statu, total_size and downloaded_sofar of the package's row in table_download. */
	private static long[] downloadRow(String packageName) {
		// Opens its own readable database on each call and closes it, so it can be polled many
		// times.
		SQLiteDatabase db = new KKPDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select down_statu, total_size, downloaded_sofar from table_download where p_package_name=?",
				new String[] { packageName });
		// Null when the package has no row, which the tests use to see that a download was
		// removed; otherwise the values follow the select's column order.
		long[] row = cursor.moveToFirst() ? new long[] { cursor.getLong(0), cursor.getLong(1), cursor.getLong(2) } : null;
		db.close();
		return row;
	}

	private static int downloads() {
		// No selection, so every row the provider holds is counted.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DownloadProvider.CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static byte[] served(String name) throws Exception {
		// The file the server hands out, read from stubs/server/files/apk under the working
		// directory, for a byte-for-byte comparison.
		return Files.readAllBytes(new File("stubs/server/files/apk", name).toPath());
	}

	@Test
	public void downloadedGameLandsInDownloadsAndOffersTheInstaller() throws Exception {
		ListView list = rows(openGameList(startApp()).get());
		// Position 1 is the first game after the list's header; before any click its label reads
		// download.
		assertEquals("下 载", action(list, 1).getText().toString());
		action(list, 1).performClick();
		// The click alone enqueues one download, before the service has run.
		assertEquals(1, downloads());
		runDownloadService();
		// downloadRow is called twice because the row may not exist yet on early polls; once
		// status 8 is reached, the stored total size must equal the served file's length.
		waitFor("status 8", () -> downloadRow(XINGHAI) != null && downloadRow(XINGHAI)[0] == 8);
		assertEquals(served("xinghai.apk").length, downloadRow(XINGHAI)[1]);
		assertArrayEquals(served("xinghai.apk"), Files.readAllBytes(XINGHAI_APK.toPath()));
		Application app = RuntimeEnvironment.getApplication();
		// The installer is started after the download completes, so it is polled for rather than
		// expected at once.
		waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer intent must carry the APK MIME type and a file URI to the saved APK.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(XINGHAI_APK), install.getData());
		waitForAction(list, 1, "安 装");
	}

	@Test
	public void articleDownloadEnqueuesThisGameOnce() {
		MainActivity main = startApp();
		// The article's download button needs both this game's info and the game list loaded, so
		// both are waited for.
		waitFor("this game and the game list", () -> main.findViewById(R.id.titlebar_base_applist).getVisibility() == View.VISIBLE
				&& com.belnonex.gameguide.common.MainApplication.getThisAppInfo() != null);
		((ListView) main.findViewById(R.id.listview_act_list)).performItemClick(null, 1, 0);
		// Item 1 of the guide list is the first article below the ad header; its intent is
		// replayed into InfoActivity.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView action = (TextView) info.findViewById(R.id.text_activity_info_action);
		assertEquals("下  载", action.getText().toString());
		action.performClick();
		assertEquals("已加入至下载列表！", ShadowToast.getTextOfLatestToast());
		// A second click on the same game enqueues nothing: it gets a different toast and the
		// count stays 1.
		action.performClick();
		assertEquals("已经在下载列表中！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, downloads());
		// The download is for this app's own game package, not one from the game list.
		assertNotNull(downloadRow("com.example.yingxiongyuanzheng"));
	}

	@Test
	public void downloadListPausesResumesAndCancels() throws Exception {
		ActivityController<AdAppListActivity> games = openGameList(startApp());
		// Taken while the screens are alive so its observer count can be checked after both are
		// destroyed.
		GobalObserver observer = GobalObserver.getInstance(games.get());
		// A server that has not started yet holds the download at its first byte.
		server.stop();
		server = new PromotionServer();
		server.proxyThrough();
		action(rows(games.get()), 1).performClick();
		runDownloadService();
		// The title bar button opens the download manager; its intent is replayed into
		// AdAppDownManagerActivity.
		games.get().findViewById(R.id.titlebar_base_downloadmanager).performClick();
		ActivityController<AdAppDownManagerActivity> controller = Robolectric.buildActivity(AdAppDownManagerActivity.class,
				shadowOf(games.get()).getNextStartedActivity()).setup();
		AdAppDownManagerActivity manager = controller.get();
		ListView list = (ListView) manager.findViewById(R.id.listview_downloadmanager);
		waitForAction(list, 0, "0%");
		// A separate adapter over all of table_download checks that row 0 binds the game's name.
		Cursor rows = new KKPDBHelper(manager).getReadableDatabase().rawQuery("select * from table_download", null);
		View row = new DownloadManagerAdapter(manager, rows).getView(0, null, list);
		assertEquals("星海指挥官", ((TextView) row.findViewById(R.id.text_activity_adapplist_listitem_name)).getText().toString());
		// The action pauses the stalled download and the label turns to continue; once the server
		// starts, the same button resumes it until the label reads install and the bytes match.
		action(list, 0).performClick();
		waitForAction(list, 0, "继 续");
		server.start();
		action(list, 0).performClick();
		waitForAction(list, 0, "安 装");
		assertArrayEquals(served("xinghai.apk"), Files.readAllBytes(XINGHAI_APK.toPath()));

		// A long click opens a dialog whose positive button deletes the download from both the
		// table and the provider.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertNull(downloadRow(XINGHAI));
		assertEquals(0, downloads());
		// Both screens, once left, take no more updates.
		controller.destroy();
		games.destroy();
		assertEquals(0, observer.countObservers());
	}

	@Test
	public void installedPackageClearsItsDownloadAndOpens() {
		ActivityController<AdAppListActivity> games = openGameList(startApp());
		ListView list = rows(games.get());
		action(list, 1).performClick();
		runDownloadService();
		waitFor("status 8", () -> downloadRow(XINGHAI) != null && downloadRow(XINGHAI)[0] == 8);
		// The package is made installed before the broadcast, so the list can later find it and
		// label it open.
		install(XINGHAI, "星海指挥官", 11);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + XINGHAI));
		// A uid extra is added, as a package-added broadcast from the system carries one.
		added.putExtra(Intent.EXTRA_UID, 10123);
		// Robolectric registers manifest receivers without their data schemes, so the package
		// broadcast is handed to those that take its action, as the system would.
		Application app = RuntimeEnvironment.getApplication();
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.intentFilter.hasAction(added.getAction())) {
				receiver.broadcastReceiver.onReceive(app, added);
			}
		}
		assertNull(downloadRow(XINGHAI));
		assertEquals(0, downloads());
		// The label is read after the list screen is paused and resumed.
		games.pause().resume();
		assertEquals("打 开", action(list, 1).getText().toString());
	}

	@Test
	public void failedDownloadOffersRetryAndMissingFileIsSaid() {
		ListView list = rows(openGameList(startApp()).get());
		// The server has no APK for the third game.
		action(list, 2).performClick();
		runDownloadService();
		// A failed download offers retry, and status 16 is stored for it.
		waitForAction(list, 2, "重新下载");
		assertEquals(16, downloadRow("com.example.longzhigu")[0]);
		// The missing-file toast may come after the label changes, so it is polled for.
		waitFor("the receiver's word", () -> "找不到安装文件".equals(ShadowToast.getTextOfLatestToast()));
	}
}
