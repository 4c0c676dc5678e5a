/*
 * Base for list row builders: keeps the context, a LayoutInflater made from it, and a rootView
 * slot that subclasses fill when they build a row.
 */
package com.elvoria.nearby.view.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 列表用到的基类
 */
public abstract class BaseItemView {
    protected Context context;
    protected LayoutInflater inflater;
    protected View rootView;

    public BaseItemView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
}
