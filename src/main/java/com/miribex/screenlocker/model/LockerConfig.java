/*
 * Parses a theme's PuzzleInfo.xml lazily into size, radius, blur flag, background name and a list
 * of ShapeItems, and decodes theme images from assets or from the file system. Every getter calls
 * load first, so the first read parses and later reads return the cached fields; directory, config
 * path and location must be set before any getter. With no configPath, load does nothing, the
 * getters return zeros and an empty list, and the background comes from the inherited source path.
 */
package com.miribex.screenlocker.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.miribex.screenlocker.util.image.ShapeItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cyvirix.lib.bitmap.OnBitmapLoadListener;
import org.cyvirix.lib.bitmap.BitmapUtil;
import org.cyvirix.lib.io.FileLocation;
import org.cyvirix.lib.resource.WBImageRes;

/**
 * A locker design. Theme mode: the folder's PuzzleInfo.xml, for example
 * {@code <puzzle width="720" height="1280" background="bg.jpg" blur="false" radius="0">
 * <shape rect="60,200,660,800" frame_rect="40,180,680,820" photo="p1.jpg" mask="m1.png"
 * frame="f1.png"/></puzzle>} (rects are left,top,right,bottom in design pixels, files are in the
 * folder). Wallpaper mode: only the image at the source path, no shapes.
 */
public class LockerConfig extends WBImageRes {
    private String directory;
    private String configPath;
    /**
     * Assets by default; this one value decides both where PuzzleInfo.xml is opened and where
     * decodeImage looks.
     */
    private FileLocation fileLocation = FileLocation.ASSERT;
    /**
     * Set before parsing starts, so a failed parse is never retried and keeps whatever it read
     * before the failure.
     */
    private boolean loaded = false;
    private int photoWidth;
    private int photoHeight;
    private float radius;
    private boolean blurBackground;
    private String background;
    private final List<ShapeItem> shapeItems = new ArrayList<>();

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public void setFileLocation(FileLocation fileLocation) {
        this.fileLocation = fileLocation;
    }

    public int getPhotoWidth() {
        load();
        return photoWidth;
    }

    public int getPhotoHeight() {
        load();
        return photoHeight;
    }

    public int getPhotoAmount() {
        load();
        return shapeItems.size();
    }

    public float getRadius() {
        load();
        return radius;
    }

    public boolean isBlurBackground() {
        load();
        return blurBackground;
    }

    public List<ShapeItem> getShapeItems() {
        load();
        return shapeItems;
    }

    /**
     * Decodes the background off the main thread and hands it to the listener on the main thread:
     * the theme's background, or in wallpaper mode the source image; null when it is missing or
     * damaged.
     */
    public void setBackgroundLoadListener(final OnBitmapLoadListener listener) {
        load();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                // configPath, not directory, selects theme mode; in theme mode a missing
                // background attribute gives a null bitmap.
                if (configPath != null) {
                    // load ran on the calling thread before this thread started, so background is
                    // already set here.
                    bitmap = decodeImage(background);
                } else if (getLocationType() == LocationType.ASSERT) {
                    bitmap = BitmapUtil.decodeAsset(getResources(), getSourcePath());
                } else {
                    bitmap = BitmapUtil.decodeFile(context, getSourcePath());
                }
                // The result is posted to the main looper even when it is null, so the listener
                // runs on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapLoaded(bitmap);
                    }
                });
            }
        }).start();
    }

    /** A file of the theme folder, or null when it is missing or damaged. */
    public Bitmap decodeImage(String name) {
        if (name == null) {
            return null;
        }
        if (fileLocation == FileLocation.ASSERT) {
            // Plain concatenation: directory must end with a separator, so "themes/a/" and
            // "bg.jpg" give "themes/a/bg.jpg".
            return BitmapUtil.decodeAsset(getResources(), directory + name);
        }
        return BitmapUtil.decodeFile(context, directory + name);
    }

    /** Reads PuzzleInfo.xml once; a missing or broken file leaves no shapes and no background. */
    private void load() {
        if (loaded || configPath == null) {
            return;
        }
        loaded = true;
        try (InputStream in = fileLocation == FileLocation.ASSERT ? context.getAssets().open(configPath) : new FileInputStream(configPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("puzzle".equals(parser.getName())) {
                    // A missing width, height or radius makes the parse call throw, which ends the
                    // whole parse. A missing blur attribute just reads as false, because
                    // Boolean.parseBoolean(null) is false.
                    photoWidth = Integer.parseInt(parser.getAttributeValue(null, "width"));
                    photoHeight = Integer.parseInt(parser.getAttributeValue(null, "height"));
                    background = parser.getAttributeValue(null, "background");
                    blurBackground = Boolean.parseBoolean(parser.getAttributeValue(null, "blur"));
                    radius = Float.parseFloat(parser.getAttributeValue(null, "radius"));
                } else if ("shape".equals(parser.getName())) {
                    // Shapes are kept in document order; an absent rect or frame_rect attribute
                    // reaches ShapeItem as null.
                    shapeItems.add(new ShapeItem(this, parseRect(parser.getAttributeValue(null, "rect")),
                            parseRect(parser.getAttributeValue(null, "frame_rect")), parser.getAttributeValue(null, "photo"),
                            parser.getAttributeValue(null, "mask"), parser.getAttributeValue(null, "frame")));
                }
            }
        } catch (Exception ex) {
            // Any I/O or format error is only logged, and the fields keep what the parse had
            // reached.
            ex.printStackTrace();
        }
    }

    private static Rect parseRect(String value) {
        if (value == null) {
            return null;
        }
        // Reads exactly four comma-separated integers and allows spaces around them: "60,
        // 200,660,800" gives Rect(60,200,660,800). Fewer parts throw
        // ArrayIndexOutOfBoundsException, which load catches.
        String[] p = value.split(",");
        return new Rect(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()), Integer.parseInt(p[3].trim()));
    }
}
