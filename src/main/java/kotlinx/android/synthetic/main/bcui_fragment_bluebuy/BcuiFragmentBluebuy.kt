package kotlinx.android.synthetic.main.bcui_fragment_bluebuy

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.R

/*
 * The views of layout bcui_fragment_bluebuy by id, as the Kotlin Android Extensions plugin
 * generated them for a fragment; Kotlin 2 no longer has the plugin.
 */
val Fragment.fragmentContainer: FrameLayout
    get() = requireView().findViewById(R.id.fragmentContainer)

/**
 * Both getters throw when the fragment has no view, through requireView, or when the id is not
 * found.
 */
val Fragment.loadingContainer: FrameLayout
    get() = requireView().findViewById(R.id.loadingContainer)
