/*
 * Inflates an info card layout into a ConstraintLayout and fills its message text and action
 * button title from the assigned CardInfoViewModel. The constructor inflates the layout, so the
 * findViewById lookups in the setter find the children whenever a model is assigned after
 * construction.
 */
package at.privatra.sdk.ui.features.card.cardinfo

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import at.privatra.sdk.ui.R
import com.google.android.material.button.MaterialButton

class CardInfoView : ConstraintLayout {

    /**
     * ViewModel which will be used to populate the features/card content
     */
    var viewModel: CardInfoViewModel? = null
        set(value) {
            field = value
            // A null model sets both texts to null, clearing them, while the button still gets a
            // fresh click listener.
            findViewById<TextView>(R.id.message)?.text = value?.message
            findViewById<MaterialButton>(R.id.button)?.text = value?.buttonTitle
            findViewById<MaterialButton>(R.id.button)?.setOnClickListener(
                ButtonActionClickListener(
                    this
                )
            )
        }

    /**
     * Default constructor for inflating from xml
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * View setup
     */
    private fun init() {
        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.bcui_view_card_info, this, true)
    }
}
