/*
 * Blurred result dialog for redeeming several products at once. newInstance copies the products
 * into an ArrayList so they can go into the arguments as parcelables, together with an accept
 * flag. On accept, onCreateView inflates the multi-accept layout and lists one line per product,
 * built from a quantity plural resource filled with the quantity and the product name. On reject
 * it inflates the reject layout, which has no list. Both paths wire okButton with the stored
 * listener.
 */
package dk.oblarel.venue.mvp.views.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.Product;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class VenueRedeemMultiDialog extends BlurDialogFragment {

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // FIELDS
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------
    private static final String KEY_PRODUCTLIST = "PRODUCTLIST";
    private static final String KEY_STATUS = "STATUS";
    private View.OnClickListener mOkButtonListener;
    private Button okButton;

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // CONSTRUCTOR
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------
    public static VenueRedeemMultiDialog newInstance(List<Product> productList, Boolean status) {
        // putParcelableArrayList needs an ArrayList of Parcelable, so the caller's list is copied;
        // later changes to that list do not reach the dialog.
        ArrayList<Product> products = new ArrayList<>();
        products.addAll(productList);
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_PRODUCTLIST, products);
        // A null status throws here when it is unboxed for putBoolean.
        args.putBoolean(KEY_STATUS, status);
        VenueRedeemMultiDialog fragment = new VenueRedeemMultiDialog();
        fragment.setArguments(args);
        fragment.setStyle(R.style.AppTheme_Dialog, R.style.AppTheme);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        View view;
        if (bundle.getBoolean(KEY_STATUS)) {
            view = inflater.inflate(R.layout.dialog_redeem_multi_accept, container);
            // Read only on the accept path; the reject path never touches the product list.
            ArrayList<Product> products = bundle.getParcelableArrayList(KEY_PRODUCTLIST);

            ListView productRecyclerView = view.findViewById(R.id.itemList);
            List<String> stringProducts = new ArrayList<>();
            for (Product product : products) {

                // getQuantityString picks the plural form from the quantity, so a quantity of 1
                // and of 2 can use different wording; String.format then fills in the quantity
                // first and the product name second.
                stringProducts.add(String.format(getActivity().getResources()
                                                              .getQuantityString(R.plurals.amount_product_amount_and_name_with_parms,
                                                                                 product.getQuantity()), product.getQuantity(),
                                                 product.getProductName()));
            }
            // Each string is written into the productItem view of a
            // listitem_multiredeem_receipt_item row.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.listitem_multiredeem_receipt_item, R.id.productItem,
                                                              stringProducts);
            productRecyclerView.setAdapter(adapter);
        } else {
            view = inflater.inflate(R.layout.dialog_redeem_multi_reject, container);
        }
        // Both layouts must contain okButton, since it is looked up after either inflation.
        okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(mOkButtonListener);

        // Removes the title area and sets the window background from the grey colour resource.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow()
                   .setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(inflater.getContext(), R.color.colorGrey)));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);

        return view;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    //
    // CONTROL
    //
    // --------------------------------------------------------------------------------------------------------------------------------------------------

    public void setOnLeftClick(View.OnClickListener listener) {
        // Stores the listener for onCreateView and attaches it directly if the button is already
        // present.
        mOkButtonListener = listener;
        if (null != okButton) {
            okButton.setOnClickListener(listener);
        }
    }
}
