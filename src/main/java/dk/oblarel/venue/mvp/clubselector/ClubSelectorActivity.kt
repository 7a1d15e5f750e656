/*
 * Lets the user pick a club, or picks one automatically, then loads web content and opens the main
 * screen or login. onCreate keeps any notification title and body from the intent. onResume
 * refetches club configurations through VenueRestHandler and stores them in
 * ClubConfigurationService. handleUpdatedConfigurations then either selects the only club or shows
 * a two-column grid through ClubSelectorAdapter. Every selection, whether tapped or automatic,
 * goes through mClubSelectorListener, which stores the choice, fetches three web content items
 * together and then calls navigateToSelectedClub. There a stored JWT is validated before
 * MainActivity opens; otherwise LoginActivity opens.
 */
package dk.oblarel.venue.mvp.clubselector

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import dk.oblarel.venue.R
import dk.oblarel.venue.generel.Constants
import dk.oblarel.venue.handlers.ServiceHandler
import dk.oblarel.venue.handlers.SettingsHandler
import dk.oblarel.venue.handlers.TokenHandler
import dk.oblarel.venue.handlers.VenueRestHandler
import dk.oblarel.venue.models.rest.OnGetResponseCallback
import dk.oblarel.venue.models.venueapi.WebContent
import dk.oblarel.venue.models.venueapi.WebContentContainer
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration
import dk.oblarel.venue.mvp.views.activities.LoginActivity
import dk.oblarel.venue.mvp.views.activities.MainActivity
import dk.oblarel.venue.services.configuration.ClubConfigurationService
import dk.oblarel.venue.services.webcontent.WebContentLabel
import dk.oblarel.venue.services.webcontent.WebContentService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class ClubSelectorActivity : AppCompatActivity() {
    private lateinit var mRecycler: RecyclerView
    /**
     * Nullable and written by prepareUi; callbacks use safe calls so a missing progress bar is
     * skipped.
     */
    private var mLoading: ProgressBar? = null
    /**
     * Stays null unless the launching intent carried a non-blank value; forwarded later to
     * MainActivity or LoginActivity.
     */
    private var mNotificationTitle: String? = null
    private var mNotificationBody: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A blank extra counts as absent, so the field stays null and onContinueToMain forwards
        // neither notification extra.
        val notificationTitle: String? = intent.getStringExtra("NOTIFICATION_TITLE")
        if (notificationTitle != null && notificationTitle.isNotBlank()) {
            mNotificationTitle = notificationTitle
        }

        val notificationBody: String? = intent.getStringExtra("NOTIFICATION_MESSAGE")
        if (notificationBody != null && notificationBody.isNotBlank()) {
            mNotificationBody = notificationBody
        }

        setContentView(R.layout.activity_club_selector)
        // Must follow setContentView, because prepareUi looks up views in this layout with
        // findViewById.
        prepareUi()
    }

    override fun onResume() {
        super.onResume()

        // Both branches refetch configurations, except when a notification was opened with exactly
        // one stored club and a selected club, which the block below selects. With exactly one
        // stored club, the grid adapter is skipped because that club is selected automatically.
        if (ClubConfigurationService.getConfigurations(this).size == 1) {

            if (!(SettingsHandler.getBooleanConfig(this, "NOTIFICATION_OPENED") &&
                    ClubConfigurationService.getSelectedClub(this) != null)) {
                updateClubConfigurations()
            }
        } else {
            // The layout manager is set before the adapter, so the grid first shows the stored
            // list until the refetch replaces it.
            prepareRecyclerView()
            setClubSelectorAdapter()

            updateClubConfigurations()
        }

        // These run after both branches. mRecycler was already set in onCreate, so the earlier
        // prepareRecyclerView call finds it initialised.
        prepareUi()
        prepareRecyclerView()

        // When NOTIFICATION_OPENED is set, the stored club is selected again here. With more than
        // one club this runs alongside the refetch above, and the activity finishes only when
        // exactly one club is stored.
        if (SettingsHandler.getBooleanConfig(this, "NOTIFICATION_OPENED")) {
            val selectedClub: ClubConfiguration? = ClubConfigurationService.getSelectedClub(this)
            val clubs: List<ClubConfiguration> = ClubConfigurationService.getConfigurations(this)

            if (selectedClub != null) {
                if (clubs.size == 1) {
                    mClubSelectorListener.clubSelected(selectedClub, true)
                } else {
                    mClubSelectorListener.clubSelected(selectedClub, false)
                }
            }
        }
    }
    
    /// region Get configurations
    private fun updateClubConfigurations () {
        // Posted to the UI thread because this method is also reached from the REST callbacks
        // through handleUpdatedConfigurations.
        runOnUiThread { mLoading?.visibility = View.VISIBLE }

        VenueRestHandler.getInstance(this).doGetClubConfigurations(this, object: OnGetResponseCallback<List<ClubConfiguration>> {
            override fun onSuccess(data: List<ClubConfiguration>) {
                // The stored list is replaced first, because handleUpdatedConfigurations reads it
                // back from ClubConfigurationService.
                ClubConfigurationService.setConfigurations(this@ClubSelectorActivity, data)

                handleUpdatedConfigurations()
            }

            override fun onError(error: Throwable?) {
                // If the fetch fails and nothing is stored, only the spinner is hidden. If a list
                // is stored, it is handled as if the fetch had succeeded.
                if (ClubConfigurationService.getConfigurations(this@ClubSelectorActivity).isEmpty()) {
                    runOnUiThread { mLoading?.visibility = View.GONE }
                } else {
                    handleUpdatedConfigurations()
                }
            }
        })
    }
    
    private fun handleUpdatedConfigurations() {
        val configurations: List<ClubConfiguration> = ClubConfigurationService.getConfigurations(this)

        // An empty stored list starts another fetch, and this repeats for as long as successful
        // fetches keep storing an empty list.
        if (configurations.isEmpty()) {
            updateClubConfigurations()
        } else if (configurations.size == 1) {
            // A single club is stored as selected and opened with doFinishActivity true, so this
            // activity finishes after navigating.
            val firstConfiguration: ClubConfiguration = configurations[0]
            ClubConfigurationService.setSelectedClub(this, firstConfiguration.venueId)
            mClubSelectorListener.clubSelected(firstConfiguration, true)
        } else {
            // View changes are posted to the UI thread because this can run inside a REST
            // callback.
            runOnUiThread {
                mLoading?.visibility = View.GONE
                findViewById<View>(R.id.activity_club_selector_title)?.visibility = View.VISIBLE
            }
            setClubSelectorAdapter()
        }
    }
    /// endregion Get configurations

    /// region UI
    private fun prepareUi() {
        mLoading = findViewById(R.id.activity_club_selector_loading_progressbar)

        mRecycler = findViewById(R.id.activity_club_selector_recyclerview)
    }

    private fun prepareRecyclerView() {
        // Two columns; each call assigns a new GridLayoutManager.
        mRecycler.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 2)
    }

    private fun setClubSelectorAdapter() {
        // Built on the calling thread; only attaching it to mRecycler is posted to the UI thread.
        val adapter = ClubSelectorAdapter(
            this,
            ClubConfigurationService.getConfigurations(this),
            mClubSelectorListener
        )
        runOnUiThread {
            mRecycler.adapter = adapter

            adapter.notifyDataSetChanged()
        }
    }
    /// endregion UI

    private val mClubSelectorListener = object : ClubSelectorAdapter.ClubSelectorAdapterListener {
        // Shared by grid taps (doFinishActivity false) and automatic selection. It stores the
        // venue id, updates VenueRestHandler's selected club, then fetches web content before
        // navigating.
        override fun clubSelected(hero: ClubConfiguration, doFinishActivity: Boolean) {
            ClubConfigurationService.setSelectedClub(this@ClubSelectorActivity, hero.venueId)
            VenueRestHandler.getInstance(applicationContext).updateSelectedClub(hero)

            getWebContent(doFinishActivity)
        }
    }

    private fun getWebContent(doFinishActivity: Boolean) {
        // The three requests are zipped, so WebContentContainer is built only once all three emit.
        // Retrofit's body() is null for an unsuccessful response, so a field can be null.
        val impressumSingle = VenueRestHandler.getInstance(applicationContext)
            .doGetWebcontent(WebContentLabel.Impressum)
        val aboutAppSingle = VenueRestHandler.getInstance(applicationContext)
            .doGetWebcontent(WebContentLabel.AboutApp)
        val termsSingle = VenueRestHandler.getInstance(applicationContext)
            .doGetWebcontent(WebContentLabel.Terms)

        // Work runs on the io scheduler and callbacks on the main thread. Both onComplete and
        // onError navigate, so one failed request skips storing content but not navigation.
        Observable.zip(impressumSingle, aboutAppSingle, termsSingle, Function3<Response<WebContent>, Response<WebContent>, Response<WebContent>, WebContentContainer>{ impressum, about, terms ->
            WebContentContainer(
                impressum.body(), about.body(), terms.body()
            )
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<WebContentContainer>() {
                override fun onComplete() {
                    navigateToSelectedClub(doFinishActivity)
                }

                override fun onNext(content: WebContentContainer) {
                    WebContentService.setWebContent(applicationContext, content)
                }

                // On failure, setWebContent is not called, and navigation proceeds just as on
                // completion.
                override fun onError(e: Throwable) {
                    navigateToSelectedClub(doFinishActivity)
                }
            })
    }

    private fun navigateToSelectedClub(doFinishActivity: Boolean) {
        val selectedClub: ClubConfiguration? = ClubConfigurationService.getSelectedClub(applicationContext)

        // Without a JWT or a selected club, login opens at once. With both, the token is first
        // checked with the server, and a failed check also leads to login.
        if (TokenHandler.instance(applicationContext).getJwtToken() != null && selectedClub != null) {
            ServiceHandler.getInstance(application)
                .validateToken(object : OnGetResponseCallback<Response<Void>> {
                    override fun onSuccess(data: Response<Void>) {
                        onContinueToMain()

                        // finish runs after startActivity, so this screen leaves the back stack
                        // only for automatic selection; a grid tap keeps it.
                        if (doFinishActivity) {
                            finish()
                        }
                    }

                    override fun onError(error: Throwable) {
                        goToLoginActivity()

                        if (doFinishActivity) {
                            finish()
                        }
                    }
                })
        } else {
            goToLoginActivity()

            if (doFinishActivity) {
                finish()
            }
        }
    }

    private fun onContinueToMain() {
        val newIntent = Intent(this, MainActivity::class.java)
        // Tells MainActivity that login happened by stored token.
        newIntent.putExtra("LOGIN_TYPE", Constants.LoginType.TOKEN.toString())

        // Notification extras are forwarded only when both the title and the body were present and
        // non-blank.
        if (mNotificationTitle != null && mNotificationBody != null) {
            newIntent.putExtra("NOTIFICATION_TITLE", mNotificationTitle)
            newIntent.putExtra("NOTIFICATION_MESSAGE", mNotificationBody)
        }

        startActivity(newIntent)
    }

    private fun goToLoginActivity() {
        val newIntent = Intent(this, LoginActivity::class.java)
        // Unlike onContinueToMain, both extras are put even when null or when only one of them is
        // set.
        newIntent.putExtra("NOTIFICATION_TITLE", mNotificationTitle)
        newIntent.putExtra("NOTIFICATION_MESSAGE", mNotificationBody)
        startActivity(newIntent)
    }
}
