/*
 * Drives WallpaperSelectActivity under Robolectric with native graphics. It checks the grid of
 * bundled items, that each item shows its asset's icon, and that a tap starts LockerMakeActivity
 * with the expected extras. open builds and sets up the activity from a lock_mode extra. list
 * idles the main looper before looking up the grid. item reads a laid-out holder and compares
 * bitmaps. assertOpensMaker takes the intent the tap started. Call item only for positions the
 * grid has laid out.
 */
package com.miribex.screenlocker.activity.lockermake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.miribex.screenlocker.PicturePasswordTest;
import com.miribex.screenlocker.R;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.fragment.WallpaperSelectFragment;
import com.miribex.screenlocker.view.LockerBackgroundView;

import org.cyvirix.lib.bitmap.BitmapUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The theme / wallpaper picker lists the bundled items and opens the maker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSelectTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private WallpaperSelectActivity open(String lockMode) {
        Intent intent = new Intent(context, WallpaperSelectActivity.class).putExtra("lock_mode", lockMode);
        WallpaperSelectActivity activity = Robolectric.buildActivity(WallpaperSelectActivity.class, intent).setup().get();
        // Runs main-looper tasks due within 100 ms, so work posted during setup has run before
        // callers inspect views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        // Idles again because callers may have just swapped fragments, as the group test does
        // after commitNow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.wallpaper_list);
    }

    /** The grid item at position; its icon must be the asset's image. */
    private View item(Activity activity, int position, String icon) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so a
        // missing or off-screen item fails here with a NullPointerException.
        View item = list(activity).findViewHolderForAdapterPosition(position).itemView;
        Bitmap shown = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.item_image)).getDrawable()).getBitmap();
        // sameAs compares size, config and pixels, so the icon must match the freshly decoded
        // asset exactly; the asset path is the failure message.
        assertTrue(icon, shown.sameAs(BitmapUtil.decodeAsset(context.getResources(), icon)));
        return item;
    }

    /** The maker the tap started: in lockMode, on the bundled asset at uri. */
    private static Intent assertOpensMaker(Activity activity, String lockMode, String uri) {
        // getNextStartedActivity removes the intent it returns, so each tap can be checked only
        // once; with no started activity it gives null and the next line throws.
        Intent maker = shadowOf(activity).getNextStartedActivity();
        assertEquals(LockerMakeActivity.class.getName(), maker.getComponent().getClassName());
        assertEquals(lockMode, maker.getStringExtra("lock_mode"));
        assertEquals(uri, maker.getStringExtra("uri"));
        assertEquals("0", maker.getStringExtra("locationType"));
        return maker;
    }

    @Test
    public void themeTapOpensTheMakerOnTheChosenTheme() throws Exception {
        // No lock_mode extra is passed, yet the tap below is expected to open the maker in "theme"
        // mode.
        WallpaperSelectActivity activity = open(null);
        // Four themes; positions 0 and 3 check both ends of the grid.
        assertEquals(4, list(activity).getAdapter().getItemCount());
        item(activity, 0, "theme/01/icon.jpg");
        item(activity, 3, "theme/04/icon.jpg");
        item(activity, 1, "theme/02/icon.jpg").performClick();
        Intent maker = assertOpensMaker(activity, "theme", "theme/02/data");

        // Assigned before the maker is built so the value is in place during its setup.
        AppConfig.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        LockerMakeActivity made = Robolectric.buildActivity(LockerMakeActivity.class, maker).setup().get();
        LockerBackgroundView background = made.findViewById(R.id.screen_locker_background);
        // Stops waiting as soon as the activity finishes, so a failed load shows up in the next
        // assertion rather than only through await.
        PicturePasswordTest.await(() -> background.getChildCount() > 1 || made.isFinishing());
        assertFalse(made.isFinishing());
        // A toast here would mean the maker reported a problem even though it stayed open.
        assertNull(ShadowToast.getLatestToast());
        // The chosen theme, theme/02, is expected to load two photos.
        assertEquals(2, background.getPhotoAmount());
    }

    @Test
    public void wallpaperTabListsTheBundledWallpapersAndOpensTheMakerInWallpaperMode() {
        WallpaperSelectActivity activity = open("wallpaper");
        TabLayout tabs = activity.findViewById(R.id.group);
        // Wallpaper mode shows a single tab, "Scene", above the four bundled wallpapers.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Scene", tabs.getTabAt(0).getText().toString());
        assertEquals(4, list(activity).getAdapter().getItemCount());
        item(activity, 2, "wallpaper/03/icon.jpg").performClick();
        assertOpensMaker(activity, "wallpaper", "wallpaper/03/main.jpg");
    }

    @Test
    public void groupNameLoadsItsManagerEmptyFallsBackToSceneUnknownListsNothing() {
        WallpaperSelectActivity activity = open(null);
        // commitNow swaps the fragment synchronously. An empty group name is expected to fall back
        // to the Scene wallpapers, whose first icon is wallpaper/01.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, WallpaperSelectFragment.newInstance("wallpaper", "")).commitNow();
        assertEquals(4, list(activity).getAdapter().getItemCount());
        item(activity, 0, "wallpaper/01/icon.jpg");

        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, WallpaperSelectFragment.newInstance("wallpaper", "Nope")).commitNow();
        // An unknown group name leaves the grid with no adapter at all, not an empty one.
        assertNull(list(activity).getAdapter());
    }
}
