// Stand-in for the QQ open SDK (com.tencent.tauth): the error a QQ call reports through IUiListener.onError
// (the app reads none of its members).
package com.tencent.tauth;

public class UiError {
}
