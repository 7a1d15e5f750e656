package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.camera;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs camera operations on a single shared HandlerThread.
 */
class CameraThread {
    private static CameraThread instance;
    private HandlerThread thread;
    private Handler handler;
    private int openCount = 0;
    private final Object LOCK = new Object();

    private CameraThread() {
    }

    public static CameraThread getInstance() {
        if (instance == null) {
            instance = new CameraThread();
        }
        return instance;
    }

    /**
     * Execute the runnable on the HandlerThread.
     */
    protected void post(Runnable runnable) {
        // LOCK is reentrant, so open can hold it while post and startThread take it again.
        synchronized (LOCK) {
            startThread();
            handler.post(runnable);
        }
    }

    /**
     * Decrement the open count and stop the HandlerThread once it reaches zero.
     */
    protected void close() {
        synchronized (LOCK) {
            openCount--;
            // Only the close that balances the last open stops the thread. Clearing handler lets a
            // later open start a fresh thread.
            if (openCount == 0) {
                synchronized (LOCK) {
                    thread.quit();
                    thread = null;
                    handler = null;
                }
            }
        }
    }

    /**
     * Creates the thread lazily and only while openCount is above zero. Posting before any open
     * throws IllegalStateException.
     */
    private void startThread() {
        synchronized (LOCK) {
            if (handler == null) {
                if (openCount > 0) {
                    thread = new HandlerThread("Lib__CameraThread");
                    thread.start();

                    handler = new Handler(thread.getLooper());
                } else {
                    throw new IllegalStateException("Lib__CameraThread is not open");
                }
            }
        }
    }

    /**
     * Increment the open count and execute the runnable on the HandlerThread, starting it if necessary.
     */
    protected void open(Runnable runnable) {
        synchronized (LOCK) {
            // The count must rise before posting, or startThread would see zero and throw on the
            // first open.
            openCount++;
            post(runnable);
        }
    }
}
