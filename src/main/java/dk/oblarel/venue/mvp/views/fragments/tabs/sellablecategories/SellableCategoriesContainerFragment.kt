/*
 * Shows the category list inside a frame layout and swaps in the sellables of a category when it
 * is tapped. onCreateView builds the list fragment, gives it a click callback and adds it. The
 * callback replaces it with a SellableFragment keyed by the category id, and puts that on the back
 * stack so Back restores the list.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.sellablecategories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import dk.oblarel.venue.R
import dk.oblarel.venue.mvp.views.fragments.tabs.sellable.SellableFragment

class SellableCategoriesContainerFragment : Fragment() {
    private lateinit var mSellableCategoriesFragment: SellableCategoriesFragment

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(
            R.layout.fragment_sellable_categories_container,
            container, false
        )
        mSellableCategoriesFragment = SellableCategoriesFragment.newInstance()
        mSellableCategoriesFragment.onClickListener = {
            fragmentManager?.beginTransaction()
                ?.replace(
                    fragmentContainerId,
                    SellableFragment.newInstance(it.id.toString())
                )
                ?.addToBackStack("SellableFragment")
                ?.commit()
        }
        // The callback is assigned before the list is added, so rows built after loading already
        // forward taps here.
        fragmentManager?.beginTransaction()
            ?.add(fragmentContainerId, mSellableCategoriesFragment)
            ?.commit()
        return view
    }

    /**
     * The same id is used for the first add and for each replace, so the sellable list takes the
     * category list's place.
     */
    private val fragmentContainerId: Int
        get() {
            return R.id.fragment_sellable_categories_container_framelayout
        }

    companion object {
        @JvmStatic
        fun newInstance(): SellableCategoriesContainerFragment {
            return SellableCategoriesContainerFragment()
        }
    }
}
