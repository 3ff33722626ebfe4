/*
 * Game-side listener for payment outcomes; NutsGooglePayHelp reports failures through onFail.
 */
package com.weltario.googlepay;

import android.os.Bundle;

/**
 * Des: 支付回调接口
 */
public interface NutsPayCallback
{
    public void onSuccess(Bundle data);

    public void onFail(String data);

    public void onCancel();
}
