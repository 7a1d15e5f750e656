/*
 * Handles an error reply to the channel leave sent by DisconnectBackgroundTask: it logs the reply
 * and still tears the socket down through disconnectSocket with the task's owner and reconnect
 * flag, so a refused leave does not keep the connection open.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

class LeaveErrorCallback implements Lib__IMessageCallback {

    final BCTokenWebSocketImpl.DisconnectBackgroundTask backgroundTask;

    LeaveErrorCallback(BCTokenWebSocketImpl.DisconnectBackgroundTask backgroundTask) {
        this.backgroundTask = backgroundTask;
    }

    @Override
    public void onMessage(Lib__Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager", "WebSocket - Unable to leave channel.");
        BCTokenWebSocketImpl.disconnectSocket(backgroundTask.owner, backgroundTask.disconnectAfter);
    }
}
