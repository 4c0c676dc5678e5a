/*
 * Builds a modal message dialog from an inflated layout with a title, one content area and up to
 * three buttons (ok, cancel, retry), and reports the pressed button through DialogButtonListener
 * together with getUserDataA() and getUserDataB(). The constructor inflates the layout and caches
 * its views. setButtons then chooses which button layouts are visible, wires the shared click
 * listener and rearranges margins by how many buttons show, and show() hides the button bar when
 * none is visible. Content goes into one inner container, either as any view through
 * setContentView or as a lazily built scrolling TextView through the message methods. cancel() and
 * the cancel button run reset(), which clears the title, the icon and, unless keepListener is set,
 * the button listener, so a reused dialog needs these set again. All cancel events pass through
 * one internal OnCancelListener, which either reports a cancel to the button listener or forwards
 * it to the caller's own listener.
 */
package com.elvoria.common.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.dialog.CustomzieHelp.DialogPick;
import com.elvoria.common.dialog.CustomzieHelp.DialogType;
import com.elvoria.common.dialog.CustomzieHelp.DialogsIco;
import com.elvoria.control.util.ResourceUtil;
import com.telrivio.R;

/**
 * 
 * 自定义对话框类
 * 
 */
@SuppressLint("NewApi")
public final class CustomizeDialog extends BaseDialog {
	
	/**
	 * Inflated root of the dialog; stays null when the constructor gets a null context, and
	 * setTitle and setButtons check it before touching any view.
	 */
	private RelativeLayout rootView = null;
	
	/**
	 *  按钮背景
	 */
	private LinearLayout buttonContainer = null;
	
	/**
	 *  容器
	 */
	private LinearLayout contentContainer = null;
	
	/**
	 *  按钮
	 */
	private TextView okButton = null, retryButton = null, cancelButton = null;
	/**
	 * Wrappers around the three buttons; their visibility, not the TextViews', decides whether
	 * show() keeps the button bar visible.
	 */
	private LinearLayout okButtonLayout = null;
	private LinearLayout retryButtonLayout = null;
	private LinearLayout cancelButtonLayout = null;

	/**
	 *  点击侦听器
	 */
	private DialogButtonListener buttonListener = null;
	private TextView titleView = null;
	private ImageView iconView = null;
	/**
	 * When true, show() makes the button bar visible only if at least one button layout is
	 * visible.
	 */
	private boolean autoAdjustButtons = true;
	
	/**
	 *  是否在点击按钮后自动关闭当前窗口
	 */
	private boolean dismissOnClick = true;
	
	/** Text视图 */
	private TextView messageView = null;
	
	/**
	 * Set by enableCancelListener; makes reset() keep buttonListener and lets the internal cancel
	 * listener report a cancel through it.
	 */
	private boolean keepListener = false;
	/**
	 * Caller's listener, stored by setOnCancelListener and called only from the internal listener.
	 */
	private OnCancelListener userCancelListener = null;
	private OnCancelListener internalCancelListener = null;
	private ImageView buttonLineView = null;
	/**
	 * 按钮是否被单击
	 */
	boolean buttonClicked = false;
	/** 应用程序上下文 */
	protected Context context;
	
