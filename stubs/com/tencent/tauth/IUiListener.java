// Stands in for the Tencent SDK listener com.tencent.tauth.IUiListener.
package com.tencent.tauth;

public interface IUiListener {
    void onCancel();

    void onError(UiError error);

    void onComplete(Object response);
}
