/*
 * Shows a spinning image with a short message in a small, fixed-size window. The constructor
 * inflates the layout, starts the animation once and sizes the window to 131 by 97 dp. The window
 * field is kept so that setSmallSize and showStatusText can later switch between an 80 dp square
 * with no text and a 131 by 99 dp box with a fixed status line. showMessage and display both just
 * show the dialog, showMessage after setting the text.
 */
package com.elvoria.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoria.control.tools.DeviceUtils;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

/**
 * 带动画的等待对话框。
 */
public final class WaitDialog extends Dialog {
    private ImageView spinnerImage;
    private TextView messageText;
    Window window;

    public WaitDialog(Context context) {
        super(context, R.style.loading_dialog);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.wait_dialog, null);
        spinnerImage = (ImageView) layout.findViewById(R.id.wait_img);
        messageText = (TextView) layout.findViewById(R.id.wait_text);
        // load the animation
        Animation spinAnimation = AnimationUtils.loadAnimation(context, R.anim.wait_animation);
        // set the animation type to spinnerImageView
        spinnerImage.startAnimation(spinAnimation);
        setCancelable(true);

        // The setLayout call below overrides these fill sizes, so the dialog keeps its fixed dp
        // size.
        setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        window = this.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);//居中对齐
        window.setLayout(DeviceUtils.dpToPx(context, 131f),
                DeviceUtils.dpToPx(context, 97f));

    }

    public void showMessage(String msg) {
        messageText.setText(msg);
        show();
    }
    
    /**转换为小尺寸*/
    public void setSmallSize() {
        messageText.setVisibility(View.GONE);
        window.setGravity(Gravity.CENTER);
        // Sizes here use ApplicationBase.instance for the dp conversion because the constructor's
        // context is not kept.
        window.setLayout(DeviceUtils.dpToPx(ApplicationBase.instance, 80f), DeviceUtils.dpToPx(ApplicationBase.instance, 80f));
    }
    
    public void showStatusText() {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText("正在停止...");
        window.setGravity(Gravity.CENTER);
        window.setLayout(DeviceUtils.dpToPx(ApplicationBase.instance, 131f),
                DeviceUtils.dpToPx(ApplicationBase.instance, 99f));
    }

	public void display() {
		show();
	}
}
