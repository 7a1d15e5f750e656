package at.privatra.sdk.token;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * BCCard object contains all attributes of a card that are relevant for using in applications.
 */
public class BCCard implements Parcelable {
    private String backgroundColor;
    /**
     * Boxed, but the constructor takes a primitive boolean, so this is never null.
     */
    private Boolean blueBuy;
    private String cardId;
    private String cardMetaData;
    private String contractId;
    private String barcodeColor;
    private String country;
    private String displayName;
    private BCLimit limit;
    private String logoHeaderUrl;
    private String logoUrl;
    private String menuPortalUrl;
    private String name;
    private String onboardingPortalUrl;
    private BCOverlay overlay;
    private String reference;
    private BCCardState state;
    private Long timeStamp;
    /**
     * Boxed and taken as Boolean in the constructor, so it can hold null.
     */
    private Boolean showPrivatraLogo;

    /**
     * @param id
     * @param reference
     * @param state
     * @param country
     * @param name
     * @param logoUrl
     * @param backgroundColor
     * @param blueBuy
     * @param displayName
     * @param logoHeaderUrl
     * @param onboardingPortalUrl
     * @param timeStamp
     * @param menuPortalUrl
     * @param metaData
     * @param contractId
     * @param limit
     * @param overlay
     * @param barcodeColor
     * @param showPrivaTraLogo
     */
    public BCCard(
            String id,
            String reference,
            BCCardState state,
            String country,
            String name,
            String logoUrl,
            String backgroundColor,
            boolean blueBuy,
            String displayName,
            String logoHeaderUrl,
            String onboardingPortalUrl,
            long timeStamp,
            String menuPortalUrl,
            String metaData,
            String contractId,
            BCLimit limit,
            BCOverlay overlay,
            String barcodeColor,
            Boolean showPrivaTraLogo) {

        this.cardId = id;
        this.reference = reference;
        this.state = state;
        this.country = country;
        this.name = name;
        this.displayName = displayName;
        this.logoUrl = logoUrl;
        this.logoHeaderUrl = logoHeaderUrl;
        this.backgroundColor = backgroundColor;
        this.blueBuy = blueBuy;
        this.onboardingPortalUrl = onboardingPortalUrl;
        this.timeStamp = timeStamp;
        this.menuPortalUrl = menuPortalUrl;
        this.cardMetaData = metaData;
        this.contractId = contractId;
        this.limit = limit;
        this.overlay = overlay;
        this.barcodeColor = barcodeColor;
        this.showPrivatraLogo = showPrivaTraLogo;
    }

    /**
     * Provides the background color to display a card correctly.
     *
     * @return The color information as String value
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @return The barcode color as string.
     */
    public String getBarcodeColor() {
        return barcodeColor;
    }

    /**
     * Returns the metaData for the card
     *
     * @return The metaData as String
     */
    public String getCardMetaData() {
        return cardMetaData;
    }

    /**
     * Returns the contract id of the card.
     *
     * @return The contract id
     */
    public String getContractId() {
        return contractId;
    }

    /**
     * Provides the country information associated with this card.
     *
     * @return the country information
     */
    public String getCountry() {
        return country;
    }

    /**
     * Provides the display name associated card.
     *
     * @return the displayed name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Provides an unique identifier for this card.
     *
     * @return the card identifier
     */
    public String getId() {
        return cardId;
    }

    /**
     * Returns the limits for the card.
     *
     * @return The limit object
     */
    public BCLimit getLimit() {
        return limit;
    }

    /**
     * Provides the logo URL for this card, to display a small logo
     * representing the card.
     *
     * @return the logo URL
     */
    public String getLogoHeaderUrl() {
        return logoHeaderUrl;
    }

    /**
     * Provides the logo URL for this card, to display a big logo
     * representing the card.
     *
     * @return the logo URL
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Provides the background luminance to allow display.
     *
     * @return the luminance calculated from background color
     */
    public int getLuminance() {
        // With no background color set this returns 0, the same value as black.
        if (getBackgroundColor() != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". It throws
            // IllegalArgumentException for strings it cannot parse.
            int background = Color.parseColor(getBackgroundColor());

            // Alpha is dropped; only the three 8-bit color channels are used.
            int red = (background >> 16) & 0xFF;
            int green = (background >> 8) & 0xFF;
            int blue = background & 0xFF;

            // The weights sum to 1.0, so the result stays in 0..255. For example, #FFFFFF gives
            // 255, #808080 gives 128, and #FF0000 gives 54 (54.2 truncated).
            return (int) ((red * 0.2126f) + (blue * 0.0722f) + (green * 0.7152f));
        }
        return 0;
    }

