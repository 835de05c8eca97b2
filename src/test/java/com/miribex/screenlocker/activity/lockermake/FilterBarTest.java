/*
 * Checks the locker maker's filter bar with native graphics, so the pixels drawn are real.
 * themeWithRedPhoto opens bundled theme 01, feeds a solid red photo through the multi-picker
 * result and waits until the shape's drawn centre is red; the tests then open the bar in the tool
 * bar, click filter items by adapter position and sample the shape's centre again. filterItem lays
 * the RecyclerView out by hand so that view holders exist to click. The filter button opens and
 * closes the bar, and the bar's own close button empties the tool bar.
 */
package com.miribex.screenlocker.activity.lockermake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.miribex.screenlocker.PicturePasswordTest;
import com.miribex.screenlocker.R;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.view.LockerBackgroundView;
import com.miribex.screenlocker.widget.filter.FilterBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The filter bar of the locker maker: a chosen filter recolours the shape photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterBarTest {
    /**
     * The application context, used for resources, the cache folder and intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Bundled theme 01 (one shape) with a red photo picked for it. */
    private LockerMakeActivity themeWithRedPhoto() throws Exception {
        // The maker lays its background out by the static AppConfig.screenHeight, which is
        // otherwise set by MainActivity, so it must be set before the activity is built.
        AppConfig.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        Intent intent = new Intent(context, LockerMakeActivity.class)
                .putExtra("lock_mode", "theme").putExtra("uri", "theme/01/data").putExtra("locationType", "0");
        LockerMakeActivity activity = Robolectric.buildActivity(LockerMakeActivity.class, intent).setup().get();
        // Child 0 is the background; more than one child means the theme's shapes have been added,
        // which can happen after setup returns, hence the polling.
        PicturePasswordTest.await(() -> background(activity).getChildCount() > 1);
        // A solid 300 x 400 red bitmap saved as a PNG in the cache, so it can be handed over as a
        // file URI.
        Bitmap red = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.btn_choose_pictures).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(Uri.fromFile(file).toString());
        // Answers the picker the choose button started, with the list extra the maker reads for a
        // multiple selection.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("intent_from_photoselect_multi", picked));
        // Red above 200 and green below 60 show the photo is drawn and not the grey placeholder.
        PicturePasswordTest.await(() -> Color.red(shapePixel(activity)) > 200 && Color.green(shapePixel(activity)) < 60);
        return activity;
    }

    private static LockerBackgroundView background(Activity activity) {
        return activity.findViewById(R.id.screen_locker_background);
    }

    /** The colour drawn at the middle of the first shape. */
    private static int shapePixel(Activity activity) {
        LockerBackgroundView view = background(activity);
        // Child 1 is the first shape, after the background at 0.
        View shape = view.getChildAt(1);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // Drawing the whole background view captures whatever filter the shape draws with; the
        // centre is taken in the background's coordinates, which hold the shape's left and top.
        return screen.getPixel(shape.getLeft() + shape.getWidth() / 2, shape.getTop() + shape.getHeight() / 2);
    }

    private static ViewGroup toolBar(Activity activity) {
        return activity.findViewById(R.id.layout_tool_bar);
    }

    /** The filter bar's item at position, laid out. */
    private static View filterItem(Activity activity, int position) {
        // Runs pending main-looper work so the adapter's items are bound.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = toolBar(activity).findViewById(R.id.filter_recyclerview);
        // Measures 1080 px wide and unbounded in height, then lays the list out; without a layout
        // there would be no view holder to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void choosingAFilterRecoloursTheShapePhotoAndCloseRemovesTheBar() throws Exception {
        LockerMakeActivity activity = themeWithRedPhoto();
        activity.findViewById(R.id.btn_choose_filter).performClick();
        // The bar is added as the tool bar's first child.
        assertTrue(toolBar(activity).getChildAt(0) instanceof FilterBarView);

        filterItem(activity, 1).performClick(); // GRAY
        shadowOf(Looper.getMainLooper()).idle();
        int pixel = shapePixel(activity);
        // Grey means red, green and blue within 10 of each other; red under 120 rules out the
        // unfiltered red.
        assertTrue("red turned grey: " + Integer.toHexString(pixel), Color.red(pixel) < 120
                && Math.abs(Color.red(pixel) - Color.green(pixel)) < 10 && Math.abs(Color.blue(pixel) - Color.green(pixel)) < 10);

        toolBar(activity).findViewById(R.id.layout_close).performClick();
        // Close removes the bar from the tool bar rather than hiding it.
        assertEquals(0, toolBar(activity).getChildCount());
    }

    @Test
    public void reopenedBarMarksTheLastChosenFilterAndTheFilterButtonToggles() throws Exception {
        LockerMakeActivity activity = themeWithRedPhoto();
        int accent = context.getResources().getColor(R.color.colorAccent);
        activity.findViewById(R.id.btn_choose_filter).performClick();
        // Before any choice, item 0 is marked with the accent colour as its background.
        assertEquals(accent, ((ColorDrawable) filterItem(activity, 0).getBackground()).getColor());
        filterItem(activity, 5).performClick(); // INVERT
        // A second click on the filter button closes the open bar.
        activity.findViewById(R.id.btn_choose_filter).performClick();
        assertEquals(0, toolBar(activity).getChildCount());
        int inverted = shapePixel(activity);
        // Inverting red (255, 0, 0) gives about (0, 255, 255), so red falls below 60 and green
        // rises above 200.
        assertTrue(Color.red(inverted) < 60 && Color.green(inverted) > 200);

        activity.findViewById(R.id.btn_choose_filter).performClick();
        // The reopened bar marks item 5, the last choice, and leaves item 0 transparent.
        assertEquals(accent, ((ColorDrawable) filterItem(activity, 5).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) filterItem(activity, 0).getBackground()).getColor());
    }
}