	/** 弹窗项目布局 */
	public LinearLayout dialogLayout;
	
	
	private RelativeLayout topView=null;
	private LinearLayout contentLayout=null;
	private ImageView bottomImage=null;
	private TextView bottomText=null;
	boolean cancelable=true;
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            程序上下文
	 */
	public CustomizeDialog(Context context) {
		super(context);
		this.context = context;
		this.window = getWindow();
		if (this.rootView == null) {
			if (this.context != null) {
				// Inflated with a null parent, so the root gets its layout params later, from
				// onCreate.
				this.rootView = (RelativeLayout)LayoutInflater.from(this.context).inflate(R.layout.control_customize_dialogs2, null);
				
				topView=(RelativeLayout)rootView.findViewById(R.id.control_customize_dialog_view_top);
				contentLayout= (LinearLayout) rootView.findViewById(R.id.control_customize_dialog_layout);
				bottomImage= (ImageView) rootView.findViewById(R.id.control_customize_dialog_view_buttom_image);
				
				dialogLayout = (LinearLayout)rootView.findViewById(R.id.control_customize_dialog_layout);
				
				this.okButton = (TextView)rootView.findViewById(R.id.control_customize_dialog_button_ok);
				this.retryButton = (TextView)rootView.findViewById(R.id.control_customize_dialog_button_reply);
				this.cancelButton = (TextView)rootView.findViewById(R.id.control_customize_dialog_button_cancel);
				
				this.okButtonLayout = (LinearLayout)rootView.findViewById(R.id.control_customize_dialog_button_ok_layout);
				this.retryButtonLayout = (LinearLayout)rootView.findViewById(R.id.control_customize_dialog_button_reply_layout);
				this.cancelButtonLayout =(LinearLayout)rootView.findViewById(R.id.control_customize_dialog_button_cancel_layout);
				this.buttonContainer = (LinearLayout)rootView.findViewById(R.id.control_customize_dialog_view_button);
				this.contentContainer= (LinearLayout)rootView.findViewById(R.id.control_customize_dialog_view_switch);
				
				this.titleView = (TextView)rootView.findViewById(R.id.control_customize_dialog_title);
				this.iconView = (ImageView)rootView.findViewById(R.id.control_customize_dialog_imgage);
				this.buttonLineView = (ImageView)rootView.findViewById(R.id.control_customize_dialog_view_button_line);
				// Defaults applied at construction: a string-resource title and the logo icon;
				// reset() later clears both.
				setTitle(R.string.diao_title_string);
				setIcon(DialogsIco.Logo);
				
				//加载完Layout以后执行
				updateTitleLayout();
			}
		}
		WindowManager.LayoutParams params = this.window.getAttributes();
		params.alpha = 1.0F;
		// Gravity.CENTER centres the window on both axes. These attributes are applied even when
		// nothing was inflated.
		params.gravity = Gravity.CENTER;
		applyWindowAttributes(params);
	}
	
