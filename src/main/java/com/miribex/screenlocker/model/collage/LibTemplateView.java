/*
 * Builds a collage of up to itemCount masked image cells inside a FrameLayout, places each cell
 * from a CollageStyle, loads bitmaps into the cells, and lets the user select, tap or long-press
 * cells and drag one onto another to swap their pictures. init inflates the layout and creates the
 * cells with press, release and long-press callbacks. setCollageImages then binds bitmapList and
 * the URIs, and the three-argument setCollageStyle sizes the view and positions every cell. A long
 * press records originalView, arms exchangeEnabled and sets isDragging, after which
 * onInterceptTouchEvent moves an outline under the finger and swaps pictures on release through
 * swapWithSelected. Every background setter recycles the previous backgroundBitmap before storing
 * a new one, and releaseResources recycles every bitmap the view holds.
 */
package com.miribex.screenlocker.model.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.util.DebugLog;
import org.cyvirix.lib.resource.WBColorRes;
import org.cyvirix.lib.resource.WBImageRes;
import org.cyvirix.lib.resource.WBRes;

/**
 * 主要用于模板View
 *
 */
public class LibTemplateView extends RelativeLayout {
    /**
     * 背景图
     */
    private Bitmap backgroundBitmap;
    /**
     * 背景Drawable
     */
    private Drawable backgroundDrawable;
    private Bitmap extraBitmap;
    /**
     * Floating view from the inflated layout that follows the finger during a drag; setCurMoveView
     * sizes and places it through FrameLayout margins, and the ACTION_UP branch hides it and
     * clears its image.
     */
    ImageView moveImageView;
    /**
     * 80 dp converted to pixels in init.
     */
    private int dragPadding;
    /**
     * Current template, whose cells drive layoutItems and the shadow, rotation and shadow-padding
     * setters; it stays null until a setCollageStyle call supplies one.
     */
    CollageStyle collageStyle;
    Bitmap tempBitmap;
    /**
     * 正在操作的图片
     */
    public Bitmap currentBitmap;
    /**
     * Red-outlined bitmap shown by moveImageView while dragging; setCurMoveView creates it lazily
     * and reuses it as long as it is not recycled.
     */
    private Bitmap moveBitmap;
    /**
     * 需要加载图片的所有控件view
     */
    LibMaskImageViewTouch[] itemViews;

    /**
     * Pixel size last passed to setCollageStyle(style, height, width) and returned by the two size
     * getters.
     */
    int collageHeight, collageWidth;


    /**
     * 放置图片控件的布局
     */
    FrameLayout container;

    /**
     * 模板个数
     */
    public int visibleCount = 1;

    /**
     * 是否允许交换
     */
    public Boolean exchangeEnabled = false;
    /**
     * 同步模板个数
     */
    public int itemCount = 9;
    List<LibMaskImageViewTouch> viewList = new ArrayList<>();
    /**
     * 每个图片的tag
     */
    public String[] itemTags;

    /**
     * Obtained in init; each long press vibrates it for 100 ms.
     */
    private Vibrator vibrator;
    public int backgroundColor = Color.WHITE;
    /**
     * 是否有背景图
     */
    public boolean hasBackgroundImage = false;
    private OnFilterClickListener filterListener;

    int defaultWidth = 612;
    /**
     * Both border widths are copied into every CollageCell by layoutItems before that cell's
     * layout rectangle is read.
     */
    int innerWidth = 10;
    int outerWidth = 10;
    int rotationDegree = 0;
    /**
     * selectListener fires on every press, clickListener only on a short single tap,
     * longClickListener on a long press; each may be null.
     */
    public OnItemSelectedListener selectListener;
    public OnItemClickedListener clickListener;
    public OnItemLongPressListener longClickListener;
    /**
     * When set, it takes over release handling: onRelease calls it instead of clickListener and
     * clears exchangeEnabled.
     */
    private OnImageClickListener oneImageListener;
    /**
     * selectedView is the cell last pressed, long-pressed or dropped on; originalView is the drag
     * source recorded by setOriginalView and is one side of every swap.
     */
    LibMaskImageViewTouch selectedView,originalView;
    /**
     * Half the width of the last non-null bitmap set through setItemBitmap; starts at 720.
     */
    int imageHalfWidth = 720;
    int shadowValue = 10;
    private String logTag = "ImageCollageView";
    /**
     * Per-cell bitmaps, index-aligned with itemViews. setCollageImages stores the caller's list
     * object, and setItemBitmap and swaps write into it. getViewBitmap and setOriginalBitmap
     * tolerate null here, but findItemAt and setSelectIndexRectColor need it set.
     */
    private ArrayList<Bitmap> bitmapList = null;
    private Bitmap selectedBitmap;
    private float radius = 0;    // 圆角角度
    /**
     * Scale passed to setImageBitmap when a swap reloads a cell.
     */
    private float imageScale = 2.5f;
    private int sizeLimit = defaultWidth;
    private boolean tileBackground = true;
    /**
     * When false, presses still notify selectListener, but swaps, highlight resets, release
     * handling and long presses are skipped.
     */
    private boolean touchEnabled = true;
    private int selectedIndex = -1;
    /**
     * 是否是双击事件
     */
    private boolean isDoubleClick = false;
    /**
     * Press timestamps in milliseconds: presses at 5000 and 5600 differ by 600, below 1000, so the
     * second one counts as a double click.
     */
    private long currentClickTime = 0;
    private long previousClickTime = 0;
    /**
     * Set by a long press and cleared by the next ACTION_UP that onInterceptTouchEvent sees; while
     * it is true, move events drag the outline.
     */
    private boolean isDragging = false;
    /**
     * Never reassigned here, so it stays -1: each "at != previousIndex" test in
     * onInterceptTouchEvent is true for any hit and false for a miss.
     */
    private int previousIndex = -1;

