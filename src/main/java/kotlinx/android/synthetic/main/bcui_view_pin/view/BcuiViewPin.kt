package kotlinx.android.synthetic.main.bcui_view_pin.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.pin.NumberPad
import com.google.android.material.button.MaterialButton

/*
 * The views of layout bcui_view_pin by id, found in the view that holds them, as the Kotlin
 * Android Extensions plugin generated them; Kotlin 2 no longer has the plugin.
 */
val View.numberPad: NumberPad?
    get() = findViewById(R.id.numberPad)

/**
 * Unlike the fragment getters, these give null when no view has the id. Each read searches the
 * tree again, so keep the result when reading it often.
 */
val View.button: MaterialButton?
    get() = findViewById(R.id.button)

val View.buttonTextButton: MaterialButton?
    get() = findViewById(R.id.buttonTextButton)

val View.buttonShowPinInfo: TextView?
    get() = findViewById(R.id.buttonShowPinInfo)

val View.settingsButton: ImageView?
    get() = findViewById(R.id.settingsButton)

val View.title: TextView?
    get() = findViewById(R.id.title)
