// Stands in for the Tencent SDK error com.tencent.tauth.UiError; the stand-in never reports one.
package com.tencent.tauth;

public final class UiError {
}