    /**
     * Both shorter constructors chain to the three-argument one, so init runs once per instance.
     */
    public LibTemplateView(Context context) {
        this(context, null);
    }

    public LibTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibTemplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Finds v's index in itemViews and returns the bitmapList entry at that index. It returns null
     * when there are no cells, no list, v is not a cell, or the list is too short, e.g. index 4
     * with a three-bitmap list.
     */
    private Bitmap getViewBitmap(View v) {
        if (itemViews == null) {
            return null;
        }
        if (bitmapList != null) {
            for (int i = 0; i < itemCount; i++) {
                if (v == itemViews[i]) {
                    if (bitmapList.size() > i) {
                        return bitmapList.get(i);
                    }
                }
            }
        }
        return null;
    }

    private void recycleDrawable(Drawable drawable) {

        // Only bitmap-backed drawables are recycled; other drawable types are left alone, and an
        // already recycled bitmap is skipped so recycle is not called twice.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Finds v's slot, shows the bitmap in that cell and stores it at the same index in bitmapList,
     * keeping the two aligned. A view that is not a cell changes nothing; a match needs bitmapList
     * to be non-null.
     */
    private void setItemBitmap(View v, Bitmap bitmap, String tag) {
        for (int i = 0; i < itemCount; i++) {
            if (itemViews[i] == v) {
                itemViews[i].setImageBitmap(bitmap);
                bitmapList.set(i, bitmap);
                if (bitmap != null) {
                    imageHalfWidth = bitmap.getWidth() / 2;
                }
                break;
            }
        }
    }

    /**
     * Builds a transparent bitmap of the cell's size with a 4-pixel red outline; ARGB_4444 keeps
     * it at two bytes per pixel. The stroke is centred on the bitmap edge, so only its inner half
     * is visible.
     */
    private Bitmap createBorderBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    /**
     * 替换正在操作的view
     */
    private boolean swapWithSelected(View view) {
        // Returns false with no change when exchange is off or the target is the drag source
        // itself. Otherwise it swaps URI and BitmapInfo between the target and originalView, then
        // loads each cell's bitmap into the other and records both in bitmapList through
        // currentBitmap.
        boolean success = false;
        if (!exchangeEnabled) {
            return success;
        }
        if (view != originalView) {
            LibMaskImageViewTouch newSelImageView = (LibMaskImageViewTouch) view;
            Uri tempUri = newSelImageView.getUri();

            newSelImageView.setUri(originalView.getUri());
            originalView.setUri(tempUri);

            BitmapInfo tempInfo = newSelImageView.getBitmapInfo();
            newSelImageView.setBitmapInfo(originalView.getBitmapInfo());
            originalView.setBitmapInfo(tempInfo);

            // currentBitmap must hold the source's bitmap when setExchangeViewBitmap(view) runs,
            // because that call writes currentBitmap into the target's slot.
            currentBitmap = getViewBitmap(originalView);
            // Read before the target's slot is overwritten below; reading it later would leave
            // both slots holding the same bitmap.
            Bitmap viewBitmap = getViewBitmap(view);
            // A null bitmap still overwrites the slot below but leaves the cell's displayed image
            // unchanged.
            if (currentBitmap != null) {
                newSelImageView.setImageBitmap(currentBitmap, true, null, imageScale);
            }

            setExchangeViewBitmap(view);
            newSelImageView.setlongclickEnable(false);

            if (viewBitmap != null) {
                originalView.setImageBitmap(viewBitmap, true, null, imageScale);
            }

            // Pointing currentBitmap at the target's old bitmap lets the next call write it into
            // the source's slot: with slots [A, B] and a drag from 0 to 1, bitmapList ends as [B,
            // A].
            currentBitmap = viewBitmap;
            setExchangeViewBitmap(originalView);

            newSelImageView.setDrowRectangle(true);
            success = true;
        }

        return success;
    }

    /**
     * Returns the first item in index order whose area contains the point, skipping originalView
     * so a drag never targets itself. Returns -1 when none matches. Only indexes below both
     * bitmapList.size() and itemCount are checked, so bitmapList must be set.
     */
    public int findItemAt(int x, int y) {
        int at = -1;
        for (int i = 0; i < bitmapList.size() && i < itemCount; i++) {
            // onInterceptTouchEvent passes MotionEvent coordinates, which are relative to this
            // view.
            if (itemViews[i].containsPoint(x, y)) {
                if (itemViews[i] != originalView) {
                    at = i;
                    break;
                }
            }
        }
        return at;
    }

    /**
     * 初始化控件
     */
    public void init() {
        // The itemViews and itemTags arrays are sized from itemCount as it stands when the
        // constructors call this, 9 by default.
        vibrator =
                (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view makes the container and move view available to the findViewById
        // calls below.
        inflater.inflate(R.layout.view_collage, this, true);
        dragPadding = org.cyvirix.lib.screen.ScreenUtil.dip2px(getContext(), 80);
        itemTags = new String[itemCount];
        container = (FrameLayout) findViewById(R.id.imgvwlayout);
        viewList.clear();
        moveImageView = (ImageView) findViewById(R.id.move_img_view);
        itemViews = new LibMaskImageViewTouch[itemCount];

        for (int i = 0; i < itemCount; i++) {
            LibMaskImageViewTouch itemView = createItemView();
            // Each cell carries its index both as tag and through setIndex; the callbacks below
            // receive that index and use it to pick the cell and its itemTags entry.
            itemView.setTag(i);
            itemView.setOnClickListener(new ItemClickListener(i));
            itemViews[i] = itemView;
            itemViews[i].setIndex(i);
            itemView.customClickListener = new LibMaskImageViewTouch.CustomClickListener() {
                @Override
                public void onPress(int index) {
                    // Two presses less than 1000 ms apart set isDoubleClick, which suppresses
                    // clickListener in onRelease.
                    currentClickTime = System.currentTimeMillis();
                    Log.i(logTag, "CustomeClick: "+currentClickTime+"---"+previousClickTime);
                    isDoubleClick = (currentClickTime - previousClickTime) < (1000);
                    previousClickTime = currentClickTime;
                    selectedView = itemViews[index];
                    if (touchEnabled) {
                        // While a long-press exchange is armed, pressing another cell swaps it
                        // with originalView.
                        if (exchangeEnabled) {
                            swapWithSelected(selectedView);
                        }

                        // Resets every cell to no rectangle and a white border, which removes the
                        // red drag-source marking left by a long press.
                        for (int j = 0; j < itemCount; j++) {
                            itemViews[j].setDrowRectangle(false);
                            itemViews[j].setDrawLineMode(Color.WHITE);
                        }
                        selectedBitmap = getSelBitmap();
                    }
                    // Notified on every press, even with touch handling off; the itemTags entry
                    // may be null.
                    if (selectListener != null) {
                        selectListener.onItemSelected(selectedView, itemTags[index], index);
                    }
                }

                @Override
                public void onRelease(int index) {
                    // Release has three exclusive paths: a registered single-image listener, a
                    // pending exchange that is simply cancelled, or a normal tap. With touch
                    // enabled, exchangeEnabled is false after each of them.
                    if (touchEnabled) {
                        if (oneImageListener != null) {
                            if(selectedView.getDrowRectangle()&&!exchangeEnabled)
                                selectedView.setDrowRectangle(true);

                            oneImageListener.onImageClicked(selectedView);
                            exchangeEnabled = false;
                        } else if (exchangeEnabled) {
                            exchangeEnabled = false;
                        } else {
                            // A tap counts only if it was not a double press and was released
                            // within 200 ms of the press: a press at 1000 and release at 1150
                            // fires, a release at 1250 does not.
                            if (!isDoubleClick&&clickListener != null&&System.currentTimeMillis()-currentClickTime<200) {
                                clickListener.onItemClicked(selectedView, itemTags[index], index);

                            }
                        }
                    }
                }
            };
            itemView.setCustomeLongClickListener(new LibMaskImageViewTouch.CustomLongClickListener() {

                @Override
                public void onLongClick(int index) {
                    // Marks the cell red and records it as drag source through setOriginalView,
                    // which arms exchangeEnabled and loads currentBitmap. It then notifies the
                    // listener with action 2 and sets isDragging so onInterceptTouchEvent starts
                    // tracking the finger.
                    if (touchEnabled) {
                        vibrator.vibrate(100);
                        selectedView = itemViews[index];

                        selectedView.setDrowRectangle(true);
                        selectedView.setDrawLineMode(Color.RED);
                        setOriginalView();
                        if (longClickListener != null) {
                            longClickListener.onItemLongPressed(itemViews[index], 2, itemTags[index]);
                        }
                        isDragging = true;
                    }
                }
            });

            // Inserting at index i keeps the cells in itemViews order, placed before any children
            // the container already had.
            container.addView(itemView, i);
        }
    }

    /**
     * 设置圆角
     */
    public void setItemRadius(int rx) {
        int i;
        // Applies rx to every cell and stores it, so layoutItems and the two bitmap setters can
        // reapply it later.
        for (i = 0; i < itemCount; i++) {
            itemViews[i].applyRadius(rx);
        }
        radius = rx;
    }

    /**
     * 清除背景颜色
     */
    public void clearBackground() {
        // Goes through the overridden setBackgroundColor, so it also recycles any background
        // drawable bitmap and background image.
        setBackgroundColor(Color.WHITE);
    }

    /**
     * 回收占用的资源
     */
    public void releaseResources() {
        // Releases each cell, then recycles every bitmap in bitmapList and empties it. The list is
        // the object passed to setCollageImages, so the caller's bitmaps are recycled too.
        for (int i = 0; i < itemCount; i++) {
            if (itemViews[i] != null) {
                itemViews[i].release();
            }
        }

        if (bitmapList != null) {
            for (Bitmap bitmap : bitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapList.clear();
        }

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;

        if (extraBitmap != null) {
            if (!extraBitmap.isRecycled()) {
                extraBitmap.recycle();
            }
            extraBitmap = null;
        }

        if (backgroundDrawable instanceof BitmapDrawable) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            }
            recycleDrawable(backgroundDrawable);
        }

        if (tempBitmap != null) {
            if (!tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }
            tempBitmap = null;
        }
        // currentBitmap can refer to a bitmap in bitmapList that the loop above already recycled;
        // the isRecycled check prevents a second recycle.
        if (currentBitmap != null) {
            if (!currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            currentBitmap = null;
        }
        // Ends by resetting the colour to white, which also drops any remaining background
        // drawable.
        clearBackground();
    }

    /**
     * Returns one 160x160 thumbnail per cell over the whole itemViews array, invisible cells
     * included, in index order.
     */
    public List<Bitmap> getAllItemBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (LibMaskImageViewTouch itemView : itemViews) {
            bitmaps.add(itemView.getThumbnail(160, 160));
            DebugLog.log("addView", "msv.width:" + itemView.getWidth() + ", msg.height:" + itemView.getHeight());
        }

        return bitmaps;
    }

    public int getCollageHeight() {
        return collageHeight;
    }

    public int getCollageWidth() {
        return collageWidth;
    }

    /**
     * 获得图片框宽度
     */
    public int getFrameWidth() {
        // Requires a collage style to have been set.
        return collageStyle.getFrameWidth();
    }

    public float getInnerWidth() {
        return innerWidth;
    }

    public float getOuterWidth() {
        return outerWidth;
    }

    public float getRadius() {
        return radius;
    }

    public int getRotaitonDegree() {
        return rotationDegree;
    }

    /**
     * 获得被选中的Bitmap
     */
    public Bitmap getSelBitmap() {
        // Falls back to the first cell when nothing has been pressed yet, then returns that cell's
        // bitmapList entry or null.
        if (selectedView == null) {
            selectedView = itemViews[0];
        }
        return getViewBitmap(selectedView);
    }


    public int getShadowValue() {
        return shadowValue;
    }

    public LibMaskImageViewTouch[] getViewTouchs() {
        return itemViews;
    }

    /**
     * 长按后拖拽交换图片
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always returns false, so children keep receiving every event; this method only watches
        // events while a long press has set isDragging.
        boolean result = false;
        final int action = ev.getActionMasked();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        if (isDragging) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Each move recentres the outline under the finger and highlights in red the
                    // cell under it. Over no cell, or only over the drag source, findItemAt gives
                    // -1 and every highlight is cleared.
                    setCurMoveView(x, y);
                    int cur = findItemAt(x, y);
                    setSelectIndexRectColor(cur, Color.RED);
                    break;
                case MotionEvent.ACTION_UP:
                    // A hit on another cell performs the swap, marks that cell green and makes it
                    // the selection. A miss leaves exchangeEnabled unchanged, so the next press
                    // still swaps with originalView. Either way dragging ends.
                    int at = findItemAt(x, y);
                    // The outline is hidden and emptied here; moveBitmap itself is kept for the
                    // next drag.
                    moveImageView.setVisibility(View.INVISIBLE);
                    moveImageView.setImageBitmap(null);
                    if (at != -1) {
                        if (swapWithSelected(itemViews[at])) {
                            if (at != previousIndex) {
                                exchangeEnabled = false;
                            }
                        }
                        if (at != previousIndex) {
                            setSelectIndexRectColor(at, Color.GREEN);
                        }
                        selectedView = itemViews[at];
                    } else {

                        if (at != previousIndex) {
                            exchangeEnabled = false;
                        }
                    }

                    isDragging = false;
                    break;
            }
        }
        return result;
    }

    /**
     * Mode 2 casts the resource to a colour resource; any other mode casts it to an image
     * resource, which is tiled only for the TITLE fit type. The mode must therefore match the
     * resource's type. A null resource changes nothing.
     */
    public void setBackground(int mode, WBRes wbRes) {
        if (wbRes != null) {
            if (mode == 2) {
                WBColorRes colorRes = (WBColorRes) wbRes;
                setBackgroundColor(colorRes.getColor());
            } else {
                WBImageRes imgRes = (WBImageRes) wbRes;
                if (imgRes.getFitType() == WBImageRes.FitType.TITLE) {
                    setBackgroundImageBitmap(imgRes.loadBitmap(), true);
                } else {
                    setBackgroundImageBitmap(imgRes.loadBitmap(), false);
                }
            }
        }
    }

    public void setBackgroundBitmapDrawable(Drawable drawable, Bitmap bitmap) {
        // The old drawable's bitmap is recycled only when a different drawable is passed, so
        // setting the same drawable again keeps its bitmap alive; the background image is always
        // recycled.
        if (backgroundDrawable instanceof BitmapDrawable) {
            if (backgroundDrawable != drawable) {
                recycleDrawable(backgroundDrawable);
            }
        }

        if (backgroundBitmap != null) {
            org.cyvirix.lib.bitmap.BitmapUtil.recycle(backgroundBitmap, false);
            backgroundBitmap = null;
        }

        backgroundDrawable = drawable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        }

    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = Color.WHITE;
        if (backgroundDrawable != null) {
            recycleDrawable(backgroundDrawable);
            backgroundDrawable = null;
        }
        if (backgroundBitmap != null) {
            org.cyvirix.lib.bitmap.BitmapUtil.recycle(backgroundBitmap, false);
            backgroundBitmap = null;
        }
        backgroundColor = color;
    }

