/*
 * Holds the video-recorder settings that Gson reads from JSON, with each field mapped by its
 * serialized name and marked with @Expose. Callers read the raw url, icon and display offset as
 * stored. The time limit and the icon drawable are derived, and each has a fallback when the
 * stored value is missing or unmatched.
 */
package dk.oblarel.venue.models.venueapi.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.oblarel.venue.R;

public class VideoRecorderConfig {

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("timeLimit")
    private Integer timeLimit;

    @Expose
    @SerializedName("icon")
    private String icon;

    @Expose
    @SerializedName("displayRelativeToGamestart")
    private Integer displayRelativeToGamestart;

    /**
     * Only the exact string ic_video_icon selects the play drawable. Null, any other name, or a
     * difference in case falls back to the notification drawable.
     */
    public Drawable iconAsDrawable(Context context) {
        if (icon != null && icon.equals("ic_video_icon")) {
            return ContextCompat.getDrawable(context, R.drawable.ic_media_play_universal);
        } else {
            return ContextCompat.getDrawable(context, R.drawable.ic_notification);
        }
    }

    /**
     * Returns the time limit, defaulting to 60 when unset or zero.
     */
    public int getTimeLimit() {
        // Example: a stored 0 or a missing value gives 60, and 45 comes back as 45. Because the
        // setter takes an int, setTimeLimit(0) also reads back as 60. A negative value passes
        // through unchanged.
        if (timeLimit == null || timeLimit == 0) {
            return 60;
        } else {
            return timeLimit;
        }
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Unlike the time limit, this getter has no default, so it returns null when the field was
     * absent from the JSON.
     */
    public Integer getDisplayRelativeToGamestart() {
        return displayRelativeToGamestart;
    }

    public void setDisplayRelativeToGamestart(Integer displayRelativeToGamestart) {
        this.displayRelativeToGamestart = displayRelativeToGamestart;
    }
}
