/*
 * Builds a lock screen background from a template (LockerConfig). A full-screen background image
 * view sits at child index 0, one masked, touchable photo view per template slot is added above
 * it, and frame ImageViews are placed on top. setShapeInfo drives the setup in order: it loads the
 * shape views, computes a scale and centring offset that fit the template's photo size into the
 * screen, positions each slot, then adds the frames. The shared scale and offsets map template
 * rects to screen pixels in layoutShapes, addImageViews and renderTo alike. The view owns its
 * background, photo and filtered bitmaps and recycles them when replaced or when release is
 * called.
 */
package com.miribex.screenlocker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.model.LockerConfig;
import com.miribex.screenlocker.model.collage.LibMaskImageViewTouch;
import com.miribex.screenlocker.model.collage.LibTemplateView;
import com.miribex.screenlocker.util.image.BitmapBlur;
import com.miribex.screenlocker.util.image.ShapeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyvirix.lib.bitmap.OnBitmapLoadListener;
import org.cyvirix.lib.screen.ScreenUtil;

public class LockerBackgroundView extends FrameLayout {

	private Bitmap backgroundBitmap;
	private LibMaskImageViewTouch backgroundTouchView;

	private LockerConfig shapeInfo;
	private LibMaskImageViewTouch[] shapeViews;

	/**
	 * Filter applied to every photo slot by setFilter; applyFilter reads its type.
	 */
	private org.cyvirix.instafilter.res.GPUFilterRes filter;

	/**
	 * 圆角半径。
	 */
	private float radius = 0;

	/**
	 * Maps each source photo to its filtered copy, so refiltering or releasing can recycle the
	 * previous copy.
	 */
	private HashMap<Bitmap, Bitmap> filteredBitmaps = new HashMap<>();
	private List<ShapeItem> shapeItems;
	/**
	 * Slot count taken from the template; sizes shapeViews and bounds setShapeImages.
	 */
	private int photoAmount = 0;

	/**
	 * Centring offsets in screen pixels; only one axis is set by computeScale, depending on which
	 * side has spare room.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	private float scale = 1.0f;

	private ShapeItemClickListener shapeItemClickListener;
	private BackgroundClickListener backgroundClickListener;
	/**
	 * Press times used to tell a tap from a drag: a release within 20 ms of the press counts as a
	 * click.
	 */
	private long backgroundTouchTime = 0;
	private long itemTouchTime;
	private boolean blurBackground = false;
	/**
	 * Source photos shown in the slots, index-aligned with shapeViews, and owned (recycled) by
	 * this view.
	 */
	private List<Bitmap> shapeImages;

	/**
	 * Screen size used to size the background view and, after setShapeInfo, the letterbox
	 * computation.
	 */
	private int screenHeight = 0;
	private int screenWidth = 0;
	private ResourceDamageListener resourceDamageListener;

	/**
	 * 背景点击监听器。
	 */
	public interface BackgroundClickListener {

		/**
		 * 背景点击事件处理。
		 */
		void onBackgroundClick();
	}

	/**
	 * 网格项点击监听器。
	 */
	public interface ShapeItemClickListener {

		/**
		 * 网格项点击事件。
		 */
		void onShapeItemClick(int position);
	}

	/**
	 * 资源损坏监听器。
	 */
	public interface ResourceDamageListener {

		/**
		 * 资源损坏事件处理。
		 */
		void onResourceDamage();
	}

	/**
	 * 初始化LockerBackgroundView。
	 *
	 * @param context
	 * 			the context.
	 */
	public LockerBackgroundView(Context context) {
		this(context, null);
	}

