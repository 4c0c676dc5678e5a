// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.widget.LoginoutButton, the
// Weibo sign-in/out button; a(int, int, Intent) takes the activity result. Plain stand-in.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginoutButton extends Button {
    public LoginoutButton(Context context) {
        super(context);
    }

    public LoginoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
