/*
 * Loads a picture-password style from a config.json file in assets or on disk, rescales its item
 * rectangles to the current screen width, and turns each item into a rectangular collage cell.
 * Parsed styles are cached with Java serialization in app-private files, and a list of paths is
 * cached as newline-separated text; a boolean picks the cache or non-cache file name in each pair.
 * The read helpers print failures and return null instead of throwing. buildCollage relies on the
 * root path and location type that loadStyleConfig sets on the config.
 */
package com.miribex.screenlocker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.miribex.screenlocker.model.bean.PasswordConfigBean;
import com.miribex.screenlocker.model.collage.CollageCell;
import com.miribex.screenlocker.model.collage.CollageStyle;
import com.miribex.screenlocker.model.collage.LibCollagePoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.screen.ScreenUtil;

public class PasswordConfigUtils {

    /**
     * 读取样式配置文件
     * @param rootPath 样式路径
     */
    public static PasswordConfigBean loadStyleConfig(Context context, String rootPath, WBRes.LocationType locationType) {
        PasswordConfigBean config = null;
        String configContent = null;
        // For assets a trailing slash is appended here, so the stored root path ends with a
        // separator. Other location types use rootPath exactly as given, so it must already end
        // with one, because "config.json" and the cell file names are appended to it directly.
        if (locationType == WBRes.LocationType.ASSERT) {
            rootPath = rootPath + "/";
            configContent = readAssetText(context, rootPath + "config.json");
            config = PasswordConfigBean.getStyleConfigByJson(configContent);
        } else {
            String configPath = rootPath + "config.json";
            configContent = readTextFile(context, configPath);
            config = PasswordConfigBean.getStyleConfigByJson(configContent);
        }
        // Scaling happens before the root path and type are set. It mutates the parsed config in
        // place and uses only the screen width.
        config = scaleConfig(config, ScreenUtil.getScreenScale(context), ScreenUtil.getScreenWidth(context));
        config.setRootPath(rootPath);
        config.setType(locationType);
        return config;
    }

