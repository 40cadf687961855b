// Stand-in for the QQ open SDK's listener com.tencent.tauth.IUiListener; not the real SDK.
// It is told how a QQ share ended.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
