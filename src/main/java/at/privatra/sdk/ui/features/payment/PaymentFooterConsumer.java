/*
 * On each Boolean emission, places the custom footer fragment supplied by the provider repository
 * into footerContainer, using the payment fragment's child fragment manager.
 */
package at.privatra.sdk.ui.features.payment;

import androidx.fragment.app.Fragment;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.features.provider.BCUiCustomLayoutProvider;

import io.reactivex.functions.Consumer;

final class PaymentFooterConsumer implements Consumer {
    final BCUiPaymentFragmentImpl fragment;

    PaymentFooterConsumer(BCUiPaymentFragmentImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        Boolean enabled = (Boolean) o;
        // Both the custom layout provider and its footer are optional. If either is null, nothing
        // is replaced and footerContainer keeps its current content.
        BCUiCustomLayoutProvider customLayoutProvider = BCUiPaymentFragmentImpl._access$getProviderRepository$p(this.fragment).getCustomLayoutProvider();
        if (customLayoutProvider != null) {
            Fragment customFooter = customLayoutProvider.getCustomFooter();
            if (customFooter != null) {
                // replace swaps out any fragment already in footerContainer.
                // commitAllowingStateLoss lets the commit run even after the fragment's state was
                // saved, but then the change is not kept in that saved state.
                this.fragment.getChildFragmentManager().beginTransaction().replace(R.id.footerContainer, customFooter).commitAllowingStateLoss();
            }
        }

    }
}
