/*
 * Shows toasts either as the platform's default toast or inflated from a layout, with an optional
 * image and animation. An instance owns one Toast, which show builds on first use and then
 * positions and times. For durations of 0 or at least 3 seconds, show posts a main-looper runnable
 * that re-shows the toast every second until the time limit passes or cancel runs. While that
 * runnable is running, setText marks the text dirty so the next tick pushes the change into the
 * live toast. cancel stops the runnable and drops the Toast, so the next show rebuilds it; the
 * static helpers create one-off toasts independent of instance state.
 */
package com.elvoria.control.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.control.tools.FileUtils;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.telrivio.R;

public final class ToastHelper {
	/**
	 * Attached to imageView when animateImage is set; cancel resets it.
	 */
	Animation animation;
	boolean showing = false;
	/**
	 * Layout inflated when systemToast is false; the constructor defaults it to
	 * control_mytoast_default.
	 */
	int layoutResId;
	boolean systemToast;
	Toast toast = null;
	Handler handler = null;
	/**
	 * Duration in milliseconds, where 0 means repeat until cancel. show overwrites this initial
	 * value before any timing uses it.
	 */
	int durationMs = 2;
	/**
	 * Time already covered by repeat ticks, counted in 1000 ms steps.
	 */
	int elapsedMs = 0;
	String text = null;
	/**
	 * May be an Integer resource id, a Drawable, a Bitmap or a file path String, the types
	 * applyImage accepts.
	 */
	Object imageResource = null;
	boolean animateImage = false;
	private boolean customGravity = false;
	private boolean transparentBackground = false;

	boolean compactLayout = false;

	ImageView imageView = null;
	Context context;

	/**
	 * systemToast chooses the platform toast view over the inflated layout.
	 */
	public ToastHelper(Context context, boolean systemToast) {
		super();
		this.context = context;
		layoutResId = R.layout.control_mytoast_default;
		this.systemToast = systemToast;
	}

	public final boolean isSystemToast() {
		return systemToast;
	}

	/** Set the toast text. */
	public final ToastHelper setText(String text) {
		this.text = text;
		// Only the repeating runnable reads this flag. A later show cancels and rebuilds the
		// toast, which picks up the new text directly.
		textDirty = true;
		return this;
	}

	public final void setCustomGravity() {
		customGravity = true;
	}

