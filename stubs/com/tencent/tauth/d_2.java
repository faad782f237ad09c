// Stands in for the Tencent SDK error com.tencent.tauth.d_2 (UiError); the stand-in never reports one.
package com.tencent.tauth;

public final class d_2 {
}
