package com.elvoria.nearby.view.layout;

/**
 * 昵称
 */
public final class NicknameItemView extends BaseItemView {
    private String nickName;

    public final void setNickName(String n) {
        this.nickName = n;
    }

    /**
     * Only this package or subclasses can construct it, and it hands BaseItemView a null context.
     */
    protected NicknameItemView() {
        super(null);
    }
}
