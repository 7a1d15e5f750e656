/*
 * Per-club app configuration that Gson maps from the JSON keys named in each @SerializedName,
 * covering branding colors and images, hosts, tabs and feature flags. Color strings stay as text
 * until an AsColor getter turns them into Android color ints through Color.parseColor. Primary and
 * secondary colors get a '#' prefix first, while the tab-bar colors fall back to fixed defaults
 * when null. getTabType searches the tab list by TabType name, and the gradient helper reads its
 * colors from the club returned by ClubConfigurationService instead of from this object.
 */
package dk.oblarel.venue.models.venueapi.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.oblarel.venue.services.configuration.ClubConfigurationService;

import java.util.List;

public class ClubConfiguration {

    @SerializedName("venueId")
    @Expose
    private String venueId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("logo")
    @Expose
    private String logo;

    @SerializedName("logoList")
    @Expose
    private String logoList;

    @SerializedName("host")
    @Expose
    private String host;

    @SerializedName("shop")
    @Expose
    private String shop;


    @SerializedName("pushTopic")
    @Expose
    private String pushTopic;
    @SerializedName("primaryColor")
    @Expose
    private String primaryColor;
    @SerializedName("secondaryColor")
    @Expose
    private String secondaryColor;
    /**
     * Starts null and stays null unless JSON or setTabs supplies a list; getTabType needs it to be
     * non-null.
     */
    @SerializedName("tabs")
    @Expose
    private List<TabConfiguration> tabs = null;

    @SerializedName("enabledBasket")
    @Expose
    private Boolean enabledBasket;

    @SerializedName("enabledMobilePay")
    @Expose
    private Boolean enabledMobilePay;

    @SerializedName("loginBackground")
    @Expose
    private String loginBackground;

    @SerializedName("seasonCardImage")
    @Expose
    private String seasonCardImage;

    /**
     * Stays false when the JSON omits the key or when the long constructor is used, since that
     * constructor never assigns it.
     */
    @SerializedName("enabledPrivatra")
    @Expose
    private Boolean enabledPrivatra = false;

    /**
     * Starts false, but the long constructor overwrites it with its enabledBarcode argument, which
     * may be null.
     */
    @SerializedName("enabledBarcode")
    @Expose
    private Boolean enabledBarcode = false;

    @SerializedName("tabBarSelectedColor")
    @Expose
    private String tabBarSelectedColor;

    @SerializedName("tabBarUnselectedColor")
    @Expose
    private String tabBarUnselectedColor;

    /**
     * The JSON key is privaTraSDKHost, spelled differently from the field; the getter turns null
     * into an empty string.
     */
    @SerializedName("privaTraSDKHost")
    @Expose
    private String privaTraSdkHost;

    @SerializedName("videoRecorder")
    @Expose
    private VideoRecorderConfig videoRecorder;

    @SerializedName("loginLinkColor")
    @Expose
    private String loginLinkColor;

    @SerializedName("privaTraAppScheme")
    @Expose
    private String privaTraAppScheme;

    /**
     * Leaves every field at its initializer: null, except enabledPrivatra and enabledBarcode,
     * which start false.
     */
    public ClubConfiguration(){}

