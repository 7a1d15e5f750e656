/*
 * Holds the four text strings shown on a biometric authentication prompt.
 */
package at.privatra.sdk.token

public class BCBiometricPromptInfo(public val title: String, public val subTitle: String, public val description: String, public val negativeButtonText: String)
