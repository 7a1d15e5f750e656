/*
 * Renders a payment message overlay. Setting viewModel applies its background colour, header and
 * footer texts and progress state, and embeds the model's loading fragment in loadingContainer.
 * The setter looks children up in the layout, so it relies on the init inflation having run.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.message

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.getFragmentManager
import at.privatra.sdk.ui.presentation.extensions.setBackgroundColorRes
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibilityInvisible
import at.privatra.sdk.ui.presentation.extensions.setEqualTextSize

internal class PaymentOverlayMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.bcui_view_payment_overlay_message, this, true)
    }

    var viewModel: PaymentOverlayMessageViewModel? = null
        set(value) {
            field = value
            // A null model keeps whatever was last shown.
            value?.apply {
                findViewById<ConstraintLayout>(R.id.root)?.setBackgroundColorRes(backgroundColor)
                findViewById<TextView>(R.id.headerMessage)?.text = headerMessage
                findViewById<TextView>(R.id.footerMessage)?.text = footerMessage
                findViewById<FrameLayout>(R.id.loadingContainer)?.setBooleanVisibility(
                    isProgressVisible
                )
                // The icon uses the invisible variant and shows exactly when the loading container
                // is hidden. For example, a revoked message shows the icon.
                findViewById<ImageView>(R.id.icon)?.setBooleanVisibilityInvisible(
                    !isProgressVisible
                )
                // The fragment manager rejects adding a fragment that is already added, so
                // reassigning the same model skips this step. commitAllowingStateLoss avoids the
                // exception a plain commit throws after state is saved.
                if (!loadingFragment.isAdded) {
                    context.getFragmentManager()?.beginTransaction()?.apply {
                        add(R.id.loadingContainer, loadingFragment)
                        commitAllowingStateLoss()
                    }
                }

                // Runs last, so both texts are already set.
                findViewById<TextView?>(R.id.headerMessage)?.setEqualTextSize(
                    findViewById(
                        R.id.footerMessage
                    )
                )
            }
        }
}
