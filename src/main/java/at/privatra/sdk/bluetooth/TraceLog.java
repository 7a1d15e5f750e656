package at.privatra.sdk.bluetooth;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Collects the timed events of one Bluetooth activity (scan, connect, data) and writes them to the
 * log as one trace when the activity finishes; the next event starts a new trace.
 */
class TraceLog {

    private final String tag;
    private final String label;
    private final List<String> events = new ArrayList<>();
    private long start;

    TraceLog(String tag, String label) {
        this.tag = tag;
        this.label = label;
    }

    synchronized void addEvent(String event) {
        long now = SystemClock.elapsedRealtime();
        // The first event of a trace sets the start, so every offset counts from it. finish()
        // empties the list, so the next event starts a new trace.
        if (events.isEmpty()) {
            start = now;
        }
        // Locale.US keeps the digits ASCII. An event 250 ms after the first reads "label: +250 ms
        // event".
        events.add(String.format(Locale.US, "%s: +%d ms %s", label, now - start, event));
    }

    synchronized void finish() {
        for (String event : events) {
            BCBluetoothCrypto.logInfo(tag, event);
        }
        events.clear();
    }
}
