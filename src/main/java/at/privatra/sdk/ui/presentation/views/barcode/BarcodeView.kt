/*
 * A custom view that inflates a barcode layout, draws the model's long code as a CODE_128 bitmap
 * sized to the view, and shows a text label with the code on tap. Assigning viewModel and every
 * size change both regenerate the bitmap, so the image follows the latest model and dimensions.
 * Tapping swaps the logo and the text layout with fades, and does nothing while no model is set.
 */
package at.privatra.sdk.ui.presentation.views.barcode

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import at.privatra.sdk.ui.R
import com.google.zxing.BarcodeFormat
import at.privatra.sdk.ui.presentation.extensions.formatPrivatra
import at.privatra.sdk.ui.presentation.extensions.generateBarcodeBitmap
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.extensions.setTextAppearanceCompat
import at.privatra.sdk.ui.presentation.extensions.setVisibleAnimated

internal class BarcodeView : ConstraintLayout {

    var viewModel: BarcodeViewModel? = null
        set(value) {
            // The field is assigned before regenerating so that the bitmap uses the new model;
            // with no model, the logo stays visible.
            field = value

            updateBarcodeImage()

            findViewById<ImageView>(R.id.privatraLogo).setBooleanVisibility(viewModel?.showPrivatraLogo ?: true)
        }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.bcui_view_barcode, this, true)

        // Each tap reads the text layout's current visibility and flips it, and the logo, when
        // enabled, fades the opposite way.
        setOnClickListener {
            viewModel?.let {
                val textLayout = findViewById<ConstraintLayout>(R.id.textLayout)
                if (textLayout.visibility == View.VISIBLE) {

                    if (it.showPrivatraLogo) {
                        findViewById<ImageView>(R.id.privatraLogo).setVisibleAnimated(true)
                    }
                    textLayout.setVisibleAnimated(false)
                } else {
                    // Style and text are reapplied each time the label is shown, with the short
                    // code preferred over the long one.
                    findViewById<TextView>(R.id.barcodeText).setTextAppearanceCompat(it.barcodeLabelStyle)
                    findViewById<TextView>(R.id.barcodeText).text = (it.shortCode ?: it.longCode).formatPrivatra()

                    if (it.showPrivatraLogo) {
                        findViewById<ImageView>(R.id.privatraLogo).setVisibleAnimated(false)
                    }
                    textLayout.setVisibleAnimated(true)
                }
            }
        }

        findViewById<TextView>(R.id.showBarcodeText).text = context.getCustomString(R.string.bcui_barcodeview_showBarcode)
    }

    private fun updateBarcodeImage() {
        // This uses the view's current pixel size, which is 0 before layout; onSizeChanged redraws
        // once real dimensions exist. The color comes from the model's color string, or from a
        // color resource when that string is null.
        val barcodeBitmap = viewModel?.let { model ->
            model.longCode.generateBarcodeBitmap(
                format = BarcodeFormat.CODE_128,
                width = width,
                height = height,
                color = viewModel?.barcodeColor?.toColorInt() ?: ContextCompat.getColor(context, R.color.blue_code_blue),
            )
        }
        // With no model the bitmap is null, which clears the image.
        findViewById<ImageView>(R.id.barcode).setImageBitmap(barcodeBitmap)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        updateBarcodeImage()
    }
}