    /**
     * 设置背景图
     */
    public void setBackgroundImageBitmap(Bitmap bitmap) {
        // A non-null bitmap becomes the background image and sets hasBackgroundImage. A null
        // bitmap clears that flag and falls back to a white colour background, which also drops
        // the drawable.
        if (backgroundBitmap != null) {
            org.cyvirix.lib.bitmap.BitmapUtil.recycle(backgroundBitmap, false);
            backgroundBitmap = null;
        }

        if (backgroundDrawable instanceof BitmapDrawable) {
            recycleDrawable(backgroundDrawable);
        }

        if (bitmap != null) {
            hasBackgroundImage = true;
            backgroundBitmap = bitmap;
            if (backgroundBitmap != null) {
            }

        } else {
            hasBackgroundImage = false;
            setBackgroundColor(Color.WHITE);
        }
    }

    public void setBackgroundImageBitmap(Bitmap bitmap, boolean tile) {
        // The old drawable is dropped without recycling its bitmap, and the colour is reset to
        // white. A null or recycled bitmap only clears hasBackgroundImage.
        backgroundColor = Color.WHITE;
        tileBackground = tile;
        if (backgroundDrawable != null) {
            backgroundDrawable = null;
        }
        if (backgroundBitmap != null) {
            org.cyvirix.lib.bitmap.BitmapUtil.recycle(backgroundBitmap, false);
            backgroundBitmap = null;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            hasBackgroundImage = false;
        } else {
            hasBackgroundImage = true;
            backgroundBitmap = bitmap;
            // When tiling, the bitmap repeats in both directions across fixed 1280x1280 bounds;
            // without tiling no drawable is made and only backgroundBitmap is kept.
            if (tile) {
                BitmapDrawable drawable = new BitmapDrawable(backgroundBitmap);
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                drawable.setDither(true);
                drawable.setBounds(0, 0, 1280, 1280);
                backgroundDrawable = drawable;
            }
        }
    }

