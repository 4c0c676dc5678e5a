/*
 * A Dialog subclass whose only constructor passes a null Context.
 */
package com.elvoria.common.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 
 * 空对话框
 * 
 */
public final class EmptyDialog extends Dialog {
     protected EmptyDialog() {
          super((Context) null);
     }
}
