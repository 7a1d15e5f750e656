/*
 * Declares the MVP roles for the receipt screen, where the presenter is given a finish button and
 * a RecyclerView to set up. Every other hook, including the model, is empty.
 */
package dk.oblarel.venue.mvp.contracts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.mvp.views.fragments.base.IFragmentOps;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;

public interface ReceiptContract {

    interface RequiredViewOps extends IRequiredViewOps {
        // No Required View Ops
    }

    interface RequiredFragmentOps extends IFragmentOps {
        // No Required Fragment Ops
    }

    interface PresenterOps extends FragmentOps, IPresenter {


        /**
         * Takes a plain View, so any view can serve as the finish button.
         */
        void onInitializeFinishButton(View button);

        /**
         * Receives the RecyclerView itself, so the presenter configures the list rather than
         * returning data for it.
         */
        void onInitializeReceiptList(RecyclerView list);
    }

    interface FragmentOps extends IPresenter {
        // No FragmentOps
    }

    interface ModelOps {
        // No model ops
    }

    interface RequiredPresenterModelOps {
        // No RequiredPresenterModelOps Ops
    }
}
