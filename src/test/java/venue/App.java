package venue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dk.oblarel.venue.R;
import dk.oblarel.venue.mvp.clubselector.ClubSelectorActivity;
import dk.oblarel.venue.mvp.views.activities.LoginActivity;
import dk.oblarel.venue.mvp.views.activities.SplashActivity;
import dk.oblarel.venue.mvp.views.fragments.tabs.wallet.WalletFragment;
import signin.SignInStandIn;

/**
 * Runs the app as its host does: starts the launcher activity, and each activity that the shown
 * one starts, running the main looper while the app works. The location permission that the
 * splash asks for is granted, as a user would; the Facebook and Google sign-in screens are
 * answered by their stand-in (stubs/robolectric/signin). Robolectric creates no content provider of the
 * manifest by itself, as a device does at the start; launch() does.
 */
public final class App {

    private Activity current;
    /** The activities under the shown one, with the intents that started them. */
    private final Deque<Activity> below = new ArrayDeque<>();
    private final Map<Activity, Intent> startedBy = new HashMap<>();
    /** The controllers of the activities that the app started. */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** The longest that a test waits for the app. */
    private static final Duration WAIT = Duration.ofMinutes(1);

    private App(Activity first) {
        current = first;
    }

    /**
     * A new process for the app, as after a reboot: the singletons of its handlers (the REST
     * client with its token, storage, analytics, ...) are gone. Robolectric keeps the static
     * fields of one test for the next ones in its class.
     */
    public static void newProcess() throws Exception {
        for (String name : new String[]{"handlers.VenueRestHandler", "handlers.LoginHandler", "handlers.GoogleAnalyticsHandler",
                "handlers.ServiceHandler", "handlers.BasketHandler", "handlers.MessagesHandler", "handlers.StorageHandler",
                "utils.NumberConverter", "utils.PhoneInformation"}) {
            for (Field field : Class.forName("dk.oblarel.venue." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    if (field.get(null) instanceof java.util.Map) {
                        ((java.util.Map<?, ?>) field.get(null)).clear();
                    } else {
                        field.set(null, null);
                    }
                }
            }
        }
    }

    /** The app launched from the home screen, with the content providers of its manifest created first. */
    public static App launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app runs in its default process, which a device's package manager names after the
        // package (WorkManager runs work only there); Robolectric leaves both names unset
        ShadowApplication.setProcessName(app.getPackageName());
        app.getApplicationInfo().processName = app.getPackageName();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        return new App(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
    }

    /** Chooses the club on the club selector and waits for the login screen. */
    public App toLogin(String club) throws InterruptedException {
        await(ClubSelectorActivity.class);
        click(club);
        await(LoginActivity.class);
        return this;
    }

    /** Logs in on the login screen with this email and password. */
    public void logIn(String email, String password) throws InterruptedException {
        type(R.id.emailEditTextView, email);
        type(R.id.passwordEditTextView, password);
        click(current.getString(R.string.button_login));
    }

    public Activity current() {
        return current;
    }

    /** The shown activity, as the system creates it again with its saved state when the screen turns. */
    public void recreate() {
        ActivityController<? extends Activity> controller = controllers.remove(current);
        Intent intent = startedBy.remove(current);
        controller.recreate();
        current = controller.get();
        controllers.put(current, controller);
        startedBy.put(current, intent);
    }

    /**
     * Runs the app until the condition holds or a minute has passed (real time: a busy machine
     * waits longer, a fast one no longer than it needs), and tells whether it holds.
     */
    public boolean until(BooleanSupplier done) throws InterruptedException {
        // the condition is asked once a round: it may act (inWallet scrolls)
        long end = System.nanoTime() + WAIT.toNanos();
        boolean finished = done.getAsBoolean();
        while (!finished && System.nanoTime() < end) {
            step();
            finished = done.getAsBoolean();
        }
        return finished;
    }

    /** Runs the app until an activity of this class is shown, and returns it. */
    public <T extends Activity> T await(Class<T> type) throws InterruptedException {
        if (!until(() -> type.isInstance(current))) {
            throw new AssertionError("timed out waiting for " + type.getSimpleName() + "; shown: "
                    + current.getClass().getSimpleName() + " " + texts(current));
        }
        return type.cast(current);
    }

    /**
     * Runs the main looper a little. A finished activity goes, and its result goes to the one
     * under it, unless it started another one on its way out; then the activity that the shown
     * one started, if any, is started (clearing the task or the activities down to an earlier
     * one of its class, as its flags ask).
     */
    public boolean step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(5);
        if (current.isFinishing() && !below.isEmpty() && shadowOf(current).peekNextStartedActivity() == null) {
            Activity finished = current;
            current = below.pop();
            shadowOf(current).receiveResult(startedBy.remove(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            return true;
        }
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) {
            return false;
        }
        if (SignInStandIn.isSignIn(next)) {
            SignInStandIn.answer(current, next);
            return true;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                below.clear();
            } else if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // the earlier one of its class goes with the ones above it, and the new one takes its place
                while (below.stream().anyMatch(type::isInstance)) {
                    current = below.pop();
                }
                if (type.isInstance(current) && !below.isEmpty()) {
                    current = below.pop();
                }
            }
            if (!current.isFinishing()) {
                below.push(current);
            }
            // an activity that finishes in its onCreate is never started or shown, as on a device
            ActivityController<? extends Activity> started = Robolectric.buildActivity(type, next).create();
            if (!started.get().isFinishing()) {
                started.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
            current = started.get();
            startedBy.put(current, next);
            controllers.put(current, started);
            return true;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until the shown activity shows this text. */
    public View text(String text) throws InterruptedException {
        if (!until(() -> find(current.getWindow().getDecorView(), text) != null)) {
            throw new AssertionError("timed out waiting for '" + text + "'; shown: "
                    + current.getClass().getSimpleName() + " " + texts(current));
        }
        return find(current.getWindow().getDecorView(), text);
    }

    /** Types the text into the shown activity's text field with this id. */
    public void type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
    }

