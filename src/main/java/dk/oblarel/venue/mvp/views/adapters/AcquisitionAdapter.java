/*
 * Shows the name of each AddedProduct as one text row per product. The adapter keeps the list it
 * was given rather than a copy, so each bind and getItemCount read the list's current contents and
 * size.
 */
package dk.oblarel.venue.mvp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.AddedProduct;

import java.util.List;

public class AcquisitionAdapter extends RecyclerView.Adapter<AcquisitionAdapter.ViewHolder>
{
    private List<AddedProduct> mAddedProducts;
    private Context mContext;
    private LayoutInflater inflater;

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView acquisition;

        public ViewHolder(View itemView)
        {
            super(itemView);

            acquisition = itemView.findViewById(R.id.itemAcquisition);
        }
    }

    public AcquisitionAdapter(Context context, List<AddedProduct> addedProducts)
    {
        mAddedProducts = addedProducts;
        mContext = context;
        // The inflater is built once from the given context and reused for every row the
        // RecyclerView asks for.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
    {
        // Passing false for attachToRoot uses the parent only for layout parameters, because the
        // RecyclerView attaches the row itself.
        View listItem = inflater.inflate(R.layout.listitem_gameproduct_acquisition, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(listItem);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        AddedProduct addedProduct = mAddedProducts.get(position);
        viewHolder.acquisition.setText(addedProduct.getName());
    }

    @Override
    public int getItemCount()
    {
        return mAddedProducts.size();
    }

}
