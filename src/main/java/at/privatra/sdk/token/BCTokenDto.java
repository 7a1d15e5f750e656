/*
 * Stores the full state of one token. It is built from a JSON notification, merged with later
 * notifications, copied from another instance and turned into the public BCCard.
 * handleNotification parses nested bank, features, offline barcode and used-token data into their
 * own classes, and getTopic writes everything back as JSON under the same keys. Offline barcodes,
 * used tokens and the portal URL can also be set directly, and copyFrom leaves these three alone.
 * toBCCard needs state to name a BCCardState constant, so it must run only after a notification
 * has set state.
 */
package at.privatra.sdk.token;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

class BCTokenDto extends NotificationHandler {
    private String              tokenId;
    private String              reference;
    private String              state;
    private String              webviewUrl;
    private String              displayName;
    /**
     * A primitive long, so it is 0 until a notification sets it, and getTopic then writes "0".
     */
    private long                timestamp;
    private String              portalUrl;
    private BCTokenBank         bank;
    private BlueBuyStatus       features;
    private LinkedList<BCTokenOfflineBarcode> offlineBarcodes;
    private LinkedList<TimestampedIdEntry> usedTokens;
    private String              cardSwitchParameter;
    private String              contractId;
    private BCTokenDtoLimit     limit;
    private BCTokenDtoOverlay   overlay;
    private String              barcodeColor;
    /**
     * Boxed so that it can be null. Only the no-argument constructor leaves it null. Any non-null
     * notification sets it to true or false.
     */
    private Boolean				showPrivatraLogo;


    /**
     * Creates an empty DTO that is usually filled by copyFrom. All strings stay null until then,
     * and toBCCard would fail on the null state.
     */
    protected BCTokenDto() {
    }

    /**
     * Copies the data from the given DTO to the current DTO.
     * Portal URL, offline barcodes and used tokens are not copied.
     *
     * @param i_TokenDto the DTO from which the data will be copied.
     */
    protected void copyFrom(BCTokenDto i_TokenDto) {
        // bank, features, limit and overlay are shared by reference with the source object, not
        // duplicated. A null source throws NullPointerException.
        this.tokenId = i_TokenDto.tokenId;
        this.reference = i_TokenDto.reference;
        this.state = i_TokenDto.state;
        this.webviewUrl = i_TokenDto.webviewUrl;
        this.displayName = i_TokenDto.displayName;
        this.bank = i_TokenDto.bank;
        this.features = i_TokenDto.features;
        this.timestamp = i_TokenDto.timestamp;
        this.cardSwitchParameter = i_TokenDto.cardSwitchParameter;
        this.contractId = i_TokenDto.contractId;
        this.limit = i_TokenDto.limit;
        this.overlay = i_TokenDto.overlay;
        this.barcodeColor = i_TokenDto.barcodeColor;
        this.showPrivatraLogo = i_TokenDto.showPrivatraLogo;
    }

