/*
 * Builds the welcome screen: it inflates a layout, fills its texts through getCustomString, colors
 * them, plays a looping video and forwards the continue button to the view model. In onCreate the
 * injection modules are set up, then the navigation service subscribes to the view model's
 * navigation request and is kept in a CompositeDisposable that onDestroy releases. onViewCreated
 * first applies default colors and then overrides them with any non-null colors configured in the
 * view model. Playback pauses in onPause and starts again in onStart and onResume.
 */
package at.privatra.sdk.ui.features.welcome

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView

import androidx.core.content.ContextCompat
import org.koin.androidx.viewmodel.ext.android.stateViewModel

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService

import com.google.android.material.button.MaterialButton

import io.reactivex.disposables.CompositeDisposable

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

internal class BCUiWelcomeFragmentImpl : BCUiWelcomeFragment(), KoinComponent {

    companion object {
        fun createInstance(): BCUiWelcomeFragment {
            return BCUiWelcomeFragmentImpl()
        }
    }

    /**
     * Assigned in onCreate and disposed in onDestroy; it is not ready before onCreate runs.
     */
    private lateinit var disposables: CompositeDisposable

    /**
     * Koin's state view model for this fragment, built with a SavedStateHandle.
     */
    private val viewModel: BCUiWelcomeViewModel by stateViewModel()
    /**
     * Resolved lazily with this fragment as its definition parameter, so it is first built at the
     * subscription in onCreate, after the modules are initialised.
     */
    private val navigationService: NavigationService by inject { parametersOf(this) }

    /**
     * Uses the system display density and truncates: 12 at density 2.0 gives 24, and 13 at 1.5
     * gives 19.5, which becomes 19.
     */
    val Int.dpToPx: Int
        get() = (this * Resources.getSystem().displayMetrics.density).toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before anything else in the fragment so that Koin modules exist before the lazy
        // delegates above are first read.
        InjectionModules.init(this.requireContext())
        super.onCreate(savedInstanceState)

        // Applies the library theme to the host activity before onCreateView inflates this
        // fragment's layout.
        activity?.setTheme(R.style.BCUi_Theme)
        disposables = CompositeDisposable()
        // Requests raised by the view model, such as the one from toPinView, reach the navigation
        // service through this subscription.
        navigationService.subscribeViewRequest(this.viewModel.navigationRequest)
        // Disposing the composite in onDestroy also disposes the navigation service and ends its
        // subscription.
        disposables.add(navigationService)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.bcui_fragment_welcome, container, false)

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The safe calls skip this when the view is gone or the layout has no video.
        view?.findViewById<VideoView>(R.id.video)?.pause()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<VideoView>(R.id.video)?.start()
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<VideoView>(R.id.video)?.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Defaults: the title gets the primary color and every other text gets black.
        val primaryColor: Int = ContextCompat.getColor(requireContext(), R.color.privatra_blue)
        val secondaryColor = Color.BLACK

        val buttonFinish: MaterialButton = view.findViewById(R.id.buttonFinish)
        // The click only asks the view model to navigate; the navigation service subscribed in
        // onCreate performs it.
        buttonFinish.setOnClickListener { viewModel.toPinView() }
        // Each lookup is nullable, so an id missing from the layout is skipped.
        view.findViewById<TextView?>(R.id.title)?.apply {
            setTextColor(primaryColor)
        }
        view.findViewById<TextView?>(R.id.message_top)?.apply {
            setTextColor(secondaryColor)
        }
        view.findViewById<TextView?>(R.id.instructions_title)?.apply {
            setTextColor(secondaryColor)
        }
        view.findViewById<TextView?>(R.id.instructions_step_1)?.apply {
            setTextColor(secondaryColor)
        }
        view.findViewById<TextView?>(R.id.instructions_step_2)?.apply {
            setTextColor(secondaryColor)
        }
        view.findViewById<TextView?>(R.id.instructions_bottom)?.apply {
            setTextColor(secondaryColor)
        }
        view.findViewById<TextView?>(R.id.title)?.apply {
            // If the fragment has no context, the safe call sets the text to null.
            text = this@BCUiWelcomeFragmentImpl.context?.getCustomString(R.string.bcui_welcome_page_title)
        }
        view.findViewById<TextView?>(R.id.message_top)?.apply {
            text = this@BCUiWelcomeFragmentImpl.context?.getCustomString(R.string.bcui_welcome_page_message_top)
        }
        view.findViewById<TextView?>(R.id.instructions_title)?.apply {
            text = this@BCUiWelcomeFragmentImpl.context?.getCustomString(R.string.bcui_welcome_page_instructions_title)
        }
        view.findViewById<TextView?>(R.id.instructions_step_1)?.apply {
            text = this@BCUiWelcomeFragmentImpl.context?.getCustomString(R.string.bcui_welcome_page_instructions_step_1)
        }
        view.findViewById<TextView?>(R.id.instructions_step_2)?.apply {
            text = this@BCUiWelcomeFragmentImpl.context?.getCustomString(R.string.bcui_welcome_page_instructions_step_2)
        }
        view.findViewById<TextView?>(R.id.instructions_bottom)?.apply {
            text = this@BCUiWelcomeFragmentImpl.context?.getCustomString(R.string.bcui_welcome_page_instructions_bottom)
        }
        buttonFinish.apply {
            text = this@BCUiWelcomeFragmentImpl.context?.getCustomString(R.string.bcui_welcome_page_continue_button)
        }

        // These colors run after the defaults above, so a configured color wins over privatra_blue
        // and black. A null color keeps the defaults.
        viewModel.welcomePagePrimaryColor?.also { color ->
            val drawable = GradientDrawable().apply {
                setColor(color)
                // Rounded bubble shape, for example 12 dp becomes 36 px at density 3.0.
                cornerRadius = 12.dpToPx.toFloat()
            }
            // The same GradientDrawable instance becomes the background of both bubbles.
            view.findViewById<TextView?>(R.id.instructions_step_1_bubble)?.apply {
                background = drawable
            }
            view.findViewById<TextView?>(R.id.instructions_step_2_bubble)?.apply {
                background = drawable
            }
            view.findViewById<TextView?>(R.id.title)?.apply {
                setTextColor(color)
            }
            buttonFinish.apply {
                // Replaces the button's tint for every state with the single configured color.
                backgroundTintList = ColorStateList.valueOf(color)
            }
        }
        // Only the bubbles and the button take the secondary color; the other texts stay black.
        viewModel.welcomePageSecondaryColor?.also { color ->
            view.findViewById<TextView?>(R.id.instructions_step_1_bubble)?.apply {
                setTextColor(color)
            }
            view.findViewById<TextView?>(R.id.instructions_step_2_bubble)?.apply {
                setTextColor(color)
            }
            buttonFinish.apply {
                setTextColor(color)
            }
        }
        // Plays the configured video if there is one; otherwise plays the bundled welcome
        // resource, addressed by package name and raw resource id.
        view.findViewById<VideoView?>(R.id.video)?.apply {
            viewModel.welcomePageVideo?.let {
                setVideoURI(it)
            } ?: setVideoURI(
                Uri.parse("android.resource://${requireContext().packageName}/${R.raw.welcome}")
            )
        }

        // clipToOutline is only available from API 21, so older devices show the video unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById<VideoView?>(R.id.video)?.apply {
                clipToOutline = true
            }
        }

        // Looping is enabled once the media is prepared, so the video replays until the fragment
        // pauses it.
        view.findViewById<VideoView?>(R.id.video)?.setOnPreparedListener { it.isLooping = true }
    }
}