    /**
     * Leaves enabledPrivatra at false, and leaves the tab-bar colors, video recorder, login link
     * color, Privatra host and app scheme null.
     */
    public ClubConfiguration(String venueId, String name, String logo, String logoList, String host, String shop, String pushTopic, String primaryColor, String secondaryColor, List<TabConfiguration> tabs, Boolean enabledBasket, Boolean enabledMobilePay, Boolean enabledBarcode, String loginBackground, String seasonCardImage) {
        this.venueId = venueId;
        this.name = name;
        this.logo = logo;
        this.logoList = logoList;
        this.host = host;
        this.shop = shop;
        this.pushTopic = pushTopic;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tabs = tabs;
        this.enabledBasket = enabledBasket;
        this.enabledMobilePay = enabledMobilePay;
        this.enabledBarcode = enabledBarcode;
        this.loginBackground = loginBackground;
        this.seasonCardImage = seasonCardImage;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public String getPushTopic() {
        return pushTopic;
    }

    public void setPushTopic(String pushTopic) {
        this.pushTopic = pushTopic;
    }

    /**
     * @return The primaryColor, prefixed with '#' if it was missing
     */
    public String getPrimaryColor() {
        // Rewrites the field on first read, so later calls see the prefixed value: "1A2B3C"
        // becomes "#1A2B3C". The check uses contains, so a '#' anywhere in the string blocks the
        // prefix; null passes through unchanged.
        if (primaryColor != null && !primaryColor.contains("#"))
            primaryColor = "#" + primaryColor;
        return primaryColor;
    }

    public int getPrimaryColorAsColor() {
        // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few color names, and throws
        // IllegalArgumentException otherwise; names reach it with a '#' added, so only hex values
        // parse here.
        return Color.parseColor(getPrimaryColor());
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    /**
     * @return The secondaryColor, prefixed with '#' if it was missing
     */
    public String getSecondaryColor() {
        // Applies the same in-place '#' prefixing as getPrimaryColor, here to secondaryColor.
        if (secondaryColor != null && !secondaryColor.contains("#"))
            secondaryColor = "#" + secondaryColor;
        return secondaryColor;
    }

    public int getSecondaryColorAsColor() {
        // Parses the prefixed secondary color under the same hex-only rule as
        // getPrimaryColorAsColor.
        return Color.parseColor(getSecondaryColor());
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public List<TabConfiguration> getTabs() {
        return tabs;
    }

    public TabConfiguration getTabType(String tabType){
        // Linear search that returns the first tab whose TabType name equals tabType exactly
        // (case-sensitive), or null when none matches. Each getType call runs TabType.valueOf, so
        // a tab with an unknown type string throws before later tabs are checked.
        for (TabConfiguration tabConfiguration: tabs) {
            if(tabConfiguration.getType().name().equals(tabType))
                return tabConfiguration;
        }
        return null;
    }

    public void setTabs(List<TabConfiguration> tabs) {
        this.tabs = tabs;
    }

    public Boolean getEnabledBasket() {
        return enabledBasket;
    }

    public void setEnabledBasket(Boolean enabledBasket) {
        this.enabledBasket = enabledBasket;
    }

    public Boolean getEnabledMobilePay() {
        return enabledMobilePay;
    }

    public void setEnabledMobilePay(Boolean enabledMobilePay) {
        this.enabledMobilePay = enabledMobilePay;
    }


    public String getLoginBackground() {
        return loginBackground;
    }

    public void setLoginBackground(String loginBackground) {
        this.loginBackground = loginBackground;
    }

    public String getSeasonCardImage() {
        return seasonCardImage;
    }

    public void setSeasonCardImage(String seasonCardImage) {
        this.seasonCardImage = seasonCardImage;
    }

    public String getLogoList(){
        return logoList;
    }

    public void setLogoList(String logoList) {
        this.logoList = logoList;
    }

    public Boolean getEnabledPrivatra(){
        return enabledPrivatra;
    }

    public void setEnabledPrivatra(Boolean enabledPrivatra) {
        this.enabledPrivatra = enabledPrivatra;
    }

    public GradientDrawable getPrimarySecondaryGradientDrawable(Context context) {
        // Builds a top-to-bottom gradient from the primary to the secondary color, but both colors
        // come from getSelectedClub(context), called once per color, not from this instance's
        // fields.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ClubConfigurationService.Companion.getSelectedClub(context).getPrimaryColorAsColor(),
                        ClubConfigurationService.Companion.getSelectedClub(context).getSecondaryColorAsColor()});
    }

    public Boolean getEnabledBarcode() {
        return enabledBarcode;
    }

    public void setEnabledBarcode(Boolean enabledBarcode) {
        this.enabledBarcode = enabledBarcode;
    }

    public int getTabBarSelectedColorAsColor() {
        // A null value falls back to a fixed default. A set value goes to parseColor as stored,
        // without the '#' prefixing the primary and secondary getters do, so it must already
        // include '#' to parse as hex.
        if(tabBarSelectedColor == null){
            return Color.parseColor("#FFD84F");
        } else {
            return Color.parseColor(tabBarSelectedColor);
        }
    }
    /**
     * Raw stored value, possibly null; only getTabBarSelectedColorAsColor applies the fallback.
     */
    public String getTabBarSelectedColor() {
        return tabBarSelectedColor;
    }

    public void setTabBarSelectedColor(String tabBarSelectedColor) {
        this.tabBarSelectedColor = tabBarSelectedColor;
    }

    /**
     * Raw stored value, possibly null; only getTabBarUnselectedColorAsColor applies the fallback.
     */
    public String getTabBarUnselectedColor() {
        return tabBarUnselectedColor;
    }

    public void setTabBarUnselectedColor(String tabBarUnselectedColor) {
        this.tabBarUnselectedColor = tabBarUnselectedColor;
    }

    /**
     * Follows the same rule as the selected color: null falls back to a fixed default, otherwise
     * the stored string goes to parseColor unchanged.
     */
    public int getTabBarUnselectedColorAsColor() {
        if(tabBarUnselectedColor == null){
            return Color.parseColor("#FFFFFF");
        } else {
            return Color.parseColor(tabBarUnselectedColor);
        }
    }

    public String getPrivaTraSdkHost() {
        // Callers get an empty string instead of null when the host is unset.
        return privaTraSdkHost == null ? "" : privaTraSdkHost;
    }

    public void setPrivaTraSdkHost(String privaTraSdkHost) {
        this.privaTraSdkHost = privaTraSdkHost;
    }

    public VideoRecorderConfig getVideoRecorder() {
        return videoRecorder;
    }

    public void setVideoRecorder(VideoRecorderConfig videoRecorder) {
        this.videoRecorder = videoRecorder;
    }

    public String getLoginLinkColor() {
        return loginLinkColor;
    }

    public void setLoginLinkColor(String loginLinkColor) {
        this.loginLinkColor = loginLinkColor;
    }

    public String getPrivaTraAppScheme () {
        return privaTraAppScheme;
    }

    public void setPrivaTraAppScheme (String privaTraAppScheme) {
        this.privaTraAppScheme = privaTraAppScheme;
    }
}