	/**
	 * Called from show after text and image are set. The non-compact branch hides the image view
	 * and fixes the text size at 18.
	 */
	final void updateToastShowState(View rootView) {
		if (compactLayout) {
			rootView.findViewById(R.id.control_customize_mytoast_view_top)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.control_customize_mytoast_view_down)
					.setBackgroundResource(0);
		} else {
			rootView.findViewById(R.id.control_customize_mytoast_view_top)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.control_customize_mytoast_view_down)
					.setBackgroundResource(
							R.drawable.control_customize_dialog_view_content_bg);
			rootView.findViewById(R.id.Control_MyTotali_Image)
					.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.Control_MyTotali_Text))
					.setTextSize(18.0f);
		}
	}

	/** Show a toast for the given number of seconds; 0 keeps it showing until
	 * {@link #cancel()} is called. */
	public final void show(int durationSeconds) {
		// Cleared because a rebuild below reads the current text and image directly.
		imageDirty = textDirty = false;
		// Calling show(0) while an endless toast is already showing returns without restarting it;
		// any other call restarts the timing.
		if (showing && durationSeconds == 0
				&& durationMs == durationSeconds) {
			return;
		}
		// For example, 4 gives 4000 ms, -1 gives 1000 ms, and 0 stays 0.
		durationMs = (int) (durationSeconds == 0 ? 0
				: 1000.0 * (durationSeconds < 0 ? 1 : durationSeconds));
		elapsedMs = 0;
		if (showing) {
			// cancel sets toast to null, so a repeated show always rebuilds the toast.
			cancel();
		}
		showing = true;
		if (toast == null) {
			if (systemToast) {
				toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				LinearLayout layout = (LinearLayout) toast.getView();
				if (transparentBackground) {
					layout.setBackgroundDrawable(null);
				}
				if (imageResource != null) {
					layout.setOrientation(LinearLayout.HORIZONTAL);
					imageView = new ImageView(context);
					// If applyImage returns false (unsupported type or missing file), the toast
					// stays text-only.
					if (applyImage(imageView, imageResource)) {
						layout.addView(imageView, 0);
					} else {
						imageView = null;
					}
				}
			} else {
				// 创建一个新的TOAST
				toast = new Toast(context);
				// 依据模板布局文件加载一个View实例
				LayoutInflater inflate = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflate == null ? null : inflate.inflate(layoutResId,
						null);
				if (imageResource != null) {
					imageView = (ImageView) view
							.findViewById(R.id.Control_MyTotali_Image);
					if (!applyImage(imageView, imageResource)) {
						imageView = null;
					}
				} else {
					imageView = null;
				}

				((TextView) view.findViewById(R.id.Control_MyTotali_Text))
						.setText(text);

				// 设置TOAST透明时使用的UI
				if (transparentBackground) {
					view.setBackgroundDrawable(null);
					((TextView) view
							.findViewById(R.id.Control_MyTotali_Text))
							.setTextColor(ResourceUtil
									.getColor(R.color.white));
				}
				// 设置当前TOAST的布局模板
				toast.setView(view);
				updateToastShowState(view);
			}
			// 设置TOAST显示位置为垂直居中
			if (!customGravity) {
				// Offsets the toast 2 pixels on each axis from the vertical-center position.
				toast.setGravity(Gravity.CENTER_VERTICAL, 2, 2);
			}
		}
		// 显示TOAST，durationMs为0或不小于3秒时，使用定时器反复显示，直到超时或取消
		if (durationMs != 0 && durationMs <= 2000) {
			toast.setDuration(Toast.LENGTH_SHORT);
		} else if (durationMs > 2000 && durationMs < 3000) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			// Each show lasts LENGTH_SHORT, so re-showing every 1000 ms keeps the toast visible
			// for the whole duration.
			toast.setDuration(Toast.LENGTH_SHORT);
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			// The runnable is created once and reused, which lets cancel remove it with
			// removeCallbacks.
			if (repeatRunnable == null) {
				repeatRunnable = new Runnable() {
					@Override
					public final void run() {
						// Stops any tick that runs after cancel has cleared showing.
						if (!showing) {
							return;
						}
						if (textDirty) {
							textDirty = false;
							if (systemToast) {
								toast.setText(text);
							} else {
								((TextView) toast.getView().findViewById(
										R.id.Control_MyTotali_Text))
												.setText(text);
							}
						}
						if (imageDirty) {
							imageDirty = false;
							if (imageResource != null) {
								// Looks the image view up again in the toast's view when it was
								// dropped earlier, for example after a failed applyImage.
								if (imageView == null) {
									imageView = (ImageView) toast.getView()
											.findViewById(
													R.id.Control_MyTotali_Image);
								} else {
									imageView.setAnimation(null);
								}
								if (!applyImage(imageView, imageResource)) {
									imageView = null;
								}
								if (animateImage) {
									if (animation != null) {
										imageView.setAnimation(animation);
										animation.start();
									}
								} else {
									imageView.setAnimation(null);
								}
							} else if (imageView != null) {
								imageView.setAnimation(null);
								imageView.setImageResource(0);
							}
						}
						toast.show();

						// Each tick adds 1000 ms to elapsed, matching the 1000 ms tick interval.
						// With 4000 ms, the loop cancels on the fifth tick.
						if (durationMs != 0 && (elapsedMs + 1000 > durationMs)) {
							cancel();
						} else {
							if (durationMs != 0) {
								elapsedMs += 1000;
							}
							handler.postDelayed(repeatRunnable, 1000);
						}
					}
				};
			}
			// The first tick comes 1000 ms after the immediate show below.
			handler.postDelayed(repeatRunnable, 1000);
		}

		// Starts or clears the animation on whichever image view the build above produced.
		if (imageView != null) {
			if (animateImage) {
				if (animation != null) {
					imageView.setAnimation(animation);
					animation.start();
				}
			} else {
				imageView.setAnimation(null);
			}
		}

		toast.show();
	}

	Runnable repeatRunnable = null;

	/** Hide the toast. */
	public final void cancel() {
		// Resetting elapsedMs and nulling toast means the next show rebuilds from scratch.
		showing = false;
		elapsedMs = 0;
		if ((handler != null) && (repeatRunnable != null)) {
			handler.removeCallbacks(repeatRunnable);
		}
		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		if (animation != null) {
			// Resets the animation so the next start begins from its first frame.
			animation.reset();
		}
	}

	boolean textDirty = false;
	boolean imageDirty = false;

	/** Sets the toast image. */
	public static boolean applyImage(ImageView imageView, Object image) {
		// Compares exact runtime classes, except for Drawable, so subclasses of the other listed
		// types return false.
		if (image.getClass() == Integer.class) {
			imageView.setImageResource((Integer) image);
		} else if (image instanceof Drawable) {
			imageView.setImageDrawable((Drawable) image);
		} else if (image.getClass() == Bitmap.class) {
			imageView.setImageBitmap((Bitmap) image);
		} else if (image.getClass() == String.class) {
			// The path must name an existing file according to FileUtils.getFile. If decodeFile
			// cannot decode the file it returns null, which clears the image while this method
			// still returns true.
			if (FileUtils.getFile((String) image) == null) {
				return false;
			}
			imageView.setImageBitmap(BitmapFactory.decodeFile((String) image));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Set while showIconToast's toast is on screen and cleared 2000 ms later by its delayed
	 * runnable. Calls made in that window show nothing.
	 */
	private static boolean iconToastBusy = false;

	/** Shows a new toast. */
	public static void showToast(Context context, String text,
			int durationSeconds) {
		showToastWithImage(context, null, text, durationSeconds);
	}

	/** Shows a new toast. */
	public static void showToastWithImage(Context context, Object image,
			String text, int durationSeconds) {
		// Replaces the seconds with a Toast constant: 2 or less gives LENGTH_SHORT, anything
		// larger gives LENGTH_LONG.
		if (durationSeconds <= 2) {
			durationSeconds = Toast.LENGTH_SHORT;
		} else {
			durationSeconds = Toast.LENGTH_LONG;
		}
		Toast toast = Toast.makeText(context, text, durationSeconds);
		if (image != null) {
			ImageView imageView = new ImageView(context);
			if (applyImage(imageView, image)) {
				LinearLayout layout = (LinearLayout) toast.getView();
				// Inserting at index 0 places the image before the text in the default toast view.
				layout.addView(imageView, 0);
			}
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static Toast makeToast(Context context, String text) {
		// Returns the toast without showing it; the caller must call show.
		return Toast.makeText(context, text, Toast.LENGTH_LONG);
	}

	public static void showFailureToast(Context mContext, String msg) {
		showIconToast(mContext, msg, R.drawable.ms_failure_icon);
	}

	public static void showIconToast(Context mContext, String msg, int imgRes) {
		if (!iconToastBusy) {
			iconToastBusy = true;
			View toast_layout = LayoutInflater.from(mContext).inflate(
					R.layout.tos_show, null);
			TextView tv_msg = (TextView) toast_layout.findViewById(R.id.tv_msg);
			ImageView img_show = (ImageView) toast_layout
					.findViewById(R.id.Control_MyTotali_Image);
			// An empty message keeps whatever text the layout already has.
			if (!StringUtil.isEmpty(msg)) {
				tv_msg.setText(msg);
			}

			if (imgRes != 0) {
				// The icon is set as the image view's background, not its image; 0 keeps the
				// layout's own background.
				img_show.setBackgroundResource(imgRes);
			}

			final Toast toast = new Toast(mContext);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toast_layout);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			try {
				Runnable myRun = new Runnable() {
					public void run() {
						toast.cancel();
						iconToastBusy = false;
					}
				};
				// new Handler() binds to the calling thread's looper and throws if that thread has
				// none. In that case the catch clears the busy flag.
				new Handler().postDelayed(myRun, 2000);
			} catch (Exception e) {
				iconToastBusy = false;
				e.printStackTrace();
			}
		}
	}

}
