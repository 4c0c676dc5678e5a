// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener: answer of a QQ sign-in, share or query.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
