package at.privatra.sdk.ui.features.card.cardcontainer

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.ui.R
import io.reactivex.functions.Consumer

internal class CardsUpdateConsumer<T>(internal val fragment: CardContainerFragment) : Consumer<T> {

    @Suppress("UNCHECKED_CAST")
    override fun accept(items: T) {
        // Read before the adapter gets the new items, so the redraw runs only when the adapter was
        // empty. An empty update keeps the count at zero, so the next update redraws again.
        val isRedrawAnimationNecessary = fragment.cardsAdapter.itemCount == 0
        fragment.cardsAdapter.setItems(items as List<String>)
        fragment.cardsAdapter.notifyDataSetChanged()

        // redraw animation (rerender the view again, after some timeout)
        if (isRedrawAnimationNecessary) {
            // Blocks the calling thread until the index source emits its first value.
            val index = fragment.viewModel.currentCardIndex.blockingFirst()

            // Set current card index
            fragment.view?.findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(index, false)

            // Redraw animation
            Handler(Looper.getMainLooper()).postDelayed(TabSelectRunnable(this, index), 500)

            // Show the fragment's view
            fragment.view?.visibility = View.VISIBLE
            fragment.progressService.getProgressVisible().accept(false) // cards are there, progress can now be hidden
        }
    }
}
