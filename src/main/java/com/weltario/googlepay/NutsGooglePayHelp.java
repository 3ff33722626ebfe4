/*
 * Runs one Google Play billing session through IabHelper, either a real purchase (isBuy true) or a
 * check for an unconsumed earlier purchase (isBuy false). initIabHelper starts setup and records
 * success in isPaySucess. queryAndConsume then looks up the product ID from PayConfig, consumes
 * any owned purchase and, in buy mode, calls buyProduct. That saves the ID to shared preferences
 * and launches the purchase flow, whose success is consumed in turn. A successful consume hands
 * the purchase as JSON to Platform.paySuccessCallBack, finishes the activity and disposes the
 * helper. The host activity must pass its onActivityResult to handleActivityResult for the
 * purchase flow to complete.
 */
package com.weltario.googlepay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import billing.IabHelper;
import billing.IabResult;
import billing.Inventory;
import billing.Purchase;

import com.game.platform.Platform;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NutsGooglePayHelp
{
    private Activity mActivity;
    /**
     * Set to null by dispose; each listener checks for null so callbacks arriving after disposal
     * do no more work.
     */
    private IabHelper mIabhelp;
    /**
     * Decides whether failures finish mActivity and report onFail (buy mode) or are only logged
     * (check mode).
     */
    private boolean isBuy=false;
    /**
     * True only after setup reports success; queryAndConsume refuses to run until then.
     */
    public boolean isPaySucess=false;

    /**
     * Scratch storage for buyProduct's read, append and save of the saved ID list.
     */
    List<Map<String,String>> lists;
    Map<String,String> map;

    public NutsGooglePayHelp(Activity a, boolean isBuys)
    {
        mActivity = a;
        isBuy=isBuys;
        mIabhelp = new IabHelper(mActivity);
        mIabhelp.enableDebugLogging(true);
    }

    /***
     * 初始化
     */
    public void
    initIabHelper(final GooglePayCalback googlePayCalback)
    {
        NutsLogger.d("Google支付初始化");

        try
        {
            // startSetup returns at once; the result arrives later in this listener.
            mIabhelp.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result)
                {
                    if (result.isFailure())
                    {
                        isPaySucess=false;
                        NutsLogger.d("Google支付初始化失败");
                        if(isBuy)
                        {
                            mActivity.finish();
                            NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败");
                        }

                    } else
                    {
                        // mIabhelp is null here only if dispose ran before setup finished.
                        if (mIabhelp == null)
                        {
                            if(isBuy)
                            {
                                mActivity.finish();
                            }
                        } else
                        {
                            if (result.isSuccess())
                            {
                                NutsLogger.d("Google支付初始化成功");
                                isPaySucess=true;
                               Log.d("isBuy","isBuy");
                                if(isBuy)
                                {
                                    Log.d("isBuy","isBuy");
                                    // The setup callback is used only in buy mode, so check-mode
                                    // callers may pass null.
                                    googlePayCalback.onSucess();


                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e)
        {
            if(isBuy)
            {
                mActivity.finish();
                NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败:"+e.toString());
            }

            NutsLogger.d("Google支付初始化失败");
            isPaySucess=false;
        }
    }

    /**
     * 查询未消耗的商品
     */
    public void queryAndConsume()
    {
        // The query needs a completed setup; calling this before setup succeeds fails immediately.
        if (isPaySucess == false)
        {
            NutsLogger.d("Google支付初始化失败");
            if(isBuy)
            {
                mActivity.finish();
                NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败");
            }

            return;
        }

        if (mIabhelp == null)
        {
            NutsLogger.d("Google支付初始化:mIabhelp == null");
            if(isBuy)
            {
                mActivity.finish();
                NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化:mIabhelp == null");
            }

        } else
        {
            try
            {
                // Runs asynchronously; a second asynchronous IabHelper operation already in
                // progress throws IabAsyncInProgressException, handled below.
                mIabhelp.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
                {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv)
                    {
                        if (mIabhelp == null)
                        {
                            if(isBuy)
                            {
                                mActivity.finish();
                                NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
                            }

                        } else
                        {
                            if (result.isFailure())
                            {
                                if(isBuy)
                                {
                                    mActivity.finish();
                                    NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
                                }

                            } else
                            {
                                // Read when the query returns, so it reflects whatever PayConfig
                                // holds at that moment, not at the call.
                                String productId = PayConfig.getReferenceId();
                                // A null product ID fails only in buy mode; in check mode the
                                // lookup continues with null.
                                if (productId == null && isBuy)
                                {
                                    mActivity.finish();
                                    NutsGameSDK.getNutsPayCallback().onFail("订单ID为null");

                                } else
                                {
                                    // Only logs; the null check on purchase below decides whether
                                    // anything is consumed.
                                    if(!inv.hasPurchase(productId)) {
                                        Log.d("CheckPay","查询成功:没有需要消耗的商品");
                                    }
                                    Log.d("CheckPay","订单ID:"+productId);
                                    Purchase purchase = inv.getPurchase(productId);
                                    NutsLogger.d("查询成功:" + purchase);

                                    if (purchase != null)
                                    {
                                        try
                                        {
                                            NutsLogger.d("有未消耗的商品，开始消耗");
                                            // A consume success is handled by
                                            // mConsumeFinishedListener, which reports the purchase
                                            // to Platform and disposes the helper.
                                            mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
                                        } catch (IabHelper.IabAsyncInProgressException e)
                                        {
                                            e.printStackTrace();
                                            NutsGameSDK.getNutsPayCallback().onFail("消耗的商品过程异常");
                                        }
                                    }
                                    // In buy mode the purchase flow is launched next whether or
                                    // not a consume was started above.
                                    if(isBuy)
                                    {
                                        NutsLogger.d("没有消耗的商品，可以购买");
                                        buyProduct();
                                    } else {
                                        NutsLogger.d("没有消耗的商品，没有掉单");
                                    }

                                }
                            }
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e)
            {
                // This path finishes the activity and reports onFail in both modes, unlike the
                // guarded branches above.
                mActivity.finish();
                e.printStackTrace();
                NutsGameSDK.getNutsPayCallback().onFail(e.toString());
                NutsLogger.d("查询异常");
            }
        }
    }

    /**
     * 开始购买
     */
    public void buyProduct()
    {
        try
        {


             // The product ID is saved before the purchase starts, so CheckPayAlls can later find
             // and consume it if this session never reaches its consume step.
             lists= NutsSharePrefence.getInfo(mActivity, "NutsOrderid");
             map=new HashMap<>();
            map.put("orderid",PayConfig.getReferenceId());

            lists.add(map);
            NutsSharePrefence.saveInfo(mActivity, "NutsOrderid",lists );
            NutsLogger.d("GooglePay: 没有消耗的商品，开始购买:"+PayConfig.getOrderid());
            // Request code 101 must come back through handleActivityResult; the order ID is passed
            // as the purchase's extra data string.
            mIabhelp.launchPurchaseFlow(mActivity, PayConfig.getReferenceId(), 101, mPurchaseFinishedListener,

                    PayConfig.getOrderid());
        } catch (IabHelper.IabAsyncInProgressException e)
        {
            e.printStackTrace();
            NutsGameSDK.getNutsPayCallback().onFail(e.toString());
            mActivity.finish();
        }
    }

    /**
     * Handles the end of the purchase flow; a failed result finishes the activity and reports
     * onFail with the billing message.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (mIabhelp == null)
            {
                NutsLogger.d("购买失败：mIabhelp == null");
                mActivity.finish();
                NutsGameSDK.getNutsPayCallback().onFail("购买失败：mIabhelp == null");

            } else if (result.isFailure())
            {
                NutsLogger.d("购买失败：result.isFailure():"+result.getMessage());
                mActivity.finish();
                NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
            } else
            {
                NutsLogger.d("购买成功，开始执行消耗");
                try
                {
                    // The purchase is consumed immediately so the same product can be bought
                    // again.
                    mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);

                } catch (IabHelper.IabAsyncInProgressException e)
                {
                    e.printStackTrace();
                    mActivity.finish();
                    NutsGameSDK.getNutsPayCallback().onFail(e.toString());
                }
            }
        }
    };

    /**
     * Final step for both a new purchase and a leftover found by queryAndConsume.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        @TargetApi(Build.VERSION_CODES.CUPCAKE)
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            NutsLogger.d("完成消耗");
            NutsLogger.d(purchase.toString());
            // Returns quietly once the helper has been disposed.
            if (mIabhelp == null)
            {
                return;
            }

            // A failed consume finishes the activity in buy mode but reports nothing to the game
            // callback.
            if (result.isFailure())
            {
                NutsLogger.d("消耗失败");
                if(isBuy)
                {
                    mActivity.finish();
                }
                return;
            }

            if (result.isSuccess())
            {
                NutsLogger.d("消耗成功");
                // Success goes to Platform rather than to NutsPayCallback.onSuccess; dispose
                // follows so later callbacks hit the null check.
                doResult(purchase);
                dispose();
            }
        }
    };

    private void doResult(Purchase purchase)
    {
        Bundle bundle = new Bundle();

        Gson gson=new Gson();
        // The whole Purchase object is serialised to JSON and sent under the key "Purchase".
        String str=gson.toJson(purchase);
        bundle.putString("Purchase",str);
        Platform.paySuccessCallBack(bundle);


        // Finishes mActivity in both modes, once the result is handed to Platform.
        mActivity.finish();


    }

    public void dispose()
    {
        try
        {
            if (mIabhelp != null)
            {
                // disposeWhenFinished lets a pending asynchronous operation end before the helper
                // releases its connection.
                mIabhelp.disposeWhenFinished();
                mIabhelp = null;
            }
        } catch (Exception e)
        {
            NutsLogger.w(e.toString());
            // The field is nulled even when disposal throws, so the listeners still stop.
            mIabhelp = null;
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(mIabhelp!=null)
        {
            // After dispose this does nothing, so results arriving later are dropped.
            mIabhelp.handleActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Receives setup success from initIabHelper in buy mode, which is the cue to go on with the
     * purchase.
     */
    public interface GooglePayCalback
    {
        public void onSucess();
        public void onFail();

    }


}
