package com.weltario.googlepay;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单记录：每个key保存一个订单列表（JSON）
 */
public class NutsSharePrefence
{
    public static List<Map<String, String>> getInfo(Context context, String key)
    {
        String json = context.getSharedPreferences("NutsSharePrefence", Context.MODE_PRIVATE).getString(key, null);
        if (json == null)
        {
            // An absent key gives a fresh empty list, never null.
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>() {}.getType());
    }

    public static void saveInfo(Context context, String key, List<Map<String, String>> list)
    {
        // Replaces the whole list stored under the key.
        context.getSharedPreferences("NutsSharePrefence", Context.MODE_PRIVATE).edit()
                .putString(key, new Gson().toJson(list)).commit();
    }
}
