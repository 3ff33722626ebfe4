/*
 * Static wrappers around android.util.Log that write under one fixed tag and stay silent when
 * isDebug is false. Concatenating with an empty string turns a null message into the text "null".
 * The two-argument d takes the caller's tag, which hides the field.
 */
package com.weltario.googlepay;

import android.util.Log;

/**
 * 自定义的一个调试日志类
 */

public class NutsLogger
{
    private static final String TAG="NutsSDK_1.0";

    public static boolean isDebug = true;

    public static void e(String msg)
    {
        if(isDebug)
        {
            Log.e(TAG,""+msg);
        }
    }

    public static void i(String msg)
    {
        if(isDebug)
        {
            Log.i(TAG,""+msg);
        }
    }

    public static void w(String msg)
    {
        if(isDebug)
        {
            Log.w(TAG,""+msg);
        }
    }


    public static void d(String msg)
    {
        if(isDebug)
        {
            Log.d(TAG,""+msg);
        }
    }

    public static void d(String TAG, String msg)
    {
        if(isDebug)
        {

            Log.d(TAG,""+msg);
        }

    }


}