    /**
     * Provides the presentation URL for this card in the portal.
     *
     * @return the portal presentation URL
     */
    public String getMenuPortalUrl() {
        return menuPortalUrl;
    }

    /**
     * Provides the name associated with this card.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Provides the onboarding URL for this card in the portal.
     *
     * @return the portal onboarding URL
     */
    public String getOnboardingPortalUrl() {
        return onboardingPortalUrl;
    }

    public BCOverlay getOverlay() {
        return overlay;
    }

    /**
     * Provides the reference name of this card.
     *
     * @return the reference name
     */
    public String getReference() {
        return reference;
    }

    /**
     * Provides the current state of this card.
     *
     * @return the card state as enumeration value
     */
    public BCCardState getState() {
        return state;
    }

    /**
     * Provides the timestamp of the card.
     *
     * @return timestamp of the card
     */
    public Long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Returns true if the card is in ACTIVE or PREVIEW state.
     *
     * @return true, when the card is ACTIVE or PREVIEW, otherwise false.
     */
    public boolean isActive() {
        // PREVIEW also counts as active.
        return state == BCCardState.ACTIVE || state == BCCardState.PREVIEW;
    }

    /**
     * returns true if <strong>BlueBuy</strong> is supported by this provider.
     */
    public boolean isBlueBuy() {
        return blueBuy;
    }

    /**
     * Returned boxed, unlike isBlueBuy, so it may be null when the card was built with null.
     */
    public Boolean isShowPrivatraLogo() {
        return showPrivatraLogo;
    }

    /**
     * This is the only setter. All other fields are fixed after construction.
     */
    public void setMenuPortalUrl(String menuPortalUrl) {
        this.menuPortalUrl = menuPortalUrl;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data is positional. Write order must match the Parcel constructor field for
        // field, so adding or reordering a field means changing both.
        dest.writeString(this.cardId);
        dest.writeString(this.reference);
        // State is written by constant name and read back with valueOf, so renaming a BCCardState
        // constant breaks reading.
        dest.writeString(this.state.name());
        dest.writeString(this.country);
        dest.writeString(this.name);
        dest.writeString(this.logoUrl);
        dest.writeString(this.backgroundColor);
        // Booleans travel as one byte, 1 or 0, and are read back as != 0.
        dest.writeByte((byte) (this.blueBuy ? 1 : 0));
        dest.writeString(this.displayName);
        dest.writeString(this.logoHeaderUrl);
        dest.writeString(this.onboardingPortalUrl);
        dest.writeLong(this.timeStamp);
        dest.writeString(this.menuPortalUrl);
        dest.writeString(this.cardMetaData);
        dest.writeString(this.contractId);
        // Nested values are read back using the class loader of their own class.
        dest.writeParcelable(this.limit, flags);
        dest.writeParcelable(this.overlay, flags);
        dest.writeString(this.barcodeColor);
        dest.writeByte((byte) (Boolean.TRUE.equals(this.showPrivatraLogo) ? 1 : 0));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected BCCard(Parcel in) {
        this.cardId = in.readString();
        this.reference = in.readString();
        // valueOf throws IllegalArgumentException if the name matches no constant.
        this.state = BCCardState.valueOf(in.readString());
        this.country = in.readString();
        this.name = in.readString();
        this.logoUrl = in.readString();
        this.backgroundColor = in.readString();
        this.blueBuy = in.readByte() != 0;
        this.displayName = in.readString();
        this.logoHeaderUrl = in.readString();
        this.onboardingPortalUrl = in.readString();
        this.timeStamp = in.readLong();
        this.menuPortalUrl = in.readString();
        this.cardMetaData = in.readString();
        this.contractId = in.readString();
        this.limit = in.readParcelable(BCLimit.class.getClassLoader());
        this.overlay = in.readParcelable(BCOverlay.class.getClassLoader());
        this.barcodeColor = in.readString();
        this.showPrivatraLogo = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild cards and card arrays from a Parcel.
     */
    public static final Creator<BCCard> CREATOR = new Creator<BCCard>() {
        @Override
        public BCCard createFromParcel(Parcel source) {
            return new BCCard(source);
        }

        @Override
        public BCCard[] newArray(int size) {
            return new BCCard[size];
        }
    };
}