    /**
     * 设置要显示的图片
     */
    public void setCollageImages(ArrayList<Bitmap> bitmaps, List<Uri> uris, boolean reset, final int sizeLimit) {
        // uris needs at least as many entries as there are visible cells, since each visible cell
        // i reads both bitmaps.get(i) and uris.get(i).
        bitmapList = bitmaps;
        this.sizeLimit = sizeLimit;

        if (bitmapList != null) {
            // The visible count follows the list size: with 3 bitmaps and itemCount 9, cells 0 to
            // 2 are shown and loaded, and cells 3 to 8 are hidden with their tags cleared. Cell 0
            // gets setIsLongclick(false) only for exactly one bitmap.
            visibleCount = bitmapList.size();
            if (visibleCount == 1) {
                itemViews[0].setIsLongclick(false);
            } else {
                itemViews[0].setIsLongclick(true);
            }
            for (int i = 0; i < itemCount; i++) {
                itemViews[i].setVisibility(visibleCount > i ? View.VISIBLE : View.INVISIBLE);
                itemViews[i].setTag(i);
                itemViews[i].setIndex(i);
                if (itemViews[i].getVisibility() == View.VISIBLE) {
                    itemViews[i].setImageBitmap(bitmaps.get(i), reset, null, 4f);
                    itemViews[i].setUri(uris.get(i));
                    // Each visible cell gets a fresh BitmapInfo with modified false, state 0 and
                    // its URI, replacing any info left from earlier swaps.
                    BitmapInfo tempInfo = new BitmapInfo();
                    tempInfo.setModified(false);
                    tempInfo.setState(0);
                    tempInfo.setUri(uris.get(i));
                    itemViews[i].setBitmapInfo(tempInfo);
                } else {
                    itemTags[i] = null;
                }
            }
            invalidate();
        }
    }

