/*
 * Bottom sheet dialog that hosts a stack of child fragments in its content area. createInstance
 * stores the model in the arguments, and onViewCreated reads it back to initialize the view model.
 * onViewCreated also subscribes to the view model's title, navigate-back and dismiss streams;
 * those subscriptions are cleared in onDestroyView. showFragment pushes a child onto the back
 * stack, using its class name as the entry name. popBackStack removes that child again, or closes
 * the sheet when only one entry is left.
 */
package at.privatra.sdk.ui.features.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BottomSheetModel
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.height
import at.privatra.sdk.ui.utils.rx.subscribeMain
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.stateViewModel

/**
 * Implementation of [BottomSheetFragment]
 */
class BottomSheetFragmentImpl : BottomSheetFragment(), KoinComponent {
    companion object {
        fun createInstance(model: BottomSheetModel): BottomSheetFragment {
            val fragment = BottomSheetFragmentImpl()
            fragment.arguments = Bundle(1).apply {
                // This key must match the one read in onViewCreated, which throws if the model is
                // absent.
                putParcelable("EXTRA_MODEL", model)
            }
            return fragment
        }
    }

    /**
     * Created in onCreate. onDestroyView only clears it, so it can be reused for a new view;
     * onDestroy disposes it for good.
     */
    private lateinit var disposables: CompositeDisposable
    internal val viewModel: BottomSheetViewModel by stateViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so injection is set up before the lifecycle or the lazily
        // created viewModel needs it.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)
        // setStyle only takes effect when called before onCreateDialog, which reads the resulting
        // `theme`.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BCUi_Theme_BottomSheetDialogStyle)
        // Subscriptions added in onViewCreated are cleared in onDestroyView.
        disposables = CompositeDisposable()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            /**
             * Back presses go to the view model instead of the default cancel; the dialog does not
             * close here itself.
             */
            override fun onBackPressed() {
                viewModel.onBackPressed()
            }
        }.apply {
            // Tapping outside the sheet does not dismiss it.
            setCanceledOnTouchOutside(false)
            behavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // On expansion the background is replaced by a shape drawable built from the
                    // overlay style. It copies fill, tint, elevation and stroke from the current
                    // background, which the casts require to be a MaterialShapeDrawable.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        ViewCompat.setBackground(
                            bottomSheet, MaterialShapeDrawable(
                                ShapeAppearanceModel.builder(
                                    requireContext(), 0, R.style.BCUi_ShapeAppearanceOverlay_BottomSheet
                                ).build()
                            ).apply {
                                initializeElevationOverlay(requireContext())
                                fillColor = (bottomSheet.background as MaterialShapeDrawable).fillColor
                                tintList = (bottomSheet.background as MaterialShapeDrawable).tintList
                                elevation = (bottomSheet.background as MaterialShapeDrawable).elevation
                                strokeWidth = (bottomSheet.background as MaterialShapeDrawable).strokeWidth
                                strokeColor = (bottomSheet.background as MaterialShapeDrawable).strokeColor
                            }
                        )
                    }
                }

                // Left empty because the abstract callback requires an implementation.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bcui_fragment_bottom_sheet, container, false).also {
            // Once shown, the sheet opens fully expanded rather than at its peek height.
            dialog?.setOnShowListener {
                val bottomSheetDialog = dialog as? BottomSheetDialog
                bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onDestroy() {
        // Skipped during configuration changes such as rotation, so only a real teardown reports
        // dismissal.
        if (activity?.isChangingConfigurations != true) {
            viewModel.onDismissed()
        }
        disposables.dispose()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // adjust dialog height
        val dialog = dialog ?: return

        val bottomSheet =
            dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return

        // MATCH_PARENT lets the expanded sheet fill the available height.
        bottomSheet.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

        val behavior = BottomSheetBehavior.from<View>(bottomSheet)

        // The value passed to the height callback becomes the peek height, and layout is then
        // requested again.
        view?.height {
            behavior.peekHeight = it
            view?.requestLayout()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments nothing is initialized here. With arguments that lack the model, an
        // exception is thrown.
        arguments?.let {
            val model = it.getParcelable<BottomSheetModel>("EXTRA_MODEL")
                ?: throw Exception("Bottom sheet model no set!")

            viewModel.initialize(model)
        }

        disposables.add(viewModel.title.subscribeMain(TitleSubscriber(fragment = this)))

        requireView().findViewById<MaterialButton>(R.id.backButton)?.setOnClickListener(
            BackButtonClickListener(fragment = this)
        )
        requireView().findViewById<MaterialButton>(R.id.closeButton)?.setOnClickListener(
            CloseButtonClickListener(fragment = this)
        )

        // After recreation the content is shown again, but showFragment skips it if the restored
        // child back stack already holds its class.
        if (viewModel.isInitialized()) {
            showFragment(null, viewModel.content)
        }

        disposables.add(viewModel.navigateBack.subscribeMain(NavigateBackSubscriber(fragment = this)))
        disposables.add(viewModel.dismiss.subscribeMain(DismissSubscriber(fragment = this)))

        view.findViewById<FrameLayout>(R.id.content)
            .setOnTouchListener(ParentInterceptTouchListener)
    }

    override fun popBackStack() {
        // Example: with stack [A, B] (count 2), B is popped and the view model is kept in step.
        // With [A] (count 1), the whole sheet is dismissed.
        if (childFragmentManager.backStackEntryCount > 1) {
            childFragmentManager.popBackStack()
            viewModel.popBackStack()
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun showFragment(title: String?, content: Fragment) {
        // Because the entry name is the class name, a second fragment of a class already on the
        // stack is ignored, whatever its title.
        val name = content::class.java.name
        if (findBackStackEntryName(name) == null) {
            viewModel.update(title, content)

            // This only has an effect if content already has a view; a fragment that has not been
            // added yet has none.
            content.view?.layoutParams?.height = viewModel.contentHeight

            with(childFragmentManager.beginTransaction()) {
                replace(R.id.content, content)
                addToBackStack(content::class.java.name)
                // Commits even after state has been saved, so the transaction may be lost on
                // restore.
                commitAllowingStateLoss()
            }
        }
    }

    private fun findBackStackEntryName(name: String): String? {
        // A linear scan that returns the name itself, used only as a found or not-found signal.
        for (i in 0 until childFragmentManager.getBackStackEntryCount()) {
            val entry = childFragmentManager.getBackStackEntryAt(i)
            val entryName = entry.name
            if (entryName == name) {
                return name
            }
        }
        return null
    }
}
