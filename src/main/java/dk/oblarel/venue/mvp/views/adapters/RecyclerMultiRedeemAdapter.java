/*
 * Lists products with their available quantity and lets the user pick how many of each to redeem
 * with plus and minus buttons. The chosen counts live in the adapter's redeemCounts array, indexed
 * by row position. Each button press updates the holder's value, its label and the array, and each
 * bind copies the array value back into the holder. Callers read the result through
 * getRedeemCount.
 */
package dk.oblarel.venue.mvp.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.Product;
import dk.oblarel.venue.widget.VenueButton;
import dk.oblarel.venue.widget.VenueSingleLineTextView;

import java.util.List;

public class RecyclerMultiRedeemAdapter extends RecyclerView.Adapter<RecyclerMultiRedeemAdapter.ViewHolderCustom> {

    private List<Product> productList;
    /** The count chosen in each row, by position; kept here, since a row's holder is rebound when it scrolls back. */
    private int[] redeemCounts;

    public class ViewHolderCustom extends RecyclerView.ViewHolder {

        private VenueSingleLineTextView amount;
        private VenueSingleLineTextView product;
        private VenueSingleLineTextView amountRedeem;
        private VenueButton buttonPlus;
        private VenueButton buttonMinus;
        /**
         * The chosen count of the bound row, kept in redeemCounts too; not in the Product.
         */
        private int amountRedeemValue = 0;

        public ViewHolderCustom(View itemView) {
            super(itemView);
            product = itemView.findViewById(R.id.productName);
            amount = itemView.findViewById(R.id.productAmount);
            amountRedeem = itemView.findViewById(R.id.textRedeemAmount);
            buttonPlus = itemView.findViewById(R.id.buttonItemAdd);
            buttonMinus = itemView.findViewById(R.id.buttonItemMinus);

            buttonPlus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The upper bound is read back from the quantity label set in
                    // onBindViewHolder. With a quantity of 2, presses take the count from 0 to 1
                    // to 2, and further presses do nothing because 2 < 2 is false.
                    if (amountRedeemValue < Integer.parseInt(amount.getText().toString()))
                    {
                        amountRedeemValue++;
                        amountRedeem.setText(Integer.toString(amountRedeemValue));
                        // getAdapterPosition picks the slot of the row currently shown, so the
                        // count survives when this holder is later bound to another row.
                        redeemCounts[getAdapterPosition()] = amountRedeemValue;
                    }
                }
            });

            buttonMinus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Zero is the floor, so the count never goes negative.
                    if (amountRedeemValue > 0)
                    {
                            amountRedeemValue--;
                            amountRedeem.setText(Integer.toString(amountRedeemValue));
                            redeemCounts[getAdapterPosition()] = amountRedeemValue;
                    }
                }
            });
        }
    }

    public RecyclerMultiRedeemAdapter(List<Product> productList) {
        this.productList = productList;
        // The array is sized once from the list at construction, with one count per product, each
        // starting at zero.
        this.redeemCounts = new int[productList.size()];
    }

    /** The count chosen in the row at this position. */
    public int getRedeemCount(int position) {
        return redeemCounts[position];
    }

    @Override
    public ViewHolderCustom onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_multiredeem_picker, parent, false);

        return new ViewHolderCustom(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolderCustom holder, int position) {
        Product product = productList.get(position);
        String amountString = Integer.toString(product.getQuantity());

        holder.amount.setText(amountString);
        holder.product.setText(product.getProductName());
        // Restores the count from the array instead of keeping the holder's old value, which
        // belongs to whichever row the holder showed before.
        holder.amountRedeemValue = redeemCounts[position];
        holder.amountRedeem.setText(Integer.toString(holder.amountRedeemValue));
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }
}
