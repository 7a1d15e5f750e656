package sdkui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the payment SDK's screens in a test: runs the main looper while the SDK's background work
 * goes on, and finds the shown views by their text or id, in the activity and in its dialogs.
 */
public final class Screen {

    private final FragmentActivity activity;

    public Screen(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs the main looper until the condition holds, or fails after a minute (real time: a busy
     * machine waits longer, a fast one no longer than it needs).
     */
    public void await(String what, BooleanSupplier done) throws InterruptedException {
        // the condition is asked once a round: it may act (SdkTest.onceJoined announces)
        long end = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        // the condition is asked before the first round, so one that already holds costs no looper
        // time.
        boolean finished = done.getAsBoolean();
        while (!finished && System.nanoTime() < end) {
            // this runs the tasks due within 10 ms of looper time. The real sleep lets the SDK's
            // background threads post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
            finished = done.getAsBoolean();
        }
        if (!finished) {
            // the shown texts tell where the screens stopped.
            throw new AssertionError("timed out waiting for " + what + "; shown: " + shownTexts());
        }
    }

    /** Waits for a shown view with this text and returns it. */
    public View text(String text) throws InterruptedException {
        await("'" + text + "'", () -> find(text) != null);
        return find(text);
    }

    /** Clicks the shown view with this text, or the row or button that holds it. */
    public void click(String text) throws InterruptedException {
        View view = text(text);
        // a text is often a label inside a clickable row or button. The climb stops at the first
        // view with a click listener, or at the root.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Clicks the shown button with this text. */
    public void clickButton(String text) throws InterruptedException {
        // only buttons match, so a label with the same text elsewhere is not taken.
        await("button '" + text + "'", () -> findButton(text) != null);
        findButton(text).performClick();
    }

    private View findButton(String text) {
        return search(activity.getWindow().getDecorView(), activity.getSupportFragmentManager(), v ->
                v instanceof android.widget.Button && text.contentEquals(((TextView) v).getText()));
    }

    /** Waits for the shown view with this id (of the SDK's resources) and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) throws InterruptedException {
        // getResourceEntryName throws for an id that is no resource, before any waiting.
        await("view " + activity.getResources().getResourceEntryName(id), () -> findId(id) != null);
        return (T) findId(id);
    }

    /** Waits until a web view has loaded this address (it shows itself once the page has loaded, which never happens here). */
    public void loaded(String url) throws InterruptedException {
        // hidden views are searched too, because the web view stays hidden while its page never
        // loads.
        await("a web view on " + url, () -> search(activity.getWindow().getDecorView(), activity.getSupportFragmentManager(),
                v -> v instanceof WebView && url.equals(shadowOf((WebView) v).getLastLoadedUrl()), true) != null);
    }

    /** Swipes the payment overlay's confirm slider to its end. */
    public void swipeToPay(int sliderId) throws InterruptedException {
        View swipe = view(sliderId);
        long now = SystemClock.uptimeMillis();
        // the finger goes down at the slider's left edge, moves to its full width and lifts there:
        // one whole swipe in 100 ms of event time.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, swipe.getWidth(), 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, swipe.getWidth(), 10, 0));
    }

    /** Types the digits on the PIN view's number pad. */
    public void typePin(String digits) throws InterruptedException {
        // each digit is clicked by its text, so the number pad must show its digits as texts.
        for (char digit : digits.toCharArray()) {
            click(String.valueOf(digit));
        }
    }

    /** A new user's way into the SDK: from its welcome page through choosing this PIN. */
    public void chooseFirstPin(String pin) throws InterruptedException {
        click("Let's go");
        text("Choose a PIN");
        typePin(pin);
        text("Repeat your PIN");
        typePin(pin);
        // Skip after the repeated PIN leads on to the tutorial's first page.
        click("Skip");
    }

    /** A new wallet with this PIN, past the token service's tutorial (tutorial.json of its stand-in). */
    public void newWallet(String pin) throws InterruptedException {
        text("Welcome");
        chooseFirstPin(pin);
        text("Your card on your phone");
        // Skip leaves the tutorial from its first page.
        clickButton("Skip");
    }

    private String shownTexts() {
        StringBuilder texts = new StringBuilder();
        // the match always answers false, so every shown view is visited and each non-empty text
        // is collected.
        search(activity.getWindow().getDecorView(), activity.getSupportFragmentManager(), v -> {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.append('\'').append(((TextView) v).getText()).append("' ");
            }
            return false;
        });
        return texts.toString();
    }

    private View find(String text) {
        return search(activity.getWindow().getDecorView(), activity.getSupportFragmentManager(), v ->
                v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private View findId(int id) {
        return search(activity.getWindow().getDecorView(), activity.getSupportFragmentManager(), v -> v.getId() == id);
    }

    private interface Match {
        boolean test(View view);
    }

    /**
     * only shown views are searched.
     */
    private static View search(View root, FragmentManager fragments, Match match) {
        return search(root, fragments, match, false);
    }

    /** The first view that matches, among the shown ones or (hidden) among all. */
    private static View search(View root, FragmentManager fragments, Match match, boolean hidden) {
        // the activity's window is searched first, then each dialog fragment's window, then the
        // fragments' child managers, depth first. The first match wins.
        View found = search(root, match, hidden);
        for (Fragment fragment : fragments.getFragments()) {
            // a dialog fragment has its own window, outside the activity's view tree.
            if (found == null && fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                found = search(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), match, hidden);
            }
            if (found == null) {
                // the null root finds nothing itself, so only the child fragments' dialogs and
                // their children are searched.
                found = search(null, fragment.getChildFragmentManager(), match, hidden);
            }
        }
        return found;
    }

    private static View search(View view, Match match, boolean hidden) {
        // a hidden view hides its whole subtree, so the subtree is cut off unless hidden views are
        // asked for.
        if (view == null || !hidden && !view.isShown()) {
            return null;
        }
        // a group that matches is returned before its children are looked at.
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = search(group.getChildAt(i), match, hidden);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


}
