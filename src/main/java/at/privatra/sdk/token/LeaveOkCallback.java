/*
 * Handles the ok reply to the channel leave sent by DisconnectBackgroundTask, finishing the
 * teardown through disconnectSocket with the task's owner and reconnect flag. Because that call
 * also cancels the fallback timer, the forced disconnect is not triggered when this reply comes
 * first.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

class LeaveOkCallback implements Lib__IMessageCallback {

    final BCTokenWebSocketImpl.DisconnectBackgroundTask backgroundTask;

    LeaveOkCallback(BCTokenWebSocketImpl.DisconnectBackgroundTask backgroundTask) {
        this.backgroundTask = backgroundTask;
    }

    @Override
    public void onMessage(Lib__Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager", "WebSocket - Left channel successfully.");
        BCTokenWebSocketImpl.disconnectSocket(backgroundTask.owner, backgroundTask.disconnectAfter);
    }
}