    public static PasswordConfigBean readStyleCache(Context context, boolean isCache) {
        PasswordConfigBean config = null;
        ObjectInputStream objIn = null;
        FileInputStream fis = null;
        try {
            // The file name must match the one writeStyleCache used for the same isCache value.
            fis = context.openFileInput(isCache ? "style_cache.dat" : "style.dat");

            objIn = new ObjectInputStream(fis);
            config = (PasswordConfigBean) objIn.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objIn != null) {
                try {
                    objIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the file is absent, unreadable or of an unknown class.
        return config;
    }

    // Scales the item geometry from the config's design screen width to the given screen width
    public static PasswordConfigBean scaleConfig(PasswordConfigBean config, float scale, int screenWidth) {

        // The global top offset is converted from the config's design width to the real width. For
        // example, a margin of 40 at design width 720 on a 1080-wide screen becomes 60.
        int marginTop = (int)(config.getMarginTop() * screenWidth / config.getScreenWidth() * 1.0f);
        // Each item is scaled by its own design width, not the config's. The config is changed in
        // place, so scaling the same object twice scales it twice.
        for (PasswordConfigBean.ItemsBean itemsBean : config.getItems()) {
            itemsBean.setWidth( (int)(itemsBean.getWidth() * screenWidth / itemsBean.getScreenWidth() * 1.0f) );
            itemsBean.setHeight((int) (itemsBean.getHeight() * screenWidth / itemsBean.getScreenWidth() * 1.0f));
            itemsBean.setMarginLeft((int) (itemsBean.getMarginLeft() * screenWidth / itemsBean.getScreenWidth() * 1.0f));
            // The item's own scaled top is shifted down by the scaled global offset, so item
            // positions end up absolute on screen.
            itemsBean.setMarginTop((int) (itemsBean.getMarginTop() * screenWidth / itemsBean.getScreenWidth() * 1.0f + marginTop));
        }
        return config;
    }

    /**
     * 构建拼图Data
     */
    public static CollageStyle buildCollage(Context context, PasswordConfigBean config) {
        List<CollageCell> cells = new ArrayList<>();

        // 0 dp converts to 0 px, so cells, spacing and the outer border all get no padding.
        int padding = ScreenUtil.dip2px(context, 0.0F);

        for (PasswordConfigBean.ItemsBean cellBean : config.getItems()) {
            // The four corners are added clockwise from the top-left. For example, left 10, top
            // 20, width 100 and height 50 give (10,20), (110,20), (110,70), (10,70).
            List<LibCollagePoint> points = new ArrayList<>();
            points.add(createPoint(cellBean.getMarginLeft(), cellBean.getMarginTop()));
            points.add(createPoint(cellBean.getMarginLeft() + cellBean.getWidth(), cellBean.getMarginTop()));
            points.add(createPoint(cellBean.getMarginLeft() + cellBean.getWidth(), cellBean.getMarginTop() + cellBean.getHeight()));
            points.add(createPoint(cellBean.getMarginLeft(), cellBean.getMarginTop() + cellBean.getHeight()));
            CollageCell cell = new CollageCell(points, 0, padding, padding);
            cell.setNumber(cellBean.getNumber());
            // Image paths are the root path plus the item's relative name, which is why the root
            // must end with a separator.
            cell.setMaskPath(config.getRootPath() + cellBean.getMask());
            cell.setForegroundPath(config.getRootPath() + cellBean.getForeground());
            cell.setBackgroundPath(config.getRootPath() + cellBean.getBackground());
            cell.setHintPath(config.getRootPath() + cellBean.getHint());
            cells.add(cell);
        }

        // The config's overall width and height become the collage's outer scale.
        return createCollage("PicPassword", config.getRootPath(), cells, padding, config.getWidth(), config.getHeight(), config.getType());
    }

    protected static LibCollagePoint createPoint(int x, int y) {
        LibCollagePoint libCollagePoint = new LibCollagePoint();
        libCollagePoint.setPoint(new Point(x, y));
        return libCollagePoint;
    }

    protected static CollageStyle createCollage(String name, String path, List<CollageCell> cells, int padding, int outerScaleX, int outerScaleY, WBRes.LocationType type) {
        // Horizontal spacing, vertical spacing and outer padding all receive the same padding
        // value, and corners are square.
        CollageStyle collageStyle = new CollageStyle();
        collageStyle.setName(name);
        collageStyle.setRootPath(path);
        collageStyle.setHorizontalSpacing(padding);
        collageStyle.setVerticalSpacing(padding);
        collageStyle.setCells(cells);
        collageStyle.setCornerRadius(0);
        collageStyle.setOuterPadding(padding);
        collageStyle.setLocationType(type);
        collageStyle.setOuterScaleX(outerScaleX);
        collageStyle.setOuterScaleY(outerScaleY);

        return collageStyle;
    }

    public static void writeStyleCache(Context context, PasswordConfigBean config, boolean isCache) {
        ObjectOutputStream objOut = null;
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any earlier contents of the file. The config must be
            // serializable, or writeObject throws an IOException that is only printed.
            fos = context.openFileOutput(isCache ? "style_cache.dat" : "style.dat", Context.MODE_PRIVATE);
            objOut = new ObjectOutputStream(fos);
            objOut.writeObject(config);
            objOut.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objOut != null) {
                try {
                    objOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void writePathCache(Context context, List<String> list, boolean isCache) {
        FileOutputStream fos = null;
        BufferedWriter writer = null;
        try {
            // File names pair with readPathCache by the same isCache value.
            fos = context.openFileOutput(isCache ? "cache.dat" : "path.dat", Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(fos));
            for (String item : list) {
                // Every entry ends with a newline, so an entry that itself contains a newline
                // comes back as several entries.
                writer.write(item + "\n");
            }
            writer.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveBitmap(Bitmap bitmap, String saveFileName, Bitmap.CompressFormat compressFormat, int quality) {
        FileOutputStream outputStream = null;
        File file = null;
        try {
            file = new File(saveFileName);
            // Missing parent directories are created first so that createNewFile can succeed.
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            // Any old file is removed, so append mode below still starts from an empty file.
            if (file.exists())
                file.delete();
            file.createNewFile();
            outputStream = new FileOutputStream(file, true);
            bitmap.compress(compressFormat, quality, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取asset路径下文本文件
     */
    public static String readAssetText(Context context, String path) {
        // A null context or an empty path returns null without touching assets.
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        String content = null;
        try {
            InputStream in = context.getResources().getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // The whole asset is copied into memory in 1 KB chunks, then decoded with the platform
            // default charset.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            content = out.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 读取文本文件
     */
    public static String readTextFile(Context context, String path) {
        // The context is only null-checked; the path is opened directly on the file system.
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        String content = null;
        try {
            FileInputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            content = out.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static ArrayList<String> readPathCache(Context context, boolean isCache) {
        ArrayList<String> pathList = null;
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            fis = context.openFileInput(isCache ? "cache.dat" : "path.dat");
            reader = new BufferedReader(new InputStreamReader(fis));
            pathList = new ArrayList<>();
            String data = "";
            // readLine strips the line terminator, so entries match the strings writePathCache
            // wrote.
            while ((data = reader.readLine()) != null) {
                Log.i("getSrcPath", "data:" + data);
                pathList.add(data);
            }
            // When there are more than 10 lines, only the last line is dropped. For example, 12
            // lines become 11, not 10.
            if (pathList.size() > 10)
                pathList.remove(pathList.size() - 1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            // On a read error, null is returned instead of a partially filled list.
            pathList = null;
        } catch (IOException e) {
            e.printStackTrace();
            pathList = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pathList;
    }
}
