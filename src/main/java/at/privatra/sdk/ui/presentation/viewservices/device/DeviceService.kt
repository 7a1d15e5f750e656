/*
 * Contract for sound and vibration feedback that views can trigger.
 */
package at.privatra.sdk.ui.presentation.viewservices.device

interface DeviceService {

    fun playSound(soundFileName: String)

    fun vibrate()

}
