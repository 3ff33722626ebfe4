/*
 * Entry points for Google Play payment. startNutsPay stores the game's callback and the purchase
 * parameters in static state, PayConfig and mNutsPayCallback, then opens GooglePayActivity.
 * CheckPayAlls reads product IDs saved by earlier purchases and, for each one, runs a non-buying
 * NutsGooglePayHelp that queries the inventory and consumes anything still owned. The helpers
 * report failures through getNutsPayCallback(), so they depend on startNutsPay having set it
 * first.
 */
package com.weltario.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NutsGameSDK
{
    //游戏SD接口
    private static NutsPayCallback mNutsPayCallback;

    public static NutsPayCallback getNutsPayCallback() {
        return mNutsPayCallback;
    }

    /**
     * Google支付入口
     *
     * @param serverId    服务器ID
     * @param referenceId 产品ID
     * @param orderId     订单ID
     * @param gameExt     扩展参数
     */
    public static synchronized void startNutsPay(Activity activity, String serverId, String referenceId, String orderId, String gameExt,   NutsPayCallback nutsPayCallback)
    {
        mNutsPayCallback = nutsPayCallback;
        // The parameters reach the pay screen only through PayConfig's static fields, since the
        // Intent below carries no extras.
        PayConfig.setReferenceId(referenceId);
        PayConfig.setOrderid(orderId);
        PayConfig.setServiceId(serverId);
        PayConfig.setGameExt(gameExt);
        Intent it = new Intent(activity, GooglePayActivity.class);
        activity.startActivity(it);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    public static void CheckPayAlls(final Activity activity)
    {
        Log.d("CheckPay", "检查是否有掉单");
        try {

            // Each entry is a map whose "orderid" key holds the product ID that buyProduct saved
            // before launching a purchase.
            final List<Map<String, String>> lists = NutsSharePrefence.getInfo(activity, "NutsOrderid");
            if (lists != null) {
                for (int i = 0; i < lists.size(); i++) {
                    String orderid = lists.get(i).get("orderid");
                    CheckPay(activity, orderid);
                }

                // Ten seconds after the checks start, the saved list is emptied, but only if it
                // held six or more entries when it was read; five entries stay saved for the next
                // check, six are cleared.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (lists.size() >= 6) {
                            NutsSharePrefence.saveInfo(activity, "NutsOrderid", new ArrayList<>());
                        }
                    }
                }, 10000);

            }

        } catch (Exception e) {
            // Failures while reading the saved list or starting checks are printed and swallowed,
            // so the caller never sees them.
            e.printStackTrace();
        }
    }


    private static void CheckPay(Activity activity, String orderid) {
        // The saved ID goes into referenceId because queryAndConsume looks up
        // PayConfig.getReferenceId() when its query returns.
        PayConfig.setReferenceId(orderid);
        // false puts the helper in check mode, where most failures only log instead of finishing
        // the activity.
        final NutsGooglePayHelp payHelp = new NutsGooglePayHelp(activity, false);
        // A null callback is passed because initIabHelper uses it only in buy mode.
        payHelp.initIabHelper(null);
        // Setup finishes asynchronously, so the query waits one second; if setup has not reported
        // success by then, isPaySucess is still false and queryAndConsume just logs and returns.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                payHelp.queryAndConsume();
            }
        }, 1000);
    }
}
