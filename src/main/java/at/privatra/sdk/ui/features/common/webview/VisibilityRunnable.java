/*
 * Runnable that sets the handler's container to a visibility value fixed at construction, so that
 * a visibility change can be handed off and applied when the runnable runs.
 */
package at.privatra.sdk.ui.features.common.webview;

final class VisibilityRunnable implements Runnable {
    final VisibilityHandler handler;
    final int value;

    @Override
    public final void run() {
        this.handler.container.setVisibility(value);
    }

    VisibilityRunnable(VisibilityHandler handler, int value) {
        this.handler = handler;
        this.value = value;
    }
}