    protected String getTokenId() {
        return this.tokenId;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this DTO.
     */
    protected LinkedList<BCTokenOfflineBarcode> getOfflineBarcodes() {
        return this.offlineBarcodes;
    }

    protected String getReference() {
        return this.reference;
    }

    protected String getState() {
        return this.state;
    }

    protected LinkedList<TimestampedIdEntry> getUsedTokens() {
        return this.usedTokens;
    }

    protected BCCard toBCCard() {
        // BCCardState.valueOf needs the exact constant name. A null state throws
        // NullPointerException, and an unknown name throws IllegalArgumentException. Without bank
        // data the five bank fields become null, and without features the blue-buy flag becomes
        // false.
        return new BCCard(
                this.tokenId,
                this.reference,
                BCCardState.valueOf(this.state),
                this.bank == null ? null : this.bank.getCountry(),
                this.bank == null ? null : this.bank.getName(),
                this.bank == null ? null : this.bank.getLogoUrl(),
                this.bank == null ? null : this.bank.getBackgroundColor(),
                this.features == null ? false : this.features.isBlueBuyEnabled(),
                this.displayName,
                this.bank == null ? null : this.bank.getLogoHeaderUrl(),
                this.webviewUrl,
				this.timestamp,
                this.portalUrl,
				this.cardSwitchParameter,
                this.contractId,
                this.limit == null ? null : BCTokenRestMappingKt.toBCLimit(this.limit),
                this.overlay == null ? null : BCTokenRestMappingKt.toBCOverlay(this.overlay),
                this.barcodeColor,
				this.showPrivatraLogo);
    }

    @Override
    public String toString() {
        return getTopic();
    }

    /**
     * A null object leaves every field at its default, including a null showPrivatraLogo.
     */
    protected BCTokenDto (JSONObject i_JsonObj) throws JSONException, TokenSdkException
    {
        handleNotification(i_JsonObj);
    }

    protected void setUsedTokens(LinkedList<TimestampedIdEntry> usedTokens) {
        this.usedTokens = usedTokens;
    }

    protected String getPortalUrl() {
        return this.portalUrl;
    }

    protected void setPortalUrl(String portalUrl) {
        this.portalUrl = portalUrl;
    }

    protected void setOfflineBarcodes(LinkedList<BCTokenOfflineBarcode> offlineBarcodes) {
        this.offlineBarcodes = offlineBarcodes;
    }

    @Override
    void handleNotification (JSONObject i_JsonObj) throws JSONException, TokenSdkException
    {
        // A null object is ignored. Absent or JSON-null keys keep their current value, except
        // showPrivatraLogo.
        if (i_JsonObj != null)
        {
            if (!i_JsonObj.isNull("id"))
            {
                this.tokenId = i_JsonObj.getString("id");
            }
            if (!i_JsonObj.isNull("reference"))
            {
                this.reference = i_JsonObj.getString("reference");
            }
            if (!i_JsonObj.isNull("state"))
            {
                this.state = i_JsonObj.getString("state");
            }
            if (!i_JsonObj.isNull("webview_url"))
            {
                this.webviewUrl = i_JsonObj.getString("webview_url");
            }
            if (!i_JsonObj.isNull("display_name"))
            {
                this.displayName = i_JsonObj.getString("display_name");
            }
            if (!i_JsonObj.isNull("timestamp"))
            {
                this.timestamp = i_JsonObj.getLong("timestamp");
            }
            if (!i_JsonObj.isNull("bank"))
            {
                // The bank is replaced by a new object built only from this JSON. It is not merged
                // into the previous bank, so bank keys left out of an update become null.
                this.bank = new BCTokenBank(i_JsonObj.getJSONObject("bank"));
            }
            if (!i_JsonObj.isNull("features"))
            {
                this.features = new BlueBuyStatus(i_JsonObj.getJSONObject("features"));
            }
            if (!i_JsonObj.isNull("offline_barcodes"))
            {
                // A fresh list replaces the old one rather than adding to it, so lists handed out
                // earlier keep their old contents.
                this.offlineBarcodes = new LinkedList<>();
                // The array is turned back into text and parsed again by BCTokenJsonUtil into
                // BCTokenOfflineBarcode instances.
                this.offlineBarcodes.addAll(BCTokenJsonUtil.parseJsonArray(BCTokenOfflineBarcode.class, i_JsonObj.getJSONArray("offline_barcodes").toString()));
            }
            if (!i_JsonObj.isNull("used_tokens"))
            {
                this.usedTokens = new LinkedList<>();
                this.usedTokens.addAll(BCTokenJsonUtil.parseJsonArray(TimestampedIdEntry.class, i_JsonObj.getJSONArray("used_tokens").toString()));
            }
            if (!i_JsonObj.isNull("portal_url"))
            {
                this.portalUrl = i_JsonObj.getString("portal_url");
            }
            if (!i_JsonObj.isNull("card_switch_parameter"))
            {
                this.cardSwitchParameter = i_JsonObj.getString("card_switch_parameter");
            }
            if (!i_JsonObj.isNull("contract_id"))
            {
                this.contractId = i_JsonObj.getString("contract_id");
            }
            if (!i_JsonObj.isNull("limit"))
            {
                // optString returns the nested value as JSON text for the Kotlin parser. Its null
                // default cannot be reached because isNull has already ruled out a missing key.
                this.limit = BCTokenDtoLimit.Companion.fromJson(i_JsonObj.optString("limit", null));
            }
            if (!i_JsonObj.isNull("overlay"))
            {
                this.overlay = BCTokenDtoOverlay.Companion.fromJson(i_JsonObj.optString("overlay", null));
            }
            if (!i_JsonObj.isNull("barcode_color"))
            {
                this.barcodeColor = i_JsonObj.getString("barcode_color");
            }
            if (!i_JsonObj.isNull("show_privatra_logo"))
            {
                // getBoolean throws JSONException if the value cannot be read as a boolean.
                this.showPrivatraLogo = i_JsonObj.getBoolean("show_privatra_logo");
            }
            else{
                // A missing key resets the flag to true. For example, an update without
                // show_privatra_logo that follows one with false turns the logo back on.
                this.showPrivatraLogo = true;
            }
        }
    }

    @Override
    String getTopic () {
        // The first six keys are always written, even when their values are null. The later keys
        // are written only when their fields are non-null.
        LinkedHashMap<String, BCTokenJsonUtil.BCJsonEntry> jsonData = new LinkedHashMap<>();
        jsonData.put("id", new BCTokenJsonUtil.BCJsonEntry(this.tokenId));
        jsonData.put("reference", new BCTokenJsonUtil.BCJsonEntry(this.reference));
        jsonData.put("state", new BCTokenJsonUtil.BCJsonEntry(this.state));
        jsonData.put("webview_url", new BCTokenJsonUtil.BCJsonEntry(this.webviewUrl));
        jsonData.put("display_name", new BCTokenJsonUtil.BCJsonEntry(this.displayName));
        jsonData.put("timestamp", new BCTokenJsonUtil.BCJsonEntry(String.valueOf(this.timestamp)));

        if (this.bank != null) {
            // The true flag is passed for every value that is already JSON text (bank, features,
            // both lists, limit and overlay) and never for plain strings.
            jsonData.put("bank", new BCTokenJsonUtil.BCJsonEntry(this.bank.getTopic(), true));
        }

        if (this.features != null) {
            jsonData.put("features", new BCTokenJsonUtil.BCJsonEntry(this.features.getTopic(), true));
        }

        if (this.offlineBarcodes != null) {
            jsonData.put("offline_barcodes", new BCTokenJsonUtil.BCJsonEntry(BCTokenJsonUtil.toJsonArray(this.offlineBarcodes), true));
        }

        if (this.usedTokens != null) {
            jsonData.put("used_tokens", new BCTokenJsonUtil.BCJsonEntry(BCTokenJsonUtil.toJsonArray(this.usedTokens), true));
        }

        if (this.portalUrl != null) {
            jsonData.put("portal_url", new BCTokenJsonUtil.BCJsonEntry(this.portalUrl));
        }

        if (this.cardSwitchParameter != null) {
            jsonData.put("card_switch_parameter", new BCTokenJsonUtil.BCJsonEntry(this.cardSwitchParameter));
        }

        if (this.contractId != null) {
            jsonData.put("contract_id", new BCTokenJsonUtil.BCJsonEntry(this.contractId));
        }

        if (this.limit != null) {
            jsonData.put("limit", new BCTokenJsonUtil.BCJsonEntry(this.limit.toJson(), true));
        }

        if (this.overlay != null) {
            jsonData.put("overlay", new BCTokenJsonUtil.BCJsonEntry(this.overlay.toJson(), true));
        }

        if (this.barcodeColor != null) {
            jsonData.put("barcode_color", new BCTokenJsonUtil.BCJsonEntry(this.barcodeColor));
        }

        if (this.showPrivatraLogo != null) {
            // The Boolean is written as the string "true" or "false", without the JSON-text flag.
            jsonData.put("show_privatra_logo", new BCTokenJsonUtil.BCJsonEntry(String.valueOf(this.showPrivatraLogo)));
        }

        return BCTokenJsonUtil.toJsonObject(jsonData);
    }
}
