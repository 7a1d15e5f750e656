/*
 * Fills one category row when constructed: init calls setData, which shows the uppercased name,
 * hides the price, loads the image and sends row taps to the callback.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.sellablecategories

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import dk.oblarel.venue.R
import dk.oblarel.venue.models.venueapi.SellableCategory
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder
import dk.oblarel.venue.utils.ImageLoadHelper
import dk.oblarel.venue.widget.VenueImageView
import dk.oblarel.venue.widget.VenueTextView

import java.util.Locale

class SellableCategoryViewHolder(view: View, item: SellableCategory, onClickListener: (SellableCategory) -> Unit) :
    BaseViewHolder<SellableCategory>(view) {


    private val mOnClickListener: (SellableCategory) -> Unit = onClickListener
    private val mImageLayout: FrameLayout = mView.findViewById(R.id.imageLayout)
    private val mNameText: VenueTextView = mView.findViewById(R.id.nameText)
    private val mPriceText: VenueTextView = mView.findViewById(R.id.priceText)
    private val mBackgroundImage: VenueImageView = itemView.findViewById(R.id.backgroundImage)


    override fun setData(context: Context?, item: SellableCategory) {
        mNameText.text = item.name.uppercase(Locale.getDefault())
        // INVISIBLE, not GONE, so the price keeps its space and the row layout does not shift.
        mPriceText.visibility = View.INVISIBLE

        ImageLoadHelper.load(context, mBackgroundImage, item.image)

        mView.setOnClickListener { mOnClickListener(item) }
    }

    /**
     * Placed after the property initializers, which run in order, so setData finds the views and
     * listener already assigned.
     */
    init {
        setData(itemView.context, item)
    }

}
