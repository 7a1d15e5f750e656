/*
 * Binds PaymentCard items into rows that show a brand, a number and a check mark, and tracks one
 * selected row. A row click goes from the holder's view listener to the wrapper built in
 * setOnItemClick. That wrapper forwards the click to the caller's listener, stores the clicked
 * position and refreshes every row so the check mark moves. Each bind sets the mark from
 * mSelectedItem, which makes the adapter the single source of the selection.
 */
package dk.oblarel.venue.mvp.views.adapters;

import android.content.Context;
import android.view.View;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.PaymentCard;
import dk.oblarel.venue.mvp.views.adapters.base.BaseAdapter;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueTextView;

import java.util.List;

public class CardAdapter extends BaseAdapter<CardAdapter.CardViewHolder, PaymentCard>
{
    /**
     * Interface to catch onClicks from the fragment.
     */
    public interface IOnItemClick
    {
        void onClick(View view, PaymentCard paymentCard, int position);
    }

    private IOnItemClick mOnItemClick;
    /**
     * Position of the selected card, or -1 when none is selected; -1 matches no row, so every
     * check mark is hidden.
     */
    private int mSelectedItem = -1;

    /**
     * CardViewHolder binds the views of a payment card list item.
     */
    public class CardViewHolder extends BaseViewHolder<PaymentCard>
    {
        private final VenueTextView mCardTitle;
        private final VenueTextView mCardDescription;
        private final VenueImageView mCardIcon;
        private final VenueImageView mChecked;

        private PaymentCard mItem;
        private int mPosition;

        public CardViewHolder(View itemView)
        {
            super(itemView);

            mCardTitle = itemView.findViewById(R.id.card_title);
            mCardDescription = itemView.findViewById(R.id.card_description);
            mCardIcon = itemView.findViewById(R.id.card_icon);
            mChecked = itemView.findViewById(R.id.card_check_icon);
            mChecked.setVisibility(View.INVISIBLE);
        }

        @Override
        public void setData(Context context, PaymentCard item)
        {
            mItem = item;

            mCardTitle.setText(item.getBrand());
            mCardDescription.setText(item.getNumber( ));
        }

        public void setPosition(int position)
        {
            mPosition = position;
        }

        /**
         * Captures the listener passed at bind time. Rows bound before setOnItemClick keep the
         * earlier value, null included, until they are bound again.
         */
        public void setOnClickListener(final IOnItemClick onItemClick)
        {
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (onItemClick != null)
                    {
                        // mItem and mPosition are read at click time, so they hold the values from
                        // this holder's latest bind.
                        onItemClick.onClick(view, mItem, mPosition);
                    }
                }
            });
        }

        public void setSelected(boolean selected) {
            mChecked.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public CardAdapter(Context context, List<PaymentCard> values, int layout)
    {
        super(context, values, layout);
    }

    @Override
    public void setData(CardViewHolder holder, int position)
    {
        // All four calls run on every bind because a reused holder still carries the previous
        // row's card, position and check state.
        holder.setData(mContext, mValues.get(position));
        holder.setSelected(mSelectedItem == position);
        holder.setPosition(position);
        holder.setOnClickListener(mOnItemClick);
    }

    public void setOnItemClick(final IOnItemClick onItemClick)
    {
        mOnItemClick = new IOnItemClick()
        {
            @Override
            public void onClick(View view, PaymentCard paymentCard, int position)
            {
                if (onItemClick != null)
                {
                    onItemClick.onClick(view, paymentCard, position);
                }

                // The position is stored after the caller's listener runs, so inside that callback
                // mSelectedItem still holds the earlier selection.
                mSelectedItem = position;
                CardAdapter.this.notifyDataSetChanged();
            }
        };
    }

    public void resetSelectedItem() {
        mSelectedItem = -1;
        CardAdapter.this.notifyDataSetChanged();
    }

    @Override
    public CardViewHolder getViewHolderInstance(View view)
    {
        return new CardViewHolder(view);
    }
}
