/*
 * Image view that feeds every touch to a pinch detector and to a tap detector and always consumes
 * the event. Zoom scales the whole view, and the current factor is kept in scale, held between 1
 * and 3 for pinches. A confirmed single tap notifies whichever listeners are set, and a double tap
 * toggles between 1 and 2.
 */
package com.elvoria.more.view.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.elvoria.more.view.photo.gesture.OnTapListener;
import com.elvoria.more.view.photo.listener.OnPhotoClickListener;

/**
 * 可双指缩放、双击复原的图片，单击时通知监听者。
 */
public class PhotoView extends ImageView {

	private OnTapListener tapListener;
	private OnPhotoClickListener photoClickListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	/**
	 * The current zoom factor; it is always written through setZoom, so it matches the view's
	 * scaleX and scaleY.
	 */
	private float scale = 1f;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onTap();
				}
				if (photoClickListener != null) {
					photoClickListener.onPhotoClick();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 resets to 1, and otherwise zooms to 2; after a pinch to 2.7, a
				// double tap returns to 1.
				setZoom(scale > 1f ? 1f : 2f);
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplies by this event's factor and clamps the result; a scale of 2.5 with a
				// factor of 1.4 gives 3.5, which is clamped to 3.
				setZoom(Math.max(1f, Math.min(3f, scale * detector.getScaleFactor())));
				return true;
			}
		});
	}

	private void setZoom(float zoom) {
		scale = zoom;
		setScaleX(zoom);
		setScaleY(zoom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true claims the whole gesture, so the later move and up events arrive and both
		// detectors see the full sequence.
		return true;
	}

	public void setOnTapListener(OnTapListener listener) {
		tapListener = listener;
	}

	public void setOnPhotoClickListener(OnPhotoClickListener listener) {
		photoClickListener = listener;
	}
}
