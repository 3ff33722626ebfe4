package com.game.platform;

import android.os.Bundle;

import com.weltario.googlepay.NutsGameSDK;

public class Platform
{
    /** Hands a consumed purchase (the bundle's "Purchase" JSON) to the game's callback. */
    public static void paySuccessCallBack(Bundle bundle)
    {
        // The bundle goes to the game's callback as given, on the caller's thread.
        NutsGameSDK.getNutsPayCallback().onSuccess(bundle);
    }
}