    /** Clicks the shown view with this text, or the row or button that holds it. */
    public void click(String text) throws InterruptedException {
        click(text(text));
    }

    /** Clicks the view with this text under this one (a dialog's, a tab's), or the row or button that holds it. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no '" + text + "' in " + texts(root));
        }
        click(view);
    }

    /** Clicks the view, or the row or button that holds it. */
    public static void click(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Slides the slide-to-confirm view from its start to its end, as a finger does. */
    public void slide(View slider) throws InterruptedException {
        step();
        long start = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_MOVE, slider.getWidth() - 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(start, start + 150, MotionEvent.ACTION_UP, slider.getWidth() - 1, y, 0));
    }

    /**
     * A user's tap, named as the start's -Dtaps does: "#id" taps the view with this id name (and
     * slides a slide-to-confirm view to its end), "#id:N" the N-th child of that view (the tab
     * bar's icon buttons), "link:TEXT" a link on the shown web view's page; any other entry is a
     * text, in the shown dialog or else on the screen, whose lists are scrolled down to find it.
     */
    public void tap(String entry) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
        if (entry.startsWith("#")) {
            String[] id = entry.substring(1).split(":");
            View view = root.findViewById(current.getResources().getIdentifier(id[0], "id", current.getPackageName()));
            if (view instanceof SeekBar) {
                slide(view);
            } else {
                (id.length > 1 ? ((ViewGroup) view).getChildAt(Integer.parseInt(id[1])) : view).performClick();
            }
        } else if (entry.startsWith("link:")) {
            followLink(current.findViewById(R.id.webView), entry.substring("link:".length()));
        } else {
            for (int i = 0; i < 20 && find(root, entry) == null; i++) {
                scrollLists(root);
                step();
            }
            click(root, entry);
        }
    }

    private static void scrollLists(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            view.scrollBy(0, view.getHeight() / 2);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The view that shows this text in the dashboard's wallet list, once it does; the list is
     * scrolled to its end, where the customer's products and vouchers are.
     */
    public View inWallet(FragmentActivity main, String text) throws InterruptedException {
        View wallet = main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof WalletFragment).findFirst().get().requireView();
        RecyclerView rows = wallet.findViewById(R.id.list);
        // the list has no adapter until the wallet's first data has arrived
        if (!until(() -> {
            if (rows.getAdapter() != null) {
                rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            }
            return find(wallet, text) != null;
        })) {
            throw new AssertionError("timed out waiting for '" + text + "' in the wallet: " + texts(wallet));
        }
        return find(wallet, text);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown in the activity, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Taps the link with this text on the page that the web view shows, as the web view follows
     * it (Robolectric's web view loads nothing): its client is asked about the link and about
     * each redirect that loading it brings (a link that the client leaves to the web view is
     * loaded), and told when a page has loaded; a script that the client then runs is answered.
     */
    public void followLink(WebView webView, String text) throws IOException {
        String page = webView.getUrl();
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(read(open(page)));
        if (!link.find()) {
            throw new AssertionError("no link '" + text + "' on " + page);
        }
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = new URL(new URL(page), link.group(1)).toString();
        while (url != null) {
            String before = shadowOf(webView).getLastLoadedUrl();
            boolean overridden = client.shouldOverrideUrlLoading(webView, url);
            if (shadowOf(webView).getLastLoadedUrl().equals(before)) {
                if (overridden) {
                    return;
                }
                webView.loadUrl(url);
            }
            String loaded = shadowOf(webView).getLastLoadedUrl();
            HttpURLConnection connection = open(loaded);
            url = connection.getResponseCode() / 100 == 3 ? new URL(connection.getURL(), connection.getHeaderField("Location")).toString() : null;
            if (url == null) {
                read(connection);
                Object script = shadowOf(webView).getLastEvaluatedJavascriptCallback();
                client.onPageFinished(webView, loaded);
                if (shadowOf(webView).getLastEvaluatedJavascriptCallback() != script) {
                    answerScript(webView);
                }
            }
        }
    }

    /**
     * Answers the script last run in the web view as its JavaScript engine would, for the one
     * form that the app runs: the value of an attribute of the shown page's element with an id
     * (document.getElementById('ID').getAttribute('NAME')), as a JSON string, or null.
     */
    private void answerScript(WebView webView) throws IOException {
        Matcher call = Pattern.compile("document\\.getElementById\\('([^']*)'\\)\\.getAttribute\\('([^']*)'\\)")
                .matcher(shadowOf(webView).getLastEvaluatedJavascript());
        if (!call.matches()) {
            throw new AssertionError("no JavaScript engine here for " + shadowOf(webView).getLastEvaluatedJavascript());
        }
        Matcher element = Pattern.compile("<[^>]* id=\"" + Pattern.quote(call.group(1)) + "\"[^>]*>")
                .matcher(read(open(webView.getUrl())));
        Matcher attribute = Pattern.compile(" " + Pattern.quote(call.group(2)) + "=\"([^\"]*)\"").matcher(element.find() ? element.group() : "");
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(
                attribute.find() ? "\"" + attribute.group(1).replace("&amp;", "&") + "\"" : "null");
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
