/*
 * Records a clip from the dashboard and checks that the upload worker puts it whole into the
 * club's video storage. The clip is written through the app's temporary-file Uri, its duration is
 * registered with the shadowed media retriever, and the camera's result goes to the presenter. The
 * test then waits for the first notification that is not a progress notice and compares the stored
 * file with the bytes written. The storage server runs only inside the try, so it is stopped even
 * when an assertion fails.
 */
package dk.oblarel.venue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.util.Map;
import java.util.Random;

import azurefiles.AzureFilesServer;
import dk.oblarel.venue.handlers.azurestorage.AzureStorageHelper;
import dk.oblarel.venue.handlers.azurestorage.upload.AzureStorageUploadHelper;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import venue.AtLoginTest;

/** A clip recorded from the dashboard goes to the club's video storage through the upload worker. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AtLoginTest {

    @Test
    public void aRecordedClipOfTwoChunksArrivesWholeAtTheStorage() throws Exception {
        app.logIn("anna@example.com", "secret1");
        MainActivity main = app.await(MainActivity.class);
        // The server takes the account name and the app's own key resource, so the requests the
        // app signs with that key are accepted.
        AzureFilesServer storage = new AzureFilesServer(AzureFilesServer.PORT, "venuestorage", main.getString(R.string.azure_storage_account_key));
        try {
            // the camera records a five-second clip into the file that the app hands it, and answers the request 9000
            Uri clip = AzureStorageHelper.createTempLocalFile(main);
            // One full chunk plus 1234 bytes needs two uploads: with a chunk size of C, the clip
            // is sent as C bytes and then 1234.
            byte[] video = new byte[AzureStorageUploadHelper.CHUNK_SIZE_IN_BYTES + 1234];
            // A fixed seed gives the same bytes on every run, so a failure repeats.
            new Random(7).nextBytes(video);
            try (OutputStream out = main.getContentResolver().openOutputStream(clip)) {
                out.write(video);
            }
            // The app reads the clip's length through MediaMetadataRetriever, so the shadow is
            // given 5000 ms for exactly this Uri.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(main, clip), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            main.getPresenter().onActivityResult(9000, Activity.RESULT_OK, new Intent().setData(clip));

            NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            String[] done = new String[1];
            app.until(() -> {
                for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                    // A missing text counts as empty, does not start with "Uploading", and stores
                    // null, so the wait only ends on a notification whose text is not a progress
                    // notice.
                    if (!notification.extras.getString(Notification.EXTRA_TEXT, "").startsWith("Uploading")) {
                        done[0] = notification.extras.getString(Notification.EXTRA_TEXT);
                    }
                }
                return done[0] != null;
            });
            assertEquals("The video was uploaded.", done[0]);
            Map<String, byte[]> files = storage.files("mobilevideos");
            // Exactly one file means both chunks went into the same file, whose bytes must then
            // equal the clip.
            assertEquals(1, files.size());
            assertArrayEquals(video, files.values().iterator().next());
        } finally {
            storage.stop();
        }
    }
}
