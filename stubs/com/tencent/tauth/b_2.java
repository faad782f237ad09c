// Stands in for the Tencent SDK listener com.tencent.tauth.b_2 (IUiListener).
package com.tencent.tauth;

public interface b_2 {
    /** onCancel */
    void a();

    /** onError */
    void a(d_2 error);

    /** onComplete */
    void a(Object response);
}