    /**
     * 设置模板
     */
    public void setCollageStyle(CollageStyle style) {
        // Only stores the style and redraws; cells are repositioned only when the three-argument
        // form runs layoutItems.
        collageStyle = style;
        invalidate();
    }

    /**
     * 设置模板
     */
    public void setCollageStyle(CollageStyle style, int height, int width) {
        // A null style keeps the previous style. The view must already have layout params, since
        // they are read and resized here.
        collageHeight = height;
        collageWidth = width;
        if (style != null) {
            collageStyle = style;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        params.width = width;
        setLayoutParams(params);
        // layoutItems runs after the new size is applied and scales each cell's path by the width
        // passed in.
        layoutItems(height, width);
        requestLayout();
    }


    /**
     * 拖拽View
     */
    public void setCurMoveView(int x, int y) {
        // The outline takes the selected cell's size and is centred on the touch point through
        // margins: a 300x200 cell at x 500, y 400 gets margins 350 and 300. The cast needs
        // moveImageView to sit in a FrameLayout.
        int w = selectedView.getWidth();
        int h = selectedView.getHeight();

        moveImageView.getLayoutParams().width = w;
        moveImageView.getLayoutParams().height = h;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) moveImageView.getLayoutParams();

        params.leftMargin = x - w / 2;
        params.topMargin = y - h / 2;
        if (moveBitmap == null || moveBitmap.isRecycled()) {
            moveBitmap = createBorderBitmap(w, h);
        }

        moveImageView.setVisibility(View.VISIBLE);
        moveImageView.setImageBitmap(moveBitmap);
        moveImageView.requestLayout();
        moveImageView.invalidate();
    }

