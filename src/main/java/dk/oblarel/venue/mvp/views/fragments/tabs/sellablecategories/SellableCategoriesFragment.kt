/*
 * Shows sellable categories as tappable rows in a swipe-to-refresh list and reports taps through
 * onClickListener. loadData hands loading to the presenter created in onCreateView, which then
 * calls onSellableCategoriesLoaded or the base class's onLoadFailed. So loadData needs
 * onCreateView to have run first.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.sellablecategories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import dk.oblarel.venue.R
import dk.oblarel.venue.models.venueapi.SellableCategory
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListFragmentBase

class SellableCategoriesFragment: SwipeToRefreshListFragmentBase() {
    private lateinit var mPresenter: SellableCategoriesPresenter
    var onClickListener: ((SellableCategory) -> Unit)? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Throws if the fragment is not attached to a context.
        val context = context!!
        mPresenter = SellableCategoriesPresenter(context, this)

        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun loadData(isRefreshing: Boolean) {
        mPresenter.loadData(isRefreshing)
    }

    fun onSellableCategoriesLoaded(elements: List<SellableCategory>?) {
        // Cleared first so a refresh replaces the rows instead of appending to them.
        mMergeAdapter.clear()

        if (elements == null || elements.isEmpty()) {
            mNoElementsTextView.text = getString(R.string.label_no_sellable_elements)
            mNoElementsTextView.visibility = View.VISIBLE
        } else {
            mNoElementsTextView.visibility = View.GONE

            elements.forEach {
                val view = LayoutInflater.from(context).inflate(R.layout.listitem_sellable_view_item, null)
                mMergeAdapter.addView(
                    SellableCategoryViewHolder(view, it) {
                        // With no listener set, a tap does nothing.
                        onClickListener?.invoke(it)
                    }.view
                )
            }
        }
        // Reached on both the empty and the filled path, so loading ends either way.
        onLoadDone()
    }

    companion object {
        @JvmStatic
        fun newInstance(): SellableCategoriesFragment {
            return SellableCategoriesFragment()
        }
    }

}
