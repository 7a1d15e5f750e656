/*
 * Stand-in for com.sromku:simple-storage (not served here): hands out the app's internal storage.
 */
package com.sromku.simple.storage;

import android.content.Context;

public final class SimpleStorage
{
    private SimpleStorage()
    {
    }

    public static Storage getInternalStorage(Context context)
    {
        return new Storage(context.getFilesDir());
    }
}
