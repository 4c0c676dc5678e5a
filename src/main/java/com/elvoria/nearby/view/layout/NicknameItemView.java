package com.elvoria.nearby.view.layout;

import android.content.Context;

/**
 * 昵称
 */
public final class NicknameItemView extends BaseItemView {
    private String nickName;

    public final void setNickName(String n) {
        this.nickName = n;
    }

    /**
     * Only this package or subclasses can construct it.
     */
    protected NicknameItemView(Context context) {
        super(context);
    }
}
