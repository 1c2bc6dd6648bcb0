/*
 * Tests of the local album screen, run under Robolectric against real files written into
 * MediaStorage's folders. Before each test, two JPEG snapshots from one day and an MP4 clip from
 * the next day are written, and AlbumManager is notified so the album can list them. The helpers
 * open the activity with no extras, reach a day folder's grid through the folder list's adapter,
 * and tap cells or confirm dialogs; tap and confirm then idle the main looper so posted work runs
 * before the asserts. The tests cover browsing, deleting, saving to the system gallery, sharing in
 * landscape, and returning from the clip player with result codes. The two nested classes subclass
 * share-kit types so its landscape grid can be measured directly.
 */
package com.valbevan.vssmobile.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import cn.sharesdk.onekeyshare.e;
import cn.sharesdk.onekeyshare.themes.classic.a.c;
import cn.sharesdk.onekeyshare.themes.classic.a.d;
import cn.sharesdk.onekeyshare.themes.classic.f;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.utils.MediaPlayer;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalAlbumActivityTest {
	/**
	 * Set before each test and read by every test, so no test depends on state left by another.
	 */
	private Application app;
	/**
	 * Absolute paths compared with adapter items. thumb is never written here; the tests expect
	 * the album to list the clip under this path in the pictures folder and to delete it along
	 * with the clip.
	 */
	private String older, newer, clip, thumb;

	/** Two snapshots of one day and a clip of the next, where live view and playback save them. */
	@Before
	public void putMedia() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Mounted, so MediaStorage keeps them in the test's own folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The instance is discarded; it is built before the static directory getters below are
		// read.
		new MediaStorage(app);
		// Both snapshots share one date and differ only in time of day, so they land in the same
		// day folder; the tests expect the later one to be listed first.
		older = write(MediaStorage.getVideosDir(), "20240102101010.jpeg");
		newer = write(MediaStorage.getVideosDir(), "20240102111111.jpeg");
		// The clip's name carries the following day's date, so it forms its own folder, which the
		// tests expect to be listed first.
		clip = write(MediaStorage.getRecordDir(), "VSS-H264-20240103090000.mp4");
		// The name is the clip's file name with a "VCT_" prefix and .jpeg in place of .mp4.
		thumb = new File(MediaStorage.getPicturesDir(), "VCT_VSS-H264-20240103090000.jpeg").getAbsolutePath();
		AlbumManager.getInstance(app).notifyMediaAdded(0);
	}

	/**
	 * Encodes an 8x6 ARGB bitmap as a JPEG at quality 90, so every file the album opens is a real,
	 * decodable image.
	 */
	private static String write(String dir, String name) throws Exception {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** As MainActivity's media tile starts it: no extras. */
	private LocalAlbumActivity open() {
		// setup() drives create, start and resume; the idle that follows runs the work the
		// activity posted while loading the album.
		LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, new Intent(app, LocalAlbumActivity.class)).setup().get();
		idle();
		return album;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView folders(Activity album) {
		return (ListView) album.findViewById(R.id.localalbum_listview);
	}

	private static GridView grid(Activity album, int folder) {
		// Asks the folder adapter for a new row view with no view to reuse, then finds the grid
		// inside it. Each call therefore returns a new grid rather than the one on screen.
		return (GridView) folders(album).getAdapter().getView(folder, null, folders(album)).findViewById(R.id.localalbum_gv);
	}

	private static View tap(Activity album, int folder, int item) {
		GridView grid = grid(album, folder);
		View cell = grid.getAdapter().getView(item, null, grid);
		// Position and id are both passed as the item index.
		grid.performItemClick(cell, item, item);
		idle();
		return cell;
	}

	private static void confirm() {
		// Presses the positive button of the most recent AlertDialog, then lets its handler's
		// posted work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void opensDayFoldersWithTheirGridsAndAPictureInTheGallery() {
		LocalAlbumActivity album = open();
		// Days are listed newest first, so the clip's day comes before the snapshots' day.
		assertEquals(2, folders(album).getAdapter().getCount());
		assertEquals("2024-01-03", folders(album).getAdapter().getItem(0));
		assertEquals(thumb, grid(album, 0).getAdapter().getItem(0));
		// The clip's cell is expected to show its tag overlay, unlike the picture cells.
		assertEquals(View.VISIBLE, tap(album, 0, 0).findViewById(R.id.iv_message_item_layout_ivtag).getVisibility());
		assertEquals(newer, grid(album, 1).getAdapter().getItem(0));
		assertEquals(older, grid(album, 1).getAdapter().getItem(1));

		// In folder 1, index 1 is the older snapshot, because pictures within a day are listed
		// newest first.
		tap(album, 1, 1);
		assertEquals(View.VISIBLE, album.findViewById(R.id.localalbum_gallery_view).getVisibility());
		assertEquals(older, ((Gallery) album.findViewById(R.id.localalbum_gallery)).getSelectedItem());
	}

	@Test
	public void deletesOneFromTheGalleryAndSeveralInChoiceMode() {
		LocalAlbumActivity album = open();
		tap(album, 1, 0);
		album.findViewById(R.id.localalbum_deleteitem).performClick();
		confirm();
		assertFalse(new File(newer).exists());
		// After the newer picture is deleted, the gallery stays open and selects the one that
		// remains.
		assertEquals(older, ((Gallery) album.findViewById(R.id.localalbum_gallery)).getSelectedItem());

		// Back leaves the gallery; the right navigation button then enters choice mode, where taps
		// select cells instead of opening them.
		album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((DeviceUINavigationBar) album.findViewById(R.id.navigation_localalbum)).getBtn_right().performClick();
		tap(album, 0, 0);
		// Index 0 of folder 1 is now the older snapshot, because the newer one was deleted above.
		tap(album, 1, 0);
		// Unlike deletion from the gallery, no confirm() follows: the test expects choice-mode
		// delete to act straight away.
		album.findViewById(R.id.localalbum_delete).performClick();
		idle();
		assertFalse(new File(clip).exists() || new File(thumb).exists() || new File(older).exists());
		// Once the clip and both pictures are gone, no day folder remains.
		assertEquals(0, folders(album).getAdapter().getCount());
	}

	@Test
	public void savesAPictureToTheSystemGallery() {
		LocalAlbumActivity album = open();
		tap(album, 1, 1);
		album.findViewById(R.id.localalbum_savetosystem).performClick();
		// The picture is expected to be copied into the camera directory under its own file name.
		assertTrue(new File(AppContext.getInstance().getCameraDir(), "20240102101010.jpeg").isFile());
	}

	@Test
	@Config(qualifiers = "land")
	public void sharesAPictureThroughTheLandscapePages() {
		ResolveInfo mail = new ResolveInfo();
		mail.nonLocalizedLabel = "Mail";
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Send";
		mail.activityInfo.applicationInfo = new ApplicationInfo();
		// Registers one fake app that handles image sends, so the share sheet offers exactly one
		// platform.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), mail);
		LocalAlbumActivity album = open();
		tap(album, 1, 1);
		album.findViewById(R.id.localalbum_share).performClick();
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, album.getRequestedOrientation());

		// a/c: one platform gives one row of eight cells.
		ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, rows.getChildCount());
		assertEquals(8, ((ViewGroup) rows.getChildAt(0)).getChildCount());
		((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
		idle();

		// a/b: the edit page's title bar is 70 pixels of a 1280-pixel-wide design.
		ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The height is scaled from a 1280-pixel-wide design and truncated by the int cast; for
		// example, a 720-pixel-wide display gives 70 * 0.5625 = 39.375, so 39.
		assertEquals((int) (70 * (app.getResources().getDisplayMetrics().widthPixels / 1280f)), bar.getLayoutParams().height);
		// The bar's third child is expected to send. The started intent must target the fake mail
		// app and carry the selected picture as EXTRA_STREAM.
		bar.getChildAt(2).performClick();
		Intent sent = shadowOf(album).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("org.example.mail", sent.getComponent().getPackageName());
		assertEquals(older, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void playsAClipThenKeepsOrDeletesItFromThePlayer() {
		LocalAlbumActivity album = open();
		tap(album, 0, 0);
		ShadowActivity.IntentForResult play = shadowOf(album).getNextStartedActivityForResult();
		// Tapping a clip starts the player for a result with request code 1.
		assertEquals(1, play.requestCode);
		MediaPlayer player = Robolectric.buildActivity(MediaPlayer.class, play.intent).setup().get();
		((DeviceUINavigationBar) player.findViewById(R.id.navigation_mediaplayer)).getBtn_left().performClick();
		assertTrue(player.isFinishing() && new File(clip).exists());

		// A second player built from the same intent shows that the clip's path travels in that
		// intent.
		player = Robolectric.buildActivity(MediaPlayer.class, play.intent).setup().get();
		assertEquals(clip, shadowOf((VideoView) player.findViewById(R.id.mediaplayer_videoview)).getVideoPath());

		((DeviceUINavigationBar) player.findViewById(R.id.navigation_mediaplayer)).getBtn_right().performClick();
		confirm();
		// Deleting from the player reports result code 1. Feeding that result back to the album
		// must drop the clip, its thumbnail and its now-empty day folder.
		assertEquals(1, shadowOf(player).getResultCode());
		shadowOf(album).receiveResult(play.intent, 1, shadowOf(player).getResultIntent());
		assertFalse(new File(clip).exists() || new File(thumb).exists());
		assertEquals(1, folders(album).getAdapter().getCount());
	}

	@Test
	public void aClipGoneSinceTheAlbumOpenedMakesItReload() {
		LocalAlbumActivity album = open();
		tap(album, 0, 0);
		Intent play = shadowOf(album).getNextStartedActivity();
		// The clip is removed behind the album's back, after the album has listed it.
		new File(clip).delete();
		MediaPlayer player = Robolectric.buildActivity(MediaPlayer.class, play).setup().get();
		// A player that cannot find its file is expected to return code 2. On that code the album
		// reloads, removing the orphaned thumbnail and the clip's folder.
		assertEquals(2, shadowOf(player).getResultCode());
		shadowOf(album).receiveResult(play, 2, null);
		idle();
		assertFalse(new File(thumb).exists());
		assertEquals(1, folders(album).getAdapter().getCount());
	}

	@Test
	public void olderPlayerPlaysTheClipInPath() {
		// The older player takes the file path from the "Path" extra.
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, new Intent(app, PlayVideoActivity.class).putExtra("Path", clip)).setup().get();
		assertEquals(clip, shadowOf((VideoView) player.findViewById(R.id.playvideo_videoview)).getVideoPath());
	}

	/** a/c lays out eight platforms a row at any screen width. */
	@Test
	public void landscapeGridRowsAndColumns() {
		// A plain activity is enough, because the grid only needs a context to build its layout.
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Even with no items there is one row, but it has zero columns.
		assertArrayEquals(new int[] { 1, 0 }, Grid.shape(activity, 0));
		assertArrayEquals(new int[] { 1, 8 }, Grid.shape(activity, 5));
		assertArrayEquals(new int[] { 1, 8 }, Grid.shape(activity, 8));
		assertArrayEquals(new int[] { 2, 8 }, Grid.shape(activity, 9));
		// With eight items per row, nineteen items fill three rows, and cell [1][2] holds item 8 +
		// 2 = 10, so items fill the rows in order.
		assertArrayEquals(new int[] { 3, 8, 10 }, Grid.shape(activity, 19));
	}

	static class Page extends d {
		/**
		 * Passes a new e to d's constructor, then assigns the inherited activity field.
		 */
		Page(Activity activity) {
			super(new e());
			this.activity = activity;
		}
	}

	/**
	 * Makes c's constructor reachable from this test so its dm array can be read after
	 * construction.
	 */
	static class Grid extends c {
		Grid(f ui, ArrayList<Object> items) {
			super(ui, items);
		}

		/** Rows, columns and, from the third row on, the item in row 1, column 2. */
		static int[] shape(Activity activity, int count) {
			// Each item is its own insertion index, so the value found in a cell shows which item
			// landed there.
			ArrayList<Object> items = new ArrayList<Object>();
			for (int i = 0; i < count; i++) {
				items.add(i);
			}
			Grid grid = new Grid(new Page(activity), items);
			// dm[0] is always read, so the test relies on at least one row existing even when
			// there are no items. dm[1][2] is read only when there are three or more rows.
			return grid.dm.length < 3 ? new int[] { grid.dm.length, grid.dm[0].length } : new int[] { grid.dm.length, grid.dm[0].length, (Integer) grid.dm[1][2] };
		}
	}
}
