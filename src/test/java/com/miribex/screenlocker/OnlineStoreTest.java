/*
 * Runs the wallpaper, password and theme store activities against the stub store server from
 * stubs/server. The server is started once per class on port 8765 and serves a temporary copy of
 * the store files, so tests can move, empty and restore files there without touching the
 * originals. Before each test, Glide's singleton is reset. Tests wait with
 * PicturePasswordTest.await for catalogs, downloads and icons. They read results from the shadow
 * activity's started intents and from the latest toast and dialog. Helpers lay out a grid so a
 * position's tile exists, find a wallpaper page by its item count, and build paths in the folder
 * where the stores keep caches and downloads.
 */
package com.miribex.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miribex.screenlocker.activity.LockActivity;
import com.miribex.screenlocker.activity.lockermake.LockerMakeActivity;
import com.miribex.screenlocker.fragment.WallpaperGridFragment;
import com.miribex.screenlocker.onlinestore.activity.OnlinePasswordActivity;
import com.miribex.screenlocker.onlinestore.activity.OnlineThemeActivity;
import com.miribex.screenlocker.onlinestore.activity.OnlineWallpaperActivity;
import com.miribex.screenlocker.onlinestore.resource.OnlineCache;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The three stores over the stub store server (stubs/server), run on a copy of its files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineStoreTest {
    /**
     * Shared by every test in the class; started in startServer and killed in stopServer.
     */
    private static Process server;
    /**
     * The temporary copy the server serves; tests change files here in place and put them back in
     * finally blocks.
     */
    private static Path root;

    @BeforeClass
    public static void startServer() throws Exception {
        root = Files.createTempDirectory("store");
        Path src = Paths.get("stubs/server/store");
        // Files.walk yields each directory before its contents, so a directory is copied (created
        // empty) before the files inside it; REPLACE_EXISTING lets the first entry, the source
        // root itself, replace the empty temporary directory.
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, root.resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Runs StoreServer.java as a single-file source program on this JVM's java, with the copy
        // and the port as arguments; its output is discarded.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StoreServer.java",
                root.toString(), "8765").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Up to 300 connection attempts 100 ms apart, about 30 seconds; the method returns at the
        // first success, and if none succeeds, setup ends anyway and the tests fail in their
        // waits.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Each test is a new process, as a store visit after a restart is on a device: Robolectric
     * drops the main looper's messages between tests, which would leave an earlier test's image
     * loads pending in the one Glide of the JVM.
     */
    @Before
    public void newGlide() throws Exception {
        // Clearing Glide's private static instance makes the next Glide use build a new one, so
        // requests an earlier test left queued cannot finish into this test's views.
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
    }

    @Test
    public void wallpaperStoreOpensBundledAndDownloadedWallpapers() throws Exception {
        // One pager page per catalog group; the await passes once both groups have loaded.
        OnlineWallpaperActivity a = Robolectric.buildActivity(OnlineWallpaperActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        PicturePasswordTest.await(() -> pager.getAdapter().getCount() == 2);
        // The tab strip's first child holds one TextView per page title, in page order.
        LinearLayout tabs = (LinearLayout) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("SCENES", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("CITY", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Clicking the second tab selects page 1 at once, with no idling needed.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        // The 4-item page is the bundled group; item 0 opens the maker with the asset path and
        // locationType 0.
        cell(grid(a, 4), 0).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEditor(intent, LockerMakeActivity.class, "wallpaper/01/main.jpg", "0");
        assertEquals("wallpaper", intent.getStringExtra("lock_mode"));

        // The 2-item page is the online group; a visible ly_corner marks an item not yet
        // downloaded.
        RecyclerView city = grid(a, 2);
        assertEquals(View.VISIBLE, cell(city, 0).findViewById(R.id.ly_corner).getVisibility());
        cell(city, 0).performClick();
        // The tap shows a dialog during the download; the maker opens once it completes, with the
        // downloaded main.data path, locationType 1, the dialog closed and the corner hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PicturePasswordTest.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        intent = shadowOf(a).getNextStartedActivity();
        assertEditor(intent, LockerMakeActivity.class, folder("wallpaper_city_1") + "/main.data", "1");
        assertTrue(new File(intent.getStringExtra("uri")).length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, cell(city, 0).findViewById(R.id.ly_corner).getVisibility());
    }

    @Test
    public void albumPickOpensTheMakerWithTheImageFile() {
        // Registers Media under the authority media, so the picked content URI below resolves
        // through it.
        Robolectric.setupContentProvider(Media.class, "media");
        OnlineWallpaperActivity a = Robolectric.buildActivity(OnlineWallpaperActivity.class).setup().get();
        a.findViewById(R.id.ly_album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // For a content URI, the maker receives the file path the provider reports for it, not the
        // URI.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(LockerMakeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("wallpaper", intent.getStringExtra("lock_mode"));
        assertEquals("/storage/emulated/0/DCIM/beach.jpg", intent.getStringExtra("uri"));

        // a picker that returns the image itself in its extras: saved to a file first
        Intent withBitmap = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // A bitmap returned in the data extra is written to a file, and that file's path,
        // non-empty, is passed on.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, withBitmap);
        assertTrue(new File(shadowOf(a).getNextStartedActivity().getStringExtra("uri")).length() > 0);
    }

    @Test
    public void passwordStoreOpensBundledAndDownloadedStyles() throws Exception {
        // Password styles open LockActivity, and its intent carries no lock_mode.
        Activity a = gridStore(OnlinePasswordActivity.class, LockActivity.class, "password/01/data", "password_dots_1", "config.json");
        assertNull(shadowOf(a).getNextStartedActivity().getStringExtra("lock_mode"));
    }

    @Test
    public void themeStoreOpensBundledAndDownloadedThemes() throws Exception {
        Activity a = gridStore(OnlineThemeActivity.class, LockerMakeActivity.class, "theme/01/data", "theme_pip_1", "PuzzleInfo.xml");
        // Themes open the maker with lock_mode set to theme.
        assertEquals("theme", shadowOf(a).getNextStartedActivity().getStringExtra("lock_mode"));
    }

    /** Opens the store, taps bundled item 0 and online item 4; returns it with the second intent unread. */
    private Activity gridStore(Class<? extends Activity> store, Class<?> editor, String bundled, String key, String marker) throws Exception {
        Activity a = Robolectric.buildActivity(store).setup().get();
        RecyclerView grid = a.findViewById(R.id.recyclerview);
        // Both grid stores list 6 items once their catalogs load: position 0 is bundled, and
        // positions 4 and 5 are online.
        PicturePasswordTest.await(() -> grid.getAdapter().getItemCount() == 6);
        cell(grid, 0).performClick();
        assertEditor(shadowOf(a).getNextStartedActivity(), editor, bundled, "0");

        // The online item downloads behind a dialog; afterwards the editor gets the item folder
        // with a trailing slash, the folder holds the marker file, no zip remains and the corner
        // is hidden.
        cell(grid, 4).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PicturePasswordTest.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // peek, not get, so the caller can still pop this intent and read lock_mode.
        assertEditor(shadowOf(a).peekNextStartedActivity(), editor, folder(key) + "/", "1");
        assertTrue(new File(folder(key), marker).exists());
        assertFalse(new File(folder(key) + ".zip").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, cell(grid, 4).findViewById(R.id.ly_corner).getVisibility());
        return a;
    }

    @Test
    public void aTileReboundToABundledItemKeepsItsIconWhenTheOldOnlineIconArrives() throws Exception {
        Activity a = Robolectric.buildActivity(OnlinePasswordActivity.class).setup().get();
        RecyclerView grid = a.findViewById(R.id.recyclerview);
        PicturePasswordTest.await(() -> grid.getAdapter().getItemCount() == 6);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Two holders made straight from the adapter, outside RecyclerView's own recycling, so the
        // binding order can be set exactly.
        RecyclerView.ViewHolder recycled = adapter.onCreateViewHolder(grid, 0), kept = adapter.onCreateViewHolder(grid, 0);
        // online item 5's icon starts loading, then the tile is rebound to bundled item 0;
        // another tile loads the same icon, so both requests end together
        adapter.onBindViewHolder(recycled, 5);
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(kept, 5);
        ImageView icon = recycled.itemView.findViewById(R.id.imgView);
        Drawable bundled = icon.getDrawable();
        // When kept's icon arrives, the shared request has finished; the rebound tile must still
        // hold the drawable it got for bundled item 0.
        PicturePasswordTest.await(() -> ((ImageView) kept.itemView.findViewById(R.id.imgView)).getDrawable() != null);
        assertSame(bundled, icon.getDrawable());
    }

    @Test
    public void secondLoadMergesOnceAndTheCacheShowsOffline() throws Exception {
        File wallpaperCache = new File(folder(".wallpaperjsoncache.txt"));
        File passwordCache = new File(folder(".passwordjsoncache.txt"));
        for (int load = 0; load < 2; load++) {
            // the second load shows the cached catalog, then merges the same online one, which it
            // writes to the cache again
            wallpaperCache.setLastModified(0);
            // Setting both modification times to 0 makes a fresh write visible: the wait ends when
            // both caches have been written again.
            passwordCache.setLastModified(0);
            OnlineWallpaperActivity w = Robolectric.buildActivity(OnlineWallpaperActivity.class).setup().get();
            RecyclerView grid = Robolectric.buildActivity(OnlinePasswordActivity.class).setup().get().findViewById(R.id.recyclerview);
            PicturePasswordTest.await(() -> wallpaperCache.lastModified() > 0 && passwordCache.lastModified() > 0);
            // Runs what the merges posted to the main thread before the counts are read.
            shadowOf(Looper.getMainLooper()).idle();
            // The same counts after both loads (2 pages, 2 online wallpapers, 6 styles) show that
            // merging the cached and online catalogs adds no duplicates.
            assertEquals(2, ((ViewPager) w.findViewById(R.id.pager)).getAdapter().getCount());
            assertEquals(2, grid(w, 2).getAdapter().getItemCount());
            assertEquals(6, grid.getAdapter().getItemCount());
        }

        // a visit shows the online items' icons, then the store is left
        ActivityController<OnlinePasswordActivity> visit = Robolectric.buildActivity(OnlinePasswordActivity.class).setup();
        RecyclerView online = visit.get().findViewById(R.id.recyclerview);
        // The wait ends once tile 5 draws its icon, the one about to be removed from the server.
        PicturePasswordTest.await(() -> online.getAdapter().getItemCount() == 6 && lowerPixel(cell(online, 5)) != 0);
        visit.pause().stop().destroy();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and item 5's icon moved off the server, the store must still list
        // all 6 items from its cache and show the offline toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        Path icon = root.resolve("password/password_dots_2/icon.jpg");
        Files.move(icon, root.resolve("gone.jpg"));
        try {
            RecyclerView grid = Robolectric.buildActivity(OnlinePasswordActivity.class).setup().get().findViewById(R.id.recyclerview);
            assertEquals(6, grid.getAdapter().getItemCount());
            assertEquals("No network: showing saved items only", ShadowToast.getTextOfLatestToast());
            // the cached item's tile still shows its icon
            Bitmap expected = BitmapFactory.decodeFile(root.resolve("gone.jpg").toString());
            int pixel = expected.getPixel(expected.getWidth() / 2, expected.getHeight() * 7 / 8);
            PicturePasswordTest.await(() -> lowerPixel(cell(grid, 5)) != 0);
            assertTrue(Integer.toHexString(lowerPixel(cell(grid, 5))) + " is not " + Integer.toHexString(pixel),
                    PicturePasswordTest.near(pixel, lowerPixel(cell(grid, 5))));
        } finally {
            // Moved back in finally, so later tests see the full server tree even after a failure.
            Files.move(root.resolve("gone.jpg"), icon);
        }
        // Still offline: the wallpaper store shows both pages and the 2 online wallpapers from its
        // cache.
        OnlineWallpaperActivity w = Robolectric.buildActivity(OnlineWallpaperActivity.class).setup().get();
        assertEquals(2, ((ViewPager) w.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(2, grid(w, 2).getAdapter().getItemCount());
    }

    /** A pixel a tile draws below its icon's label, once any fade-in is over. */
    private static int lowerPixel(View cell) {
        // A second of looper time lets image results post and any fade-in finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only imgView is drawn, into a bitmap the size of the whole cell; for a 480x400 cell the
        // pixel read is (240, 350), and 0 there means nothing was drawn.
        Bitmap b = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.findViewById(R.id.imgView).draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() * 7 / 8);
    }

    @Test
    public void failedDownloadsShowTheFailureToast() throws Exception {
        // on the server: theme_pip_1 is gone (404), theme_pip_2 unzips without its PuzzleInfo.xml
        Path gone = root.resolve("theme/theme_pip_1"), marker = root.resolve("theme/theme_pip_2/PuzzleInfo.xml");
        // Moved out of the served tree for this part and restored in finally; the new names are
        // the ones the restore uses.
        Files.move(gone, root.resolve("gone"));
        Files.move(marker, root.resolve("gone.xml"));
        try {
            Activity a = Robolectric.buildActivity(OnlineThemeActivity.class).setup().get();
            RecyclerView grid = a.findViewById(R.id.recyclerview);
            PicturePasswordTest.await(() -> grid.getAdapter().getItemCount() == 6);
            // Positions 4 and 5 are the online items; each must fail in its own way.
            for (int i = 4; i < 6; i++) {
                assertDownloadFails(a, grid, i);
            }
        } finally {
            Files.move(root.resolve("gone"), gone);
            Files.move(root.resolve("gone.xml"), marker);
        }

        // each store: a download that ends short of its length (an empty body of unknown length)
        Path[] empty = {root.resolve("theme/theme_pip_1.zip"), root.resolve("password/password_dots_1.zip"),
                root.resolve("wallpaper/wallpaper_city_1.zip")};
        for (Path zip : empty) {
            // Each archive becomes a zero-byte file for the server to send, one per store.
            Files.write(zip, new byte[0]);
        }
        try {
            Activity a = Robolectric.buildActivity(OnlineThemeActivity.class).setup().get();
            RecyclerView grid = a.findViewById(R.id.recyclerview);
            PicturePasswordTest.await(() -> grid.getAdapter().getItemCount() == 6);
            assertDownloadFails(a, grid, 4);
            Activity p = Robolectric.buildActivity(OnlinePasswordActivity.class).setup().get();
            RecyclerView styles = p.findViewById(R.id.recyclerview);
            PicturePasswordTest.await(() -> styles.getAdapter().getItemCount() == 6);
            assertDownloadFails(p, styles, 4);
            OnlineWallpaperActivity w = Robolectric.buildActivity(OnlineWallpaperActivity.class).setup().get();
            PicturePasswordTest.await(() -> ((ViewPager) w.findViewById(R.id.pager)).getAdapter().getCount() == 2);
            assertDownloadFails(w, grid(w, 2), 0);
        } finally {
            for (Path zip : empty) {
                Files.delete(zip);
            }
        }
    }

    /** A tap on the online item at position: the failure toast, no dialog left, nothing opened. */
    private static void assertDownloadFails(Activity a, RecyclerView grid, int position) throws InterruptedException {
        // Clears earlier toasts, so the wait matches only this tap's.
        ShadowToast.reset();
        cell(grid, position).performClick();
        PicturePasswordTest.await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The corner stays visible: the item still counts as not downloaded.
        assertEquals(View.VISIBLE, cell(grid, position).findViewById(R.id.ly_corner).getVisibility());
    }

    @Test
    public void aCachedGroupOfAnotherNameLeavesTheGridStoresShowingTheirItems() throws Exception {
        // Creates the folder, then writes a cache for each grid store whose only group has key
        // other and no items.
        new File(folder("")).mkdirs();
        for (String cache : new String[] {".themejsoncache.txt", ".passwordjsoncache.txt"}) {
            Files.write(Paths.get(folder(cache)), "{\"groups\":[{\"key\":\"other\",\"name\":\"other\",\"items\":[]}]}".getBytes());
        }
        for (Class<? extends Activity> store : Arrays.asList(OnlineThemeActivity.class, OnlinePasswordActivity.class)) {
            RecyclerView grid = Robolectric.buildActivity(store).setup().get().findViewById(R.id.recyclerview);
            // The null check covers an adapter not yet set; each store must still reach its 6
            // items.
            PicturePasswordTest.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6);
        }
    }

    /** Where the stores keep their catalog caches and downloaded items. */
    private static String folder(String name) {
        // Matches the folder the stores use: external storage when available, else the app's files
        // directory; an empty name gives the folder itself with a trailing slash.
        File base = OnlineCache.isExternalStorageAvailable() ? Environment.getExternalStorageDirectory()
                : RuntimeEnvironment.getApplication().getFilesDir();
        return base + "/.screenlocker/" + name;
    }

    private static void assertEditor(Intent intent, Class<?> editor, String uri, String locationType) {
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        // In these tests, locationType 0 goes with a bundled asset and 1 with a downloaded file.
        assertEquals(uri, intent.getStringExtra("uri"));
        assertEquals(locationType, intent.getStringExtra("locationType"));
    }

    /** The wallpaper store's page grid with that many items. */
    private static RecyclerView grid(OnlineWallpaperActivity a, int items) {
        // Pages are told apart only by item count, so with two equal counts the first page found
        // wins; fragments without a view are skipped.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof WallpaperGridFragment && f.getView() != null
                    && ((RecyclerView) f.getView()).getAdapter().getItemCount() == items) {
                return (RecyclerView) f.getView();
            }
        }
        throw new AssertionError("no page with " + items + " items");
    }

    private static View cell(RecyclerView grid, int position) {
        // Scrolls, then forces a 480x800 measure and layout so a holder exists at position;
        // without layout, findViewHolderForAdapterPosition returns null for a tile not yet bound.
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The device's media store: one picked image. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or projection, gets one row with a _data column
            // holding the fixed path the album test expects.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/beach.jpg"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
