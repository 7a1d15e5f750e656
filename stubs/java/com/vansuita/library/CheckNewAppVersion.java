/*
 * Stand-in for the app-store version check (com.vansuita.library:CheckNewAppVersion), which is not
 * served here. The app store is a host outside this machine: the check answers, on the main
 * thread and after the call returns as the library's task does, that no newer version exists.
 */
package com.vansuita.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CheckNewAppVersion
{
    private final Context context;
    private ITaskComplete listener;

    public CheckNewAppVersion(Context context)
    {
        this.context = context;
    }

    public CheckNewAppVersion setOnTaskCompleteListener(ITaskComplete listener)
    {
        this.listener = listener;
        return this;
    }

    public void execute()
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onTaskComplete(new Result());
        });
    }

    public interface ITaskComplete
    {
        void onTaskComplete(Result result);
    }

    public class Result
    {
        public boolean hasNewVersion()
        {
            // Always false here; the library compares against the version listed in the store.
            return false;
        }

        /** Opens the app's store page; the stand-in has no store to open. */
        public void openUpdateLink()
        {
        }
    }
}
