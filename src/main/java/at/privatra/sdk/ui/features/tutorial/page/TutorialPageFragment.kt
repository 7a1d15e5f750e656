/*
 * Shows one tutorial page inside a parent tutorial fragment. The page passed to createInstance is
 * stored as a parcelable argument. onViewCreated reads it back into the page view model, then
 * fills the image, title, message and up to two buttons. Button taps pass the tapped button to
 * buttonPressed on the parent's view model, so the parent decides what a tap does.
 */
package at.privatra.sdk.ui.features.tutorial.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import at.privatra.sdk.token.BCTutorialPage
import at.privatra.sdk.token.BCTutorialPageButton
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.features.base.BCUiBaseFragment
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialViewModel
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.loadInto
import at.privatra.sdk.ui.presentation.views.button.Button
import com.bumptech.glide.Glide
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlin.LazyThreadSafetyMode

class TutorialPageFragment : BCUiBaseFragment(), KoinComponent {
    companion object {
        /**
         * The page travels in the arguments bundle, which the framework keeps across fragment
         * recreation.
         */
        fun createInstance(tutorialPage: BCTutorialPage): TutorialPageFragment =
                TutorialPageFragment().apply {
                    val bundle = Bundle(1)
                    bundle.putParcelable(EXTRA_TUTORIAL_PAGE, tutorialPage)
                    arguments = bundle
                }

        /**
         * Throws when the arguments hold no page, so a fragment built without createInstance fails
         * once its view is created.
         */
        private fun bindData(bundle: Bundle, viewModel: TutorialPageViewModel) {
            val config = bundle.getParcelable<BCTutorialPage>(EXTRA_TUTORIAL_PAGE)
                    ?: throw Exception("Tutorial page not set!")

            viewModel.init(config)
        }

        private const val EXTRA_TUTORIAL_PAGE = "EXTRA_TUTORIAL_PAGE"
    }

    /**
     * Created in onCreate and disposed in onDestroy, so it exists only between those two calls.
     */
    private lateinit var disposables: CompositeDisposable

    /**
     * Uses an unsynchronized lazy, which relies on first access happening on the main thread, here
     * in onViewCreated.
     */
    private val pageViewModel: TutorialPageViewModel by
            lazy(LazyThreadSafetyMode.NONE) { getStateViewModel<TutorialPageViewModel>() }

    /**
     * Resolved against the parent fragment, so this fragment must be hosted as a child, since
     * requireParentFragment throws otherwise. Every page hosted by that parent reaches the same
     * view model.
     */
    private val parentViewModel: BCUiTutorialViewModel by lazy {
        requireParentFragment().getViewModel<BCUiTutorialViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection is set up before super.onCreate runs, so it is ready before any later Koin
        // lookup by this fragment.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)
        disposables = CompositeDisposable()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bcui_fragment_tutorial_page, container, false)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Handle config
        arguments?.apply {
            // Runs on every view creation, so the view model is refilled from the arguments each
            // time.
            bindData(this, pageViewModel)
        }

        // set ui
        pageViewModel.imageUrl?.apply {
            Glide.get(requireContext()).loadInto(
                    this,
                    requireView().findViewById<ImageView>(R.id.image)
            )
        }
        requireView().findViewById<TextView>(R.id.title)?.text = pageViewModel.title
        requireView().findViewById<AppCompatTextView>(R.id.message)?.text =
                pageViewModel.message

        // The default blue is applied first and is replaced only when the page supplies its own
        // title color.
        requireView().findViewById<TextView>(R.id.title)?.setTextColor(
                ContextCompat.getColor(
                        requireContext(), R.color.privatra_blue
                )
        )

        pageViewModel.titleColor?.let {
            requireView().findViewById<TextView>(R.id.title)?.setTextColor(it)
        }

        pageViewModel.textColor?.let {
            requireView().findViewById<AppCompatTextView>(R.id.message)?.setTextColor(it)
        }

        requireView().findViewById<LinearLayout>(R.id.buttonContainer)?.apply {
            // Clearing first keeps buttons from piling up when the view is rebuilt. The secondary
            // button is added before the primary, so it comes first in the container.
            removeAllViews()
            pageViewModel.secondaryButton?.apply {
                val secondaryButton: BCTutorialPageButton = this
                val button = Button.createInstance(
                    context = requireContext(),
                    actionModel = BCUiDialogModel.ActionModel(
                        this.title,
                        BCUiDialogModel.ActionModel.Type.CANCEL,
                    ).apply {
                        // Tapping passes the page's own button object to the parent.
                        this.action = { parentViewModel.buttonPressed.accept(secondaryButton) }
                    },
                    this.fontColor,
                )
                requireView().findViewById<LinearLayout>(R.id.buttonContainer)?.apply {
                    addView(button)
                }
            }
            pageViewModel.primaryButton?.apply {
                val primaryButton: BCTutorialPageButton = this
                // Unlike the secondary button, the primary button also takes the page's background
                // color.
                val button = Button.createInstance(
                    context = requireContext(),
                    actionModel = BCUiDialogModel.ActionModel(
                        title = this.title,
                        type = BCUiDialogModel.ActionModel.Type.PRIMARY,
                    ).apply {
                        action = { parentViewModel.buttonPressed.accept(primaryButton) }
                    },
                    this.fontColor,
                    this.backgroundColor,
                )
                requireView().findViewById<LinearLayout>(R.id.buttonContainer)?.apply {
                    addView(button)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