	/**
	 * 点击按钮侦听器
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		/**
		 * 处理单击事件
		 * 
		 * @param v
		 *            视图对象
		 */
		public final void onClick(View v) {
			// With no listener set, the click still closes the dialog under the rules below.
			if (buttonListener != null) {
				switch (v.getId()) {
					case R.id.control_customize_dialog_button_ok:
						// buttonClicked is set before the callback so that the internal cancel
						// listener, reached through super.cancel() for the cancel button, does not
						// report a second cancel.
						buttonClicked = true;
						buttonListener .onButtonClick(DialogPick.ok,
								CustomizeDialog.this, getUserDataA(), getUserDataB());
						break;
					case R.id.control_customize_dialog_button_cancel:
						buttonClicked = true;
						buttonListener .onButtonClick(DialogPick.cancel,
								CustomizeDialog.this, getUserDataA(), getUserDataB());
						break;
					case R.id.control_customize_dialog_button_reply:
						buttonClicked = true;
						buttonListener .onButtonClick(DialogPick.retry,
								CustomizeDialog.this, getUserDataA(), getUserDataB());
						break;
				}
			}
			// The cancel button always closes, whatever dismissOnClick says, and goes through
			// dismissAndReset(false) so the cancel listener fires; ok and retry use dismiss(),
			// which does not fire it. A click on okButtonLayout itself carries that layout's id,
			// matches no case above and so only closes the dialog when dismissOnClick is set.
			if (dismissOnClick || v.getId() == R.id.control_customize_dialog_button_cancel) {
				if (v.getId() == R.id.control_customize_dialog_button_cancel) {
					dismissAndReset(false);
				} else {
					dismiss();
				}
				reset();
			}
		}
	};

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super is used so that rootView becomes the whole window content; this class's own
		// override would put it inside contentContainer. The width is the screen width minus 60dp.
		super.setContentView(this.rootView, new ViewGroup.LayoutParams(
				getContentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public final void cancel() {
		// Every cancel resets first and then cancels, so with keepListener false the internal
		// listener finds buttonListener null and forwards to the caller's cancel listener.
		dismissAndReset(true);
	}

	/**
	 * 关闭对话框并重置
	 * 
	 * @param shouldReset
	 *            是否重置为非模式对话框
	 */
	public final void dismissAndReset(boolean shouldReset) {
		// False skips the reset here; the cancel-button path calls reset() itself right after.
		if (shouldReset) {
			reset();
		}
		super.cancel();
	}

	/**
	 * 重置对话框为非模式
	 */
	public final void reset() {
		// reset() does not touch button visibility or texts; those stay as the last setButtons and
		// setButtonTexts calls left them.
		if (!keepListener) {
			this.buttonListener = null;
		}
		// Makes the dialog cancelable again, undoing any setCancelable(false) made for a single
		// showing.
		setCancelable(true);
		setTitle(null);
		setIcon(DialogsIco.None);
	}

	/**
	 * 显示自定义对话框
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void show() {
		updateTitleLayout();
		// INVISIBLE rather than GONE keeps the bar's space in the layout even when it shows no
		// button.
		if (autoAdjustButtons) {
			if ((okButtonLayout == null) || (retryButtonLayout == null)
					|| (cancelButtonLayout == null) || (buttonContainer == null)) {
				buttonContainer.setVisibility(View.INVISIBLE);
			} else if ((okButtonLayout.getVisibility() == View.VISIBLE)
					|| (retryButtonLayout.getVisibility() == View.VISIBLE)
					|| (cancelButtonLayout.getVisibility() == View.VISIBLE)) {
				buttonContainer.setVisibility(View.VISIBLE);
			} else {
				buttonContainer.setVisibility(View.INVISIBLE);
			}
		}
		
		// Any exception from super.show() is printed and not rethrown, so the caller sees no error
		// and the dialog stays hidden.
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setIcon(DialogsIco ico) {
		if (this.iconView != null) {
			// Error, General, Warning and Logo share one drawable. Any other value clears the
			// image.
			switch (ico) {
				case Error:
				case General:
				case Warning:
				case Logo:
					if (this.iconView != null) {
						this.iconView.setImageResource(R.drawable.lp_logo40);
						this.iconView.setVisibility(View.VISIBLE);
					}
					break;
				default: {
					this.iconView.setImageBitmap(null);
					this.iconView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 设置对话框容器内的视图内容
	 * 
	 * @param view
	 *            新的视图内容
	 * @param params
	 *            视图布局
	 */
	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		// Replaces the inner container's content rather than adding to it; a null view just
		// empties it, and a messageView removed this way is rebuilt by ensureMessageView on its
		// next call.
		if (this.contentContainer != null) {
			if (contentContainer.getChildCount() > 0) {
				contentContainer.removeAllViews();
			}
			if (view != null) {
				if (params == null) {
					contentContainer.addView(view);
				} else {
					contentContainer.addView(view, params);
				}
			}
		}
	}

	/**
	 * 设置对话框容器内的视图内容
	 * 
	 * @param view
	 *            新的视图内容
	 */
	@Override
	public final void setContentView(View view) {
		// Same width as in onCreate: screen width minus 60dp.
		setContentView(view, new ViewGroup.LayoutParams(getContentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * 是否显示文本信息
	 * @param Message String 文本消息
	 */
	public final void showLeftMessage(String Message) {
		// The colour set by ensureMessageView is replaced here by a fixed grey; size 15 is in sp,
		// as TextView.setTextSize(float) takes.
		if (ensureMessageView()) {
			messageView.setText(Message);
			messageView.setGravity(Gravity.FILL_HORIZONTAL);
			messageView.setTextColor(Color.parseColor("#888888"));//颜色
			messageView.setTextSize(15);
		}
	}
	
	/**
	 * 是否显示文本信息
	 * @param Message String 文本消息
	 */
	public final void showCenterMessage(String Message) {
		if (ensureMessageView()) {
			messageView.setText(Message);
			messageView.setGravity(Gravity.CENTER);
			messageView.setTextColor(Color.parseColor("#888888"));//颜色
			messageView.setTextSize(15);
		}
	}
	
	/**
	 * 更新标题布局
	 */
	private void updateTitleLayout() {
		//图标始终不显示
		showIcon = false;
		if (showIcon) {
			((RelativeLayout.LayoutParams)this.titleView.getLayoutParams()).addRule(
								RelativeLayout.RIGHT_OF, R.id.control_customize_dialog_imgage);
			iconView.setVisibility(View.VISIBLE);
		} else {
			((RelativeLayout.LayoutParams)titleView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
			iconView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 确认是否显示视图
	 * @return 成功返回true; 如果遇到错误则返回false
	 */
	private boolean ensureMessageView() {
		boolean result = false;
		if (contentContainer != null) {
			// The current messageView is reused only when it is exactly a TextView (not a
			// subclass) and still a child of contentContainer; otherwise the container is cleared
			// and a fresh view is built, which discards any view set by setContentView.
			if ((this.messageView == null) || (this.messageView.getClass() != TextView.class)
					|| (this.messageView.getParent() != contentContainer)) {
				if (contentContainer.getChildCount() > 0) {
					contentContainer.removeAllViews();
				}
				this.messageView = new TextView(this.context);
				this.messageView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				this.messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
				this.messageView.setTextSize(15);
				// Extra line spacing grows with screen width; for example a width of 720 takes the
				// middle branch and adds 1.5 on top of the 1.2 multiplier.
				if (getScreenWidth() >= 800) {
					this.messageView.setLineSpacing(3.5f, 1.2f);
				} else if (getScreenWidth() >= 480) {
					this.messageView.setLineSpacing(1.5f, 1.2f);
				} else {
					this.messageView.setLineSpacing(1.2f, 1.2f);
				}
				contentContainer.addView(this.messageView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			// Colour and visibility are applied again on every call, even when the view is reused.
			this.messageView.setTextColor(this.context.getResources().getColor(R.color.dial_message_default_color));
			this.messageView.setVisibility(View.VISIBLE);
			// Returns false only when nothing was inflated, and the message setters then do
			// nothing.
			result = true;
		}
		return result;
	}

	/**
	 * 设置对话框标题
	 * 
	 * @param title
	 *            新的标题内容
	 */
	@Override
	public final void setTitle(CharSequence title) {
		// A null title becomes an empty string, which is how reset() clears it.
		if (rootView != null) {
			if (title != null) {
				titleView.setText(title.toString());
			} else {
				titleView.setText("");
			}
		}
	}

	/**
	 * 设置对话框标题
	 * 
	 * @param titleId
	 *            标题资源ID
	 */
	public final void setTitle(int titleId) {
		if (rootView != null) {
			titleView.setText(ResourceUtil.getString(titleId));
		}
	}
	
	/**启用取消侦听器*/
	public final void enableCancelListener() {
		keepListener = true;
		if (this.keepListener) {	
			if (internalCancelListener == null) {
				installCancelListener();// 加载取消侦听器
			}
		}
	}

	/**
	 * 安装取消侦听器
	 */
	private void installCancelListener() {
		// This guard keeps a single internal listener for the dialog's life; later
		// setOnCancelListener calls only replace userCancelListener.
		if (this.internalCancelListener == null) {
			internalCancelListener = new OnCancelListener() {
				public final void onCancel(DialogInterface paramDialogInterface) {
					// The button listener gets the cancel only when keepListener is set, a
					// listener exists and no button was pressed since setButtons, as with a back
					// press; in every other case the caller's own cancel listener is called.
					if ((keepListener) && (buttonListener != null) && (!buttonClicked)) {
						buttonListener.onButtonClick(DialogPick.cancel, CustomizeDialog.this, getUserDataA(), getUserDataB());
					} else {
						if (userCancelListener !=null) {
							userCancelListener.onCancel(paramDialogInterface);
						}
					}
				}
			};
			// super is used because this class's override would store the internal listener as the
			// user listener.
			super.setOnCancelListener(this.internalCancelListener);
		}
	}

	
	/**
	 * 设置取消侦听器
	 * 
	 * @param listener
	 *            新取消侦听器
	 */
	@Override
	public final void setOnCancelListener(OnCancelListener listener) {
		this.userCancelListener = listener;
		installCancelListener();
	}

	/**
	 * 设置按钮文本
	 * 
	 * @param OkButtonText
	 *            确定按钮文本字符串
	 * @param CancelText
	 *            取消按钮文本字符串
	 * @param RetryText
	 *            重试按钮文本字符串
	 */
	public final void setButtonTexts(String OkButtonText, String CancelText,String RetryText) {
		// A null argument leaves that button's current text unchanged.
		if (OkButtonText != null) {
			okButton.setText(OkButtonText);
		}
		if (CancelText != null) {
			cancelButton.setText(CancelText);
		}
		if (RetryText != null) {
			retryButton.setText(RetryText);
		}
	}

	/**
	 * 隐藏取消按钮（之后的 setButtons 会按类型重新显示它）
	 */
	public final void hideCancelButton() {
		// Only the layout is hidden; show() then decides again whether the button bar stays
		// visible.
		cancelButtonLayout.setVisibility(View.GONE);
	}

	/**
	 * 设置自定义对话框按钮
	 * 
	 * @param button_type
	 *            按钮类型
	 */
	public final void setButtons(DialogType button_type) {
		setButtons(button_type, null);
	}

	/**
	 * 设置自定义对话框按钮
	 * 
	 * @param button_type
	 *            按钮类型
	 * @param button_Listener
	 *            按钮侦听器
	 */
	public final void setButtons(DialogType button_type, DialogButtonListener button_Listener) {
		if (this.rootView != null) {
			// Starts from a known state: no click recorded, the new listener (possibly null), all
			// buttons hidden and the bar horizontal.
			buttonClicked = false;
			buttonListener = button_Listener;
			okButtonLayout.setVisibility(View.GONE);
			cancelButtonLayout.setVisibility(View.GONE);
			retryButtonLayout.setVisibility(View.GONE);
			buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
			int shownButtonCount = 0;
			// Button counts: ok and cancel give 1, ok_cancel gives 2, ok_cancel_retry gives 3, and
			// any other type shows none; retry appears only with ok_cancel_retry.
			if (button_type != DialogType.None) {
				switch (button_type) {
				case ok:
				case ok_cancel:
				case ok_cancel_retry: {
					okButtonLayout.setVisibility(View.VISIBLE);
					// The ok layout and its text view both get the listener; cancel and retry wire
					// only their text views.
					okButtonLayout.setOnClickListener(buttonClickListener);
					okButton.setOnClickListener(buttonClickListener);
					shownButtonCount++;
					break;
				}
				default:
					break;
				}
				
				switch (button_type) {
				case cancel:
				case ok_cancel:
				case ok_cancel_retry: {
					cancelButtonLayout.setVisibility(View.VISIBLE);
					cancelButton.setOnClickListener(buttonClickListener);
					shownButtonCount++;
					break;
				}
				default:
					break;
				}
				
				if (button_type == DialogType.ok_cancel_retry) {
					retryButtonLayout.setVisibility(View.VISIBLE);
					retryButton.setOnClickListener(buttonClickListener);
					shownButtonCount++;
				}
				
				if (shownButtonCount > 0) {
					switch (shownButtonCount) {
					// A single button gets zero side margins, top 20 and bottom 30 from
					// applyButtonMargins, weight 1 and a width of dpToPx(186).
					case 1: {
						LinearLayout.LayoutParams oLayoutParam = null;
						if (this.okButtonLayout.getVisibility() == View.VISIBLE) {
							oLayoutParam = (LinearLayout.LayoutParams)okButtonLayout.getLayoutParams();
						} else if (this.retryButtonLayout.getVisibility() == View.VISIBLE) {
							oLayoutParam = (LinearLayout.LayoutParams)retryButtonLayout.getLayoutParams();
						} else if (this.cancelButtonLayout.getVisibility() == View.VISIBLE) {
							oLayoutParam = ((LinearLayout.LayoutParams)cancelButtonLayout.getLayoutParams());
						}
						if (oLayoutParam != null) {
							applyButtonMargins(oLayoutParam);
							oLayoutParam.leftMargin = 0;
							oLayoutParam.rightMargin = 0;
							oLayoutParam.weight = 1.0F;
							oLayoutParam.width = dpToPx(186);
						}
						break;
					}
					// This case checks each TextView's own visibility, which setButtons never
					// changes, and edits the layout params of every button whose TextView is
					// visible. For ok_cancel with all TextViews visible, ok gets 10dp on its left,
					// retry 0 on both sides and cancel 10dp on its right, so the pair sits inset
					// from the bar's edges.
					case 2: {
						boolean dAdjust = false;
						if (this.okButton.getVisibility() == View.VISIBLE) {
							LinearLayout.LayoutParams oLayoutParam = (LinearLayout.LayoutParams) okButtonLayout.getLayoutParams();
							applyButtonMargins(oLayoutParam);
							oLayoutParam.leftMargin = dpToPx(10);
							oLayoutParam.rightMargin = 0;
							dAdjust = true;
						}
						if (this.retryButton.getVisibility() == View.VISIBLE) {
							LinearLayout.LayoutParams oLayoutParam = (LinearLayout.LayoutParams) retryButtonLayout.getLayoutParams();
							applyButtonMargins(oLayoutParam);
							if (dAdjust) {
								oLayoutParam.leftMargin = 0;
								oLayoutParam.rightMargin = 0;
							} else {
								oLayoutParam.rightMargin = dpToPx(10);
								oLayoutParam.leftMargin = dpToPx(10);
								dAdjust = true;
							}
						}
						if (this.cancelButton.getVisibility() == View.VISIBLE){
							LinearLayout.LayoutParams oLayoutParam = (LinearLayout.LayoutParams)cancelButtonLayout
									.getLayoutParams();
							applyButtonMargins(oLayoutParam);
							if (dAdjust) {
							oLayoutParam.leftMargin = 0;
							oLayoutParam.rightMargin = dpToPx(10);
							}
						}
						break;
					}
					case 3: {
						LinearLayout.LayoutParams oLayoutParam = null;
						// The top margin keeps its previous value because applyLastButtonMargins
						// does not set it; each button gets a bottom margin of 25.
						oLayoutParam = ((LinearLayout.LayoutParams)okButtonLayout.getLayoutParams());
						applyLastButtonMargins(oLayoutParam);
						oLayoutParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
						
						oLayoutParam = ((LinearLayout.LayoutParams)retryButtonLayout.getLayoutParams());
						applyLastButtonMargins(oLayoutParam);
						oLayoutParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
						
						oLayoutParam = ((LinearLayout.LayoutParams)cancelButtonLayout.getLayoutParams());
						applyLastButtonMargins(oLayoutParam);
						oLayoutParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
						// Three buttons are stacked, each as wide as the container.
						buttonContainer.setOrientation(LinearLayout.VERTICAL);
						break;
					}
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 应用布局边距
	 * 
	 * @param lp
	 *            线性布局参数
	 */
	private static void applyButtonMargins(LinearLayout.LayoutParams lp) {
		lp.leftMargin = 0;
		lp.rightMargin = 0;
		// These are plain pixel values, not passed through dpToPx, so the spacing they give
		// differs between screen densities.
		lp.topMargin = 20;
		lp.bottomMargin = 30;
		lp.weight = 1.0F;
	}
	
	/**
	 * 应用边距到最后一个按钮布局
	 * @param lp 线性布局参数 
	 */
	private static void applyLastButtonMargins(LinearLayout.LayoutParams lp) {
		lp.leftMargin = 0;
		lp.rightMargin = 0;
		lp.bottomMargin = 25;
		lp.weight = 1.0F;
	}
	
	/**
	 * For example, if getScreenWidth() returns 1080 and dpToPx(60) returns 180, the width is 900.
	 */
	private int getContentWidth() {
		return getScreenWidth()-dpToPx(60);
	}

	/**
	 * 对话框点击按钮侦听器接口
	 * 各个窗口界面实现回调该接口
	 * 在回调中判断由视图/侦听的哪个响应事件 
	 */
	
	public static interface DialogButtonListener {
		/**
		 * 单击按钮时触发的事件
		 * 
		 * @param param_Button
		 *            选择按钮
		 * @param param_Dialog
		 *            对话框视图
		 * @param param_UserDataA
		 *            用户自定义数据A
         * @param param_UserDataB
		 *            用户自定义数据B
		 */
		public void onButtonClick(DialogPick param_Button,
				CustomizeDialog param_Dialog, Object param_UserDataA,
				Object param_UserDataB);
	}
}
