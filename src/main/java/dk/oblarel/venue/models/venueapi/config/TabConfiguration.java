/*
 * Describes one app tab (title, type, URL and icon name), read from JSON by Gson and able to be
 * written to and rebuilt from an Android Parcel. The type is kept as a string and turned into a
 * TabType on each getType call. getIconDrawable resolves a drawable resource id from the icon name
 * through TabIcon. It falls back to an icon chosen from the tab type when the name is missing or
 * unknown. Parcel writing and reading use the same field order.
 */
package dk.oblarel.venue.models.venueapi.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.oblarel.venue.R;

import timber.log.Timber;

public class TabConfiguration implements Parcelable {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("icon")
    @Expose
    private String icon;

    /**
     * Rebuilds instances through the protected Parcel constructor, so the read order there must
     * match writeToParcel.
     */
    public final static Parcelable.Creator<TabConfiguration> CREATOR = new Creator<TabConfiguration>() {


        @Override
        public TabConfiguration createFromParcel(Parcel in) {
            return new TabConfiguration(in);
        }

        @Override
        public TabConfiguration[] newArray(int size) {
            return (new TabConfiguration[size]);
        }

    };

    public TabConfiguration(){}

    /**
     * Leaves icon null, so getIconDrawable uses the type-based fallback.
     */
    public TabConfiguration(String title, String type, String url) {
        this.title = title;
        this.type = type;
        this.url = url;
    }

    protected TabConfiguration(Parcel in) {
        this.title = in.readString();
        this.type = in.readString();
        this.url = in.readString();
        this.icon = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TabType getType() {
        // Enum.valueOf throws IllegalArgumentException when the stored string names no TabType
        // constant, and NullPointerException when it is null; names are case-sensitive.
        return TabType.valueOf(type);
    }

    public void setType(TabType type) {
        this.type = type.name();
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

    public int getIconDrawable() {
        // Example: icon "ic_beer" yields the sellables drawable, while icon "star" is logged to
        // Crashlytics and Timber and then a wallet-type tab gets the wallet drawable. The fallback
        // runs getType and getIconFromType, which can still throw for an unrecognized type.
        if (icon != null && !icon.isEmpty()) {
            try {
                TabIcon tabIcon = TabIcon.valueOf(icon);
                return getDrawableResFromTabIcon(tabIcon);
            } catch (IllegalArgumentException error) {
                String errorString = "Unknown icon " + icon + " - using default";
                FirebaseCrashlytics.getInstance().log(errorString);
                Timber.w(errorString);
                return getDrawableResFromTabIcon(getIconFromType());
            }
        } else {
            return getDrawableResFromTabIcon(getIconFromType());
        }

    }

    private static int getDrawableResFromTabIcon(TabIcon tabIcon) {
        // Covers all twelve TabIcon constants, so default is reached only if TabIcon gains a
        // constant without a case here; ic_beer shares the sellables drawable and ic_tab_play maps
        // to ic_media_play_universal.
        switch (tabIcon) {
            case ic_line_up:
                return R.drawable.ic_line_up;
            case ic_tab_shirt:
                return R.drawable.ic_tab_shirt;
            case ic_tab_events:
                return R.drawable.ic_tab_events;
            case ic_tab_home:
                return R.drawable.ic_tab_home;
            case ic_tab_plus:
                return R.drawable.ic_tab_plus;
            case ic_tab_sellables:
            case ic_beer:
                return R.drawable.ic_tab_sellables;
            case ic_tab_voucher:
                return R.drawable.ic_tab_voucher;
            case ic_tab_wallet:
                return R.drawable.ic_tab_wallet;
            case ic_tab_webview:
                return R.drawable.ic_tab_webview;
            case ic_tab_news:
                return R.drawable.ic_tab_news;
            case ic_tab_play:
                return R.drawable.ic_media_play_universal;
            default:
                throw new IllegalArgumentException("Unknown tab icon: " + tabIcon);
        }
    }

    private TabIcon getIconFromType() {
        // Only seven TabType values have icons, and sellables and sellableCategories share one;
        // any other type throws IllegalArgumentException.
        switch (getType()) {
            case main:
                return TabIcon.ic_tab_home;
            case tickets:
                return TabIcon.ic_tab_events;
            case vouchers:
                return TabIcon.ic_tab_voucher;
            case sellables:
            case sellableCategories:
                return TabIcon.ic_tab_sellables;
            case wallet:
                return TabIcon.ic_tab_wallet;
            case webview:
                return TabIcon.ic_tab_webview;
            default:
                throw new IllegalArgumentException("Unknown tab type: " + getType());
        }
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the order title, type, url, icon that the Parcel constructor reads back.
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(icon);
    }
}
