package at.privatra.sdk.token;

/**
 * Types of SDK unlock methods.
 */
public enum BCUnlockType {
    /**
     * The name is null here, so getUnlockTypeName can return null for this constant.
     */
    BCUnlockTypeUnknown(null),
    /**
     * Unlock code is a 4 digit numeric PIN.
     */
    BCUnlockTypePin4("PIN4"),
    /**
     * Unlock code is a 6 digit numeric PIN.
     */
    BCUnlockTypePin6("PIN6"),
    /**
     * Unlock code is a 8 digit numeric PIN.
     */
    BCUnlockTypePin8("PIN8"),
    BCUnlockTypeTouchId("TouchID"),
    BCUnlockTypeFaceId("FaceID");

    private String unlockTypeName;

    BCUnlockType(String unlockTypeName) {
        this.unlockTypeName = unlockTypeName;
    }

    /**
     * Create a String readable for humans.
     *
     *  @return String contains the readable unlock type name.
     */
    public String getUnlockTypeName() {
        return unlockTypeName;
    }
}
