// Stand-in for the Facebook and Google sign-in screens (stubs/robolectric). Their SDKs are served,
// but they cannot sign in here: there is no Facebook or Google account on this device and no
// network to their servers. The sign-in screen that an SDK starts is answered as a user who backs
// out of it (RESULT_CANCELED); Google's answer carries the cancelled status where its SDK reads it.
package signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class SignInStandIn {

    private SignInStandIn() {
    }

    /** Whether the intent starts a sign-in screen of the Facebook or Google SDK. */
    public static boolean isSignIn(Intent intent) {
        String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
        return name.startsWith("com.facebook.") || name.startsWith("com.google.android.gms.auth.");
    }

    /** The caller gets its sign-in screen's answer: cancelled. */
    public static void answer(Activity caller, Intent signIn) {
        Intent data = null;
        if (signIn.getComponent().getClassName().startsWith("com.google.")) {
            data = new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.CANCELED));
        }
        shadowOf(caller).receiveResult(signIn, Activity.RESULT_CANCELED, data);
    }
}
