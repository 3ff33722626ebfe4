package com.weltario.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Google支付页面：初始化后查询并消耗未消耗的商品，再开始购买
 */
public class GooglePayActivity extends Activity
{
    private NutsGooglePayHelp payHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        payHelp = new NutsGooglePayHelp(this, true);
        // The helper is set up before anything else. Failure closes the screen without buying.
        payHelp.initIabHelper(new NutsGooglePayHelp.GooglePayCalback()
        {
            @Override
            public void onSucess()
            {
                payHelp.queryAndConsume();
            }

            @Override
            public void onFail()
            {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the helper unfiltered.
        payHelp.handleActivityResult(requestCode, resultCode, data);
    }
}
