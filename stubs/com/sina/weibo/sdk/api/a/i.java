// Stands in for the Weibo SDK request com.sina.weibo.sdk.api.a.i (SendMultiMessageToWeiboRequest).
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.a_2;

public class i {
    /** transaction */
    public String a;
    /** multiMessage */
    public a_2 b;
}
