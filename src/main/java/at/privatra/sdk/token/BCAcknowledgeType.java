package at.privatra.sdk.token;

/**
 * BCAcknowledgeType for handling acknowledgement
 */
public enum BCAcknowledgeType {

    /**
     * OK value
     */
    OK("ok"),

    /**
     * Cancel value
     */
    CANCEL("cancel");

    private String value;

    BCAcknowledgeType(String value) {
        this.value = value;
    }

    /**
     * Returns the lowercase string, "ok" or "cancel", not the constant name.
     */
    protected String getValue() {
        return value;
    }
}