	/**
	 * 初始化LockerBackgroundView。
	 *
	 * @param context
	 * 			the context.
	 * @param attrs
	 * 			the attribute set.
	 */
	public LockerBackgroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 初始化LockerBackgroundView。
	 *
	 * @param context
	 * 			the context.
	 * @param attrs
	 * 			the attribute set.
	 * @param defStyle
	 * 			the defined style id.
	 */
	public LockerBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		// Views are created here, so the background view always exists before any setter runs.
		super(context, attrs, defStyle);
		initViews();
	}

	/***
	 * 计算缩放比。
	 */
	private void computeScale(int screenHeight, int screenWidth) {

		// Without a template, scale stays at 1 and the offsets at 0.
		if (shapeInfo != null) {
			int baseWidth = shapeInfo.getPhotoWidth();
			int baseHeight = shapeInfo.getPhotoHeight();

			// Worked example for the else branch: photo 720x1280 gives photoRatio 1.778; screen
			// 1080x1800 gives screenRatio 1.667; offsetX (1080 - 1012.5) / 2 = 33.75; scale
			// 1012 / 720 = 1.406.
			float photoRatio = baseHeight / (float) baseWidth;
			float screenRatio = screenHeight / (float) screenWidth;

			// A taller screen than photo means full width with vertical bars. For example, with a
			// 720x1280 photo on a 1080x2400 screen: 2.222 > 1.778, so offsetY = (2400 - 1920) / 2
			// = 240 and scale = 1920 / 1280 = 1.5.
			if (screenRatio > photoRatio) {
				offsetY = (screenHeight - photoRatio * screenWidth) / 2.0f;
				scale = (int) (photoRatio * screenWidth) / (float) shapeInfo.getPhotoHeight();

			} else {
				offsetX = (screenWidth - screenHeight / photoRatio) / 2.0f;
				scale = (int) (screenHeight / photoRatio) / (float) shapeInfo.getPhotoWidth();
			}

		}

	}

	/**
	 * 释放空间内存
	 */
	private void recycleBitmap(Bitmap b) {

		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
	}

	/**
	 * 设置滤镜。
	 *
	 * @param filter
	 *            the image filter.
	 */
	public void setFilter(org.cyvirix.instafilter.res.GPUFilterRes filter) {
		this.filter = filter;
		// Reapplies the filter to every loaded photo; a null filter only stores null and leaves
		// the views as they are.
		if (filter != null && shapeImages != null && shapeImages.size() > 0) {
			for (int i = 0; i < shapeImages.size(); i++) {
				applyFilter(shapeViews[i], shapeImages.get(i));
			}
		}
	}

	private void applyFilter(LibMaskImageViewTouch shapeView, Bitmap bitmap) {
		// The view is cleared before the old filtered copy is recycled, so it never draws a
		// recycled bitmap.
		shapeView.setImageBitmapWithStatKeep(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			if (filteredBitmaps.get(bitmap) != null && !filteredBitmaps.get(bitmap).isRecycled()) {
				filteredBitmaps.get(bitmap).recycle();
			}
			filteredBitmaps.remove(bitmap);
			Bitmap result = org.cyvirix.instafilter.GpuFilterHelper.filterBitmapByType(getContext(), bitmap, filter.getFilterType());
			filteredBitmaps.put(bitmap, result);
			// Shows the filtered copy without resetting the view, so the user's pan and zoom on
			// the slot are kept.
			setPictureImageBitmapNoReset(result, shapeView);
		}
	}

	/**
	 * 不重置，设置位图
	 */
	public void setPictureImageBitmapNoReset(final Bitmap bitmap, final LibMaskImageViewTouch imageView) {
		imageView.setImageBitmapWithStatKeep(null);
		imageView.setImageBitmap(bitmap, false);
		imageView.invalidate();
	}

	/**
	 * 创建矩形路径。
	 *
	 * @param w
	 * 		the width.
	 * @param h
	 * 		the height.
	 * @return
	 * 		the new rectangle path.
	 */
	private Path createRectPath(int w, int h) {
		// Outlines the rectangle (0,0)-(w,h), used as the clip path of a view of that size.
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(0, h);
		path.lineTo(w, h);
		path.lineTo(w, 0);
		path.close();
		return path;
	}

	/**
	 * 初始化视图。
	 */
	private void initViews() {
		// Height comes from AppConfig and width from ScreenUtil; setShapeInfo later overrides
		// both.
		screenHeight = AppConfig.screenHeight;
		screenWidth = ScreenUtil.getScreenWidth(getContext());

		backgroundTouchView = new LibMaskImageViewTouch(getContext());
		backgroundTouchView.setDoubleTapToZoomEnabled(false);
		backgroundTouchView.customClickListener = new LibMaskImageViewTouch.CustomClickListener() {
			@Override
			public void onPress(int number) {
				backgroundTouchTime = System.currentTimeMillis();
			}
			@Override
			public void onRelease(int number) {
				if (backgroundClickListener != null) {
					long time = System.currentTimeMillis();
					// A release counts as a background click only within 20 ms of the press, so
					// longer touches do nothing.
					if (time - backgroundTouchTime <= 20) {
						backgroundClickListener.onBackgroundClick();
					}
				}
			}
		};
		// The background can be panned but not pinch-zoomed.
		backgroundTouchView.setScaleEnabled(false);

		// As the first child, the background sits at index 0, beneath every shape and frame view.
		LayoutParams backgroundLayoutParams = new LayoutParams(screenWidth, screenHeight);
		addView(backgroundTouchView, backgroundLayoutParams);

	}

	/**
	 * 加载形状。
	 */
	private void loadShapes() {
		photoAmount = shapeInfo.getPhotoAmount();
		// When the template's background loads, a usable bitmap is shown unblurred; a null or
		// recycled one is reported as damage.
		shapeInfo.setBackgroundLoadListener(new OnBitmapLoadListener() {

			@Override
			public void onBitmapLoaded(final Bitmap backgroundBitmap) {

				if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
						setBackgroundBitmap(backgroundBitmap, false);
				} else {
					if(resourceDamageListener != null){
						resourceDamageListener.onResourceDamage();
					}
				}

			}
		});

		shapeViews = new LibMaskImageViewTouch[photoAmount];

		// An existing list is reused after its old photos are recycled, so index i in the list
		// matches slot i.
		if(shapeImages == null){
			shapeImages = new ArrayList<>();
		} else {
			recycleShapeImages();
		}
		for (int i = 0; i < photoAmount; i++) {

			// If any of the slot's photo, mask or frame bitmaps is missing or recycled and a
			// damage listener is set, the damage is reported and loading stops. Later slots in
			// shapeViews then stay null, which layoutShapes and renderTo stop at.
			if((shapeItems.get(i).getPhotoBitmap() == null || shapeItems.get(i).getPhotoBitmap().isRecycled()
					|| shapeItems.get(i).getMaskBitmap() == null || shapeItems.get(i).getMaskBitmap().isRecycled()
					|| shapeItems.get(i).getFrameBitmap() == null || shapeItems.get(i).getFrameBitmap().isRecycled())
					&& resourceDamageListener != null){
				resourceDamageListener.onResourceDamage();
				break;
			}
			final LibMaskImageViewTouch imageView = createShapeView();
			imageView.setTag(i);
			final int index = i;
			imageView.customClickListener = new LibMaskImageViewTouch.CustomClickListener() {
				@Override
				public void onPress(int number) {
					itemTouchTime = System.currentTimeMillis();
				}
				@Override
				public void onRelease(int number) {
					if (shapeItemClickListener != null) {
						long time = System.currentTimeMillis();
						// Same 20 ms tap rule as the background, with one press time shared by all
						// slots.
						if (itemTouchTime+20 >= time) {
							shapeItemClickListener.onShapeItemClick(index);
						}
					}

				}
			};


			shapeImages.add(i, shapeItems.get(i).getPhotoBitmap());
			// Shows the photo with a maximum zoom of 4.
			imageView.setImageBitmap(shapeItems.get(i).getPhotoBitmap(), true, null, 4.0f);
			shapeViews[i] = imageView;
			shapeViews[i].setIndex(i);
			// Index i + 1 keeps slot views in slot order directly above the background at index 0.
			addView(imageView, i + 1);
		}
	}


	private void recycleShapeImages() {
		// Each photo is recycled before the list is emptied, so the view's ownership of them ends
		// here.
		for (int i = 0; i < shapeImages.size(); i++) {
			recycleBitmap(shapeImages.get(i));
		}
		shapeImages.clear();
	}

	/**
	 * 布置了网格。
	 */
	private void layoutShapes() {
		if (shapeInfo == null || shapeItems == null) return;

		// A damaged theme's shape views end at the first null one (see loadShapes).
		for (int i = 0; i < shapeItems.size() && shapeViews[i] != null; i++) {
			if(shapeItems.size() >= 1){
				ShapeItem shapeItem = shapeItems.get(i);
				Rect rect = shapeItem.getRect();
				int left = rect.left;
				int right = rect.right;
				int top = rect.top;
				int bottom = rect.bottom;

				// Template rects are scaled and shifted into screen pixels, and adding 0.5 before
				// the int cast rounds to the nearest pixel. For example, left 100 at scale 1.5
				// with offset 0 gives 150.5, which is cast to 150.
				int l = (int) (left * scale + 0.5f + offsetX);
				int t = (int) (top * scale + 0.5f + offsetY);
				int width = (int) ((right - left) * scale + 0.5f);
				int height = (int) ((bottom - top) * scale + 0.5f);

				LayoutParams layoutParams = new LayoutParams(width, height);
				layoutParams.setMargins(l, t, 0, 0);
				layoutParams.gravity = Gravity.START;

				if (shapeItem.getMaskBitmap() != null) {
					shapeViews[i].setMask(shapeItem.getMaskBitmap());
				} else {
					shapeViews[i].setMask(null);
				}

				// The clip path is rebuilt at the view's new size, then resetView and setRadius
				// apply the mask and corner radius to that size.
				shapeViews[i].setPath(createRectPath(width, height));
				shapeViews[i].setLayoutParams(layoutParams);
				shapeViews[i].resetView();
				shapeViews[i].setRadius((int)radius);
				shapeViews[i].setFitToScreen(true);
				// Slot views are created invisible and become visible only once they have been
				// positioned here.
				shapeViews[i].setVisibility(View.VISIBLE);
				shapeViews[i].invalidate();
			}else{
				shapeViews[i].setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * 创建形状视图。
	 */
	private LibMaskImageViewTouch createShapeView() {
		LibMaskImageViewTouch imageView = new LibMaskImageViewTouch(getContext());
		imageView.setFitToScreen(true);
		imageView.setVisibility(View.INVISIBLE);
		return imageView;
	}

	/**
	 * 添加图像视图。
	 */
	private void addImageViews() {
		if (shapeItems != null) {
			// Frames are added after the slot views, so they draw on top, using the same rounded
			// mapping as the slots.
			for (ShapeItem shapeItem : shapeItems) {
				Rect frameRect = shapeItem.getFrameRect();
				if (frameRect != null) {
					int left = frameRect.left;
					int right = frameRect.right;
					int top = frameRect.top;
					int bottom = frameRect.bottom;

					int l = (int) (left * scale + 0.5f + offsetX);
					int t = (int) (top * scale + 0.5f + offsetY);
					int width = (int) ((right - left) * scale + 0.5f);
					int height = (int) ((bottom - top) * scale + 0.5f);

					ImageView frameImageView = new ImageView(getContext());
					frameImageView.setImageBitmap(shapeItem.getFrameBitmap());
					LayoutParams layoutParams = new LayoutParams(width, height);
					layoutParams.leftMargin = l;
					layoutParams.topMargin = t;
					addView(frameImageView, layoutParams);
				} else {
					// The first item without a frame rect ends frame creation for all later items.
					return;
				}
			}
		}
	}

	private void recycleFilteredBitmaps() {
		for (Map.Entry<Bitmap, Bitmap> entry : filteredBitmaps.entrySet()) {
			Bitmap bitmap = entry.getValue();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		filteredBitmaps.clear();
	}

	/**
	 * 释放资源。
	 */
	public void release() {
		if (backgroundTouchView != null) {
			// Releases each view's own resources before the bitmaps the views showed are recycled
			// below.
			backgroundTouchView.release();
		}
		if (shapeViews != null) {
			for (LibMaskImageViewTouch shapeView : shapeViews) {
				if (shapeView != null) {
					shapeView.release();
				}
			}
		}

		//回收滤色器的位图。
		recycleFilteredBitmaps();

		if(shapeImages != null){
			recycleShapeImages();
		}

	}

	/**
	 * 设置背景图片。
	 *
	 * @param bitmap
	 * 		the bitmap.
	 */
	public void setBackgroundBitmap(Bitmap bitmap, boolean needRecycleInputBitmap) {
		if (needRecycleInputBitmap) {
			// Only when this flag is set does the image go through a blur of radius 50 first;
			// otherwise it is shown as given.
			bitmap = BitmapBlur.blur(bitmap, 50, true);
		}
		float scaleW = screenWidth / (float) bitmap.getWidth();
		float scaleH = screenHeight / (float) bitmap.getHeight();
		// The larger of the two ratios makes the image cover the whole screen. For example, a
		// 540x1200 image on a 1080x1920 screen gives scaleW 2.0 and scaleH 1.6, so 2.0 is used and
		// the image fills 1080x2400.
		float scale = scaleW > scaleH ? scaleW : scaleH;

		// The new bitmap is set on the view before the old one is recycled, so the view never
		// holds a recycled bitmap.
		backgroundTouchView.setImageBitmap(bitmap, true, null, scale);
		//注意图片位图回收。
		recycleBitmap(backgroundBitmap);
		backgroundBitmap = bitmap;
	}

	public void setOnShapeViewItemClickListener(ShapeItemClickListener listener) {
		this.shapeItemClickListener = listener;
	}

	public void setOnBackgroundClickListener(BackgroundClickListener listener) {
		this.backgroundClickListener = listener;
	}

	public void setResourceDamageListener(ResourceDamageListener listener) {
		this.resourceDamageListener = listener;
	}

	/**
	 * 获取照片数量。
	 *
	 * @return the photo amount.
	 */
	public int getPhotoAmount() {
		return photoAmount;
	}

	/**
	 * 获取最大矩形列表。
	 *
	 * @return maximum rectangle list.
	 */
	public List<Rect> getMaxRectList() {
		List<Rect> maxRectList = new ArrayList<>();
		if (shapeItems != null) {
			for (ShapeItem shapeItem : shapeItems) {
				// getMaxRect receives the current scale, and the list is empty when no template is
				// loaded.
				Rect maxRect = shapeItem.getMaxRect(scale);
				maxRectList.add(maxRect);
			}
		}
		return maxRectList;
	}

	/**
	 * 设置形状图片。
	 *
	 * @param bitmaps
	 * 		the shape bitmaps.
	 */
	public void setShapeImages(List<Bitmap> bitmaps) {
		// Expects at least photoAmount bitmaps and a shape view for each slot.
		for (int i = 0; i < photoAmount; i++) {
			shapeViews[i].setImageBitmap(bitmaps.get(i), true, null, 4.0f);
		}
		recycleFilteredBitmaps();

		if(shapeImages != null){
			recycleShapeImages();
		}

		// Takes ownership of the caller's list; its bitmaps are recycled on the next replacement
		// or on release.
		shapeImages = bitmaps;
		// A blurred copy becomes the background only for single-photo templates.
		if (blurBackground && bitmaps.size() == 1) {
			setBackgroundBitmap(bitmaps.get(0), true);
		}
	}

	/**
	 * 设置形状信息。
	 *
	 * @param shapeInfo
	 * 		the shape info.
	 */
	public void setShapeInfo(LockerConfig shapeInfo,int height,int width) {
		screenHeight = height;
		screenWidth = width;
		// A second call replaces the shape and frame views the first one added over the
		// background.
		removeViews(1, getChildCount() - 1);
		if (shapeInfo != null) {
			this.shapeInfo = shapeInfo;
			this.radius = shapeInfo.getRadius();
			this.shapeItems = shapeInfo.getShapeItems();
			this.blurBackground = shapeInfo.isBlurBackground();
			loadShapes();
		}
		// computeScale runs after loadShapes and before layoutShapes and addImageViews, because
		// both place views with the scale and offsets it sets.
		computeScale(height,width);
		layoutShapes();
		addImageViews();
		requestLayout();
	}

	/**
	 * 设置形状图片指定的位置。
	 *
	 * @param position
	 * 		the shape view position.
	 * @param bitmap
	 * 		the shape image bitmap.
	 */
	public void setShapeImage(int position, Bitmap bitmap) {
		// Out-of-range positions, or a call before shapes are loaded, do nothing.
		if (shapeImages != null && shapeImages.size() > position && shapeViews.length > position) {

			// The slot is cleared before its old photo is recycled, so it never draws a recycled
			// bitmap.
			shapeViews[position].setImageBitmap(null, true, null, 4.0f);
			if(shapeImages.get(position) != null && !shapeImages.get(position).isRecycled()){
				shapeImages.get(position).recycle();
			}
			shapeImages.remove(position);
			shapeImages.add(position, bitmap);
			shapeViews[position].setImageBitmap(bitmap, true, null, 4.0f);

			// Unlike setShapeImages, any slot change re-blurs the background here, whatever the
			// slot count.
			if (blurBackground) {
				setBackgroundBitmap(bitmap, true);
			}
			invalidate();
		}
	}

	/**
	 * 获取图片截图。
	 *
	 * @param width
	 * 		the wanted bitmap width.
	 * @param height
	 * 		the wanted bitmap height.
	 * @param listener
	 * 		the render listener.
	 */
	public void renderTo(int width, int height, LibTemplateView.OnBitmapResultListener listener) {
		Paint paint = new Paint();
		// The result is a new ARGB_8888 bitmap handed to the listener, which then owns it.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		Rect dst = new Rect(0, 0, width, height);
		backgroundTouchView.setPath(createRectPath(width, height));
		Bitmap backgroundThumbnail = backgroundTouchView.getThumbnail(width, height);
		// The background thumbnail is stretched to fill the whole output.
		canvas.drawBitmap(backgroundThumbnail, null, dst, paint);
		for (int i = 0; i < shapeItems.size() && shapeViews[i] != null; i++) {
			ShapeItem shapeItem = shapeItems.get(i);

			Rect rect = shapeItem.getRect();
			int left = rect.left;
			int right = rect.right;
			int top = rect.top;
			int bottom = rect.bottom;

			// Slots are placed with the same screen-pixel mapping as layoutShapes, not rescaled to
			// width and height.
			int l = (int) (left * scale + 0.5f + offsetX);
			int t = (int) (top * scale + 0.5f + offsetY);
			int w = (int) ((right - left) * scale + 0.5f);
			int h = (int) ((bottom - top) * scale + 0.5f);

			Bitmap shapeBitmap = shapeViews[i].getThumbnail(w, h);

			if (shapeBitmap != null) {
				canvas.drawBitmap(shapeBitmap, l, t, paint);
				// Each slot thumbnail is temporary and is recycled as soon as it is drawn.
				shapeBitmap.recycle();
			}

		}

		for (int i = 0; i < shapeItems.size(); i++) {
			ShapeItem shapeItem = shapeItems.get(i);

			Rect rect = shapeItem.getFrameRect();
			// As in addImageViews, the first item without a frame rect ends the frames.
			if (rect == null) {
				break;
			}
			int left = rect.left;
			int right = rect.right;
			int top = rect.top;
			int bottom = rect.bottom;

			int l = (int) (left * scale + 0.5f + offsetX);
			int t = (int) (top * scale + 0.5f + offsetY);
			int w = (int) ((right - left) * scale + 0.5f);
			int h = (int) ((bottom - top) * scale + 0.5f);

			Bitmap frameBitmap = shapeItems.get(i).getFrameBitmap();

			dst = new Rect(l, t, l + w, t + h);
			if (frameBitmap != null) {
				canvas.drawBitmap(frameBitmap, null, dst, paint);
				// The shape item's own frame bitmap is recycled after drawing, so the items' frame
				// bitmaps are used up by this call.
				frameBitmap.recycle();
			}

		}

		if (listener != null) {
			listener.onBitmapResult(bitmap);
		}

	}


}
