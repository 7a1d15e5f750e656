package at.privatra.sdk.token;

/**
 * How the preferences are encrypted: the RSA transformation that wraps the random AES key, and
 * the AES transformation of the values.
 */
enum BCSecurityMode {
    RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING("RSA/ECB/OAEPPadding", "AES/CBC/PKCS7Padding"),
    /**
     * CBC needs an IV to decrypt and ECB takes none, so a value written in one mode cannot be read
     * back with the other.
     */
    RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING("RSA/ECB/PKCS1Padding", "AES/ECB/PKCS7Padding");

    private final String rsaTransformation;
    private final String aesTransformation;

    BCSecurityMode(String rsaTransformation, String aesTransformation) {
        this.rsaTransformation = rsaTransformation;
        this.aesTransformation = aesTransformation;
    }

    String getRSATransformation() {
        return rsaTransformation;
    }

    String getAESTransformation() {
        return aesTransformation;
    }
}