    public void setFilterBitmap(LibMaskImageViewTouch imageView, Bitmap filterBitmap) {
        // The cell shows the filtered bitmap; setItemBitmap then sets it again through the
        // one-argument overload, stores it in bitmapList at that cell's index and updates
        // imageHalfWidth.
        imageView.setImageBitmap(filterBitmap, false);
        setItemBitmap(imageView, filterBitmap, "");
        imageView.invalidate();
    }

    public void setFilterOnClickListener(OnFilterClickListener filterClick) {
        filterListener = filterClick;
    }

    /**
     * 设置模板的个数
     */
    public void setItemCount(int count) {
        // count must not exceed the length of the arrays built in init, since loops index
        // itemViews and itemTags up to itemCount.
        itemCount = count;
    }

    public void setMaskImageViewsIsReturn(boolean isreturn) {
        // Sets the isReturn field on every cell; a null or empty array is skipped.
        if (this.itemViews != null && this.itemViews.length > 0) {
            for (LibMaskImageViewTouch itemView : itemViews) {
                itemView.isReturn = isreturn;
            }
        }
    }

    public void setOnOneImageClickedListener(OnImageClickListener listener) {
        oneImageListener = listener;
    }

    /**
     * 记录点击前的图片
     */
    public void setOriginalView() {
        // Arms a swap: records the selected cell as drag source, loads its bitmapList entry into
        // currentBitmap and enables exchange, which onPress and the drop in onInterceptTouchEvent
        // check.
        originalView = selectedView;
        setOriginalBitmap(originalView);
        exchangeEnabled = true;
    }

    /**
     * 用户更换图片
     */
    public void setPictureImageBitmapNoReset(Bitmap bitmap) {
        // Clears the selected cell with setImageBitmapWithStatKeep(null) before setting the new
        // bitmap; bitmapList is not updated. selectedView must be non-null.
        selectedView.setImageBitmapWithStatKeep(null);
        selectedView.setImageBitmap(bitmap, false);
        selectedView.invalidate();
    }

