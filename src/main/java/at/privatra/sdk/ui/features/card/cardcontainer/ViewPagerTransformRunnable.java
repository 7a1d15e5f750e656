/*
 * Runnable that asks the viewPager of the fragment held by a PageSelectConsumer to re-apply its
 * page transformer through ViewPager2.requestTransform.
 */
package at.privatra.sdk.ui.features.card.cardcontainer;

import androidx.viewpager2.widget.ViewPager2;

import at.privatra.sdk.ui.R;

final class ViewPagerTransformRunnable implements Runnable {
    final PageSelectConsumer consumer;

    @Override
    public final void run() {
        // The fragment is reached through the consumer's field, so it is read when the runnable
        // runs.
        ViewPager2 viewPager = (ViewPager2)this.consumer.fragment._$_findCachedViewById(R.id.viewPager);
        // A null lookup skips the request.
        if (viewPager != null) {
            viewPager.requestTransform();
        }

    }

    ViewPagerTransformRunnable(PageSelectConsumer consumer) {
        this.consumer = consumer;
    }
}
