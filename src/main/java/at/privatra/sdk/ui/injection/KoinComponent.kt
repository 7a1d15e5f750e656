/*
 * Makes implementers resolve dependencies from the SDK's private Koin application, not the global
 * one.
 */
package at.privatra.sdk.ui.injection

import org.koin.core.Koin

interface KoinComponent : org.koin.core.KoinComponent {
    override fun getKoin(): Koin = InjectionModules.koinApplication.koin
}
