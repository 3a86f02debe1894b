/*
 * Reads and writes values in the private share_data preferences file.
 */
package com.by.yuquan.base;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // apply writes to disk asynchronously, but get sees the new value at once.
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * 读取数据，类型与默认值相同
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // Only an Integer default reads an int; any other default is turned into text and read as
        // a string. So get(ctx, "TOKEN", "") returns "" when unset, and a null default becomes
        // "null".
        if (defaultObject instanceof Integer) {
            return sp(context).getInt(key, (Integer) defaultObject);
        }
        return sp(context).getString(key, String.valueOf(defaultObject));
    }
}