    /**
     * 设置旋转角度
     */
    public void setRotationDegree(int degree) {
        // Does nothing without a style or its cell list. Otherwise it applies the angle to as many
        // cells as the style has and makes them visible; rotationDegree is stored only when there
        // is at least one cell.
        if (collageStyle != null) {
            if (collageStyle.getCells() == null)

                return;
        }else{
            return;
        }
        for (int i = 0; i < collageStyle.getCells().size(); i++) {

            if (collageStyle.getCells().size() >= 1) {
                rotationDegree = degree;
                itemViews[i].setRotationDegree(degree);
                itemViews[i].invalidate();
                itemViews[i].setVisibility(View.VISIBLE);
            } else {
                itemViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置选中View的图
     */
    public void setSelViewBitmap(Bitmap bitmap, String tag) {
        // Falls back to the first cell when nothing is selected, stores the bitmap through
        // setItemBitmap, then reapplies the stored corner radius to every cell. A null bitmap is
        // accepted and empties that bitmapList slot.
        if (selectedView == null) {
            selectedView = itemViews[0];
        }

        if (selectedView != null) {
            String itemTag = tag;
            if (bitmap == null) {
                itemTag = "";
            }
            setItemBitmap(selectedView, bitmap, itemTag);
            setItemRadius((int) radius);
        }
    }

    /**
     * 设置被选中View的边框颜色
     */
    public void setSelectIndexRectColor(int index, int color) {

        // Visits only indexes below both the bitmap count and itemCount: the matching index gets
        // the given border colour with its rectangle on, every other cell a white border with it
        // off. Passing -1 clears all highlights.
        for (int j = 0; j < bitmapList.size() && j < itemCount; j++) {
            if (j == index) {
                itemViews[j].setDrawLineMode(color);
                itemViews[j].setDrowRectangle(true);
            } else {
                itemViews[j].setDrawLineMode(Color.WHITE);
                itemViews[j].setDrowRectangle(false);
            }
            itemViews[j].invalidate();
        }
    }

    public void setShadow(boolean shadow) {
        // Only cells whose CollageCell allows shadow follow the flag; the others are forced off.
        // Does nothing without a style or cell list, and makes each styled cell visible.
        if (collageStyle != null) {
            if (collageStyle.getCells() == null) {
                return;
            }
        }else{
            return;
        }
        for (int i = 0; i < collageStyle.getCells().size(); i++) {
            if (collageStyle.getCells().size() >= 1) {
                if (!collageStyle.getCells().get(i).isShadowEnabled()) {
                    itemViews[i].setIsUsingShadow(false);
                }else
                    itemViews[i].setIsUsingShadow(shadow);

                itemViews[i].invalidate();
                itemViews[i].setVisibility(View.VISIBLE);
            } else {
                itemViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setShadow(boolean shadow, int color) {

        // Same as setShadow(boolean), but turning shadow on also applies the colour to cells that
        // allow it; turning it off keeps each cell's previous shadow colour.
        if (collageStyle != null) {
            if (collageStyle.getCells() == null) {
                return;
            }
        }else{
            return;
        }
        for (int i = 0; i < collageStyle.getCells().size(); i++) {

            if (collageStyle.getCells().size() >= 1) {
                if (!collageStyle.getCells().get(i).isShadowEnabled()) {
                    itemViews[i].setIsUsingShadow(false);
                } else {
                    itemViews[i].setIsUsingShadow(shadow);
                    if (shadow) {
                        itemViews[i].setShadowColor(color);
                    }
                }
                itemViews[i].invalidate();
                itemViews[i].setVisibility(View.VISIBLE);
            } else {
                itemViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setShadowValue(int padding) {
        // A style with a non-null cell list must be set before calling; the padding goes to every
        // styled cell, and shadowValue is stored only when there is at least one cell.
        for (int i = 0; i < collageStyle.getCells().size(); i++) {

            if (collageStyle.getCells().size() >= 1) {
                shadowValue = padding;
                itemViews[i].setChangePadding(padding);
                itemViews[i].invalidate();
                itemViews[i].setVisibility(View.VISIBLE);
            } else {
                itemViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setTouchEventEnable(boolean touchEnable) {
        // Gates swaps, highlight resets, release handling and long presses; selectListener is
        // still notified on presses.
        touchEnabled = touchEnable;
    }

    /**
     * 设置图
     */
    public void setViewBitmap(Bitmap bitmap, String tag) {
        // Same as setSelViewBitmap but without the first-cell fallback: with no selection it does
        // nothing.
        if (selectedView != null) {
            String itemTag = tag;
            if (bitmap == null) {
                itemTag = "";
            }
            setItemBitmap(selectedView, bitmap, itemTag);
            setItemRadius((int) radius);
        }
    }

    public void setViewGradientBackground(Drawable drawable) {
        // Recycles any previous background, stores the drawable with a transparent colour and
        // sizes it to the view's current width and height, which are 0 before the first layout.
        // The drawable must be non-null.
        backgroundColor = Color.WHITE;
        if (backgroundDrawable != null) {
            recycleDrawable(backgroundDrawable);
            backgroundDrawable = null;
        }
        if (backgroundBitmap != null) {
            org.cyvirix.lib.bitmap.BitmapUtil.recycle(backgroundBitmap, false);
            backgroundBitmap = null;
        }
        backgroundColor = Color.TRANSPARENT;
        backgroundDrawable = drawable;
        backgroundDrawable.setBounds(0, 0,
                getWidth(), getHeight());


        setMyViewBackgroud(drawable);
    }

    private void setMyViewBackgroud(Drawable drawable) {


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        }
    }

    private LibMaskImageViewTouch createItemView() {
        // New cells start invisible; setCollageImages and layoutItems make them visible.
        LibMaskImageViewTouch viewTouch = new LibMaskImageViewTouch(getContext());
        viewTouch.setFitToScreen(true);

        viewTouch.setVisibility(View.INVISIBLE);
        return viewTouch;
    }

    private void layoutItems(int height, int width) {
        // For each cell of the style, copies the border widths into its CollageCell and places the
        // view with FrameLayout margins at that cell's layout rectangle. Cells with a mask source
        // get mask, hint and foreground bitmaps; the others have all three cleared, so a previous
        // template's mask does not carry over.
        if (collageStyle != null) {
            CollageCell cell;
            // Scale from the style's base size to the actual width: width 1080 with base 612 gives
            // about 1.765.
            float pathScaleX = (float) width
                    / collageStyle.getBaseSize();
            float pathScaleY = (float) width
                    / collageStyle.getBaseSize();
            for (int i = 0; i < collageStyle.getCells().size(); i++) {
                if (collageStyle.getCells().size() >= 1) {
                    cell = collageStyle.getCells().get(i);
                    cell.setInnerWidth(innerWidth);
                    cell.setOuterWidth(outerWidth);

                    Rect rect = cell.getLayoutRect(1);

                    int left = (int) (rect.left + 0.5f);
                    int top = (int) (rect.top + 0.5f);
                    int layoutWidth = (int) (rect.right - rect.left + 0.5f);
                    int layoutHeight = (int) (rect.bottom - rect.top + 0.5f);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
                    params.setMargins(left, top, 0, 0);
                    params.gravity = Gravity.LEFT;
                    Path path = cell.getPath(pathScaleX, pathScaleY, left, top, 1);
                    if (cell.getMaskSource() != null) {

                        itemViews[i].setMask(cell.getMaskBitmap(getContext()));
                        itemViews[i].setHint(cell.getHintBitmap(getContext()));
                        itemViews[i].setForegroundBitmap(cell.getForegroundBitmap(getContext()));
                    } else {
                        itemViews[i].setMask(null);
                        itemViews[i].setHint(null);
                        itemViews[i].setForegroundBitmap(null);
                    }
                    itemViews[i].setIsCanCorner(cell.isCanCorner());
                    itemViews[i].setIsShowFrame(cell.isShowFrame());
                    itemViews[i].setLayoutParams(params);
                    itemViews[i].setPath(path);
                    // resetView runs after the new params and path are set, and the stored corner
                    // radius is reapplied after it.
                    itemViews[i].resetView();
                    itemViews[i].setRadius((int) radius);
                    itemViews[i].setFitToScreen(true);

                    itemViews[i].setVisibility(View.VISIBLE);
                    itemViews[i].setCollageInfo(cell);
                    itemViews[i].requestLayout();
                } else {
                    itemViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void setExchangeViewBitmap(View v) {
        // Writes currentBitmap into bitmapList at v's index, so callers set currentBitmap first; a
        // view that is not a cell leaves the list unchanged.
        for (int i = 0; i < itemCount; i++)
            if (v == itemViews[i]) {
                bitmapList.set(i, currentBitmap);
                break;

            }
    }




    private void setOriginalBitmap(View v) {
        // Loads v's bitmapList entry into currentBitmap. Without cells or a list it returns and
        // leaves currentBitmap as it was; otherwise the list needs an entry for v's index.
        if (itemViews == null || bitmapList == null) {
            return;
        }

        for (int i = 0; i < itemCount; i++) {
            if (v == itemViews[i]) {
                currentBitmap = bitmapList.get(i);
                break;
            }
        }
    }

    public interface OnFilterClickListener {
    }

    public interface OnBitmapResultListener {
        void onBitmapResult(Bitmap bitmap);
    }

    /**
     * Receives the cell, its itemTags entry, which may be null, and its index on a short single
     * tap.
     */
    public interface OnItemClickedListener {
        void onItemClicked(View view, String tag, int index);
    }

    public interface OnImageClickListener {
        void onImageClicked(LibMaskImageViewTouch imageView);
    }

    /**
     * Called with action 2 by the long press set up in init.
     */
    public interface OnItemLongPressListener {
        void onItemLongPressed(View view, int action, String tag);
    }

    /**
     * Called on every press, whether or not touch handling is enabled.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(View view, String tag, int index);
    }

    /**
     * 图片控件的点击监听
     */
    class ItemClickListener implements View.OnClickListener {
        /**
         * Index of the cell this listener was registered on in init.
         */
        int index;

        public ItemClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
