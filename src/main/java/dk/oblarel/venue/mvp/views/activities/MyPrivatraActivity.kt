/*
 * Hosts the Privatra UI SDK screen. newInstance packs the SDK host, the app scheme and optional
 * parsed Privatra URLs into an Intent, and onCreate reads them back to set up the SDK. Setup runs
 * in a fixed order: initialize with a config, set the host, set a payment-request URL scheme when
 * a request code exists, register this activity as the context provider, then place the SDK
 * fragment in the layout container. Failures during initialization or when setting the host are
 * caught and logged, so the later steps still run.
 */
package dk.oblarel.venue.mvp.views.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.ui.business.BCUiSdk
import at.privatra.sdk.ui.business.models.BCUiEnvironment
import at.privatra.sdk.ui.business.models.BCUiLanguage
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.features.privatra.BCUiPrivatraFragment
import at.privatra.sdk.ui.features.provider.BCUiContextProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.oblarel.venue.R
import dk.oblarel.venue.widget.webview.PrivatraUrlParserResult
import java.util.Locale
import timber.log.Timber

class MyPrivatraActivity : AppCompatActivity() {

    companion object {
        private const val SDK_HOST_KEY = "SDK_HOST_KEY"
        private const val APP_SCHEME_KEY = "APP_SCHEME_KEY"
        private const val PRIVATRA_URLS_KEY = "PRIVATRA_URLS_KEY"

        @JvmStatic
        fun newInstance(
            baseContext: Context,
            sdkHost: String,
            appScheme: String,
            privatraUrls: PrivatraUrlParserResult?
        ): Intent {
            return Intent(baseContext, MyPrivatraActivity::class.java).apply {
                putExtra(SDK_HOST_KEY, sdkHost)
                putExtra(APP_SCHEME_KEY, appScheme)
                // Without URLs the extra is left out, so getParcelableExtra below returns null and
                // no payment-request scheme is set.
                privatraUrls?.let { putExtra(PRIVATRA_URLS_KEY, privatraUrls) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_privatra)
        initializeUiSdk()
    }

    private fun initializeUiSdk() {
        val sdkHost = intent.getStringExtra(SDK_HOST_KEY)
        val privatraUrls = intent.getParcelableExtra<PrivatraUrlParserResult>(PRIVATRA_URLS_KEY)
        val appScheme = intent.getStringExtra(APP_SCHEME_KEY)

        Timber.d("Initializing privatra sdk")
        Timber.d("SDK host: $sdkHost")
        Timber.d("App scheme: $appScheme")

        try {
            // The literal lowercased to "venuemyclappprod" contains "prod", so PRODUCTION is
            // chosen; SANDBOX is reached only if the literal changes.
            val sdkEnvironment = if ("venuemyclappProd".lowercase(Locale.ROOT).contains("prod")) {
                BCUiEnvironment.PRODUCTION
            } else {
                BCUiEnvironment.SANDBOX
            }

            // Set default sdk host on initialization
            val config = BCUiConfig(
                appScheme = appScheme,
                urlScheme = appScheme,
                sdkHost = sdkHost,
                sdkEnvironment = sdkEnvironment,
                supportedLanguages = listOf(BCUiLanguage.EN, BCUiLanguage.DE),
            )

            BCUiSdk.initialize(application, config = config)
        } catch (exception: Exception) {
            Timber.w("Error initializing privatra sdk - probably already initialized")
        }

        try {
            // A null host makes !! throw a NullPointerException, which is logged locally and to
            // Crashlytics without stopping setup.
            BCUiSdk.setSdkHost(sdkHost!!)
        } catch (exception: Exception) {
            Timber.e("Error setting sdk host - probably null: $sdkHost")
            Timber.e(exception)
            FirebaseCrashlytics.getInstance().log("Error setting sdk host - probably null: $sdkHost")
            FirebaseCrashlytics.getInstance().recordException(exception)
        }

        // True only when request is non-null and non-empty: a null privatraUrls or request gives
        // null != false, an empty one gives true != false, and both are negated to false.
        if(!(privatraUrls?.request?.isEmpty() != false)) {
            val urlScheme = "$appScheme://payment-request?code=${privatraUrls?.request}"
            Timber.d("Privatra url-scheme: $urlScheme")

            BCUiSdk.setUrlScheme(urlScheme)
        }

        // The SDK shows its dialogs and progress on this activity.
        BCUiSdk.setContextProvider(ActivityContextProvider(this))

        val bcUiPrivatraFragment = BCUiPrivatraFragment.createInstance()

        // Each onCreate builds a new fragment and replaces whatever the container holds;
        // commitAllowingStateLoss commits even after state was saved, but the transaction is then
        // not kept if state is restored.
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_my_privatra_container, bcUiPrivatraFragment)
            .commitAllowingStateLoss()
    }
}

/**
 * Hands the SDK the activity that hosts it.
 */
private class ActivityContextProvider(@Transient override val activity: FragmentActivity?) : BCUiContextProvider
