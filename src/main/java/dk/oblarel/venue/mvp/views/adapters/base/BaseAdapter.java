/*
 * Generic base for adapters that plug into RecyclerViewMergeSubAdapter. It owns the item list and
 * one layout resource, inflates that layout for every view type, and hands holder creation and
 * binding to subclasses through getViewHolderInstance and setData. Item IDs come from each item's
 * getId, and removeItem deletes by that ID and refreshes the whole list.
 */
package dk.oblarel.venue.mvp.views.adapters.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.oblarel.venue.models.venueapi.base.BaseItem;
import dk.oblarel.venue.mvp.views.adapters.RecyclerViewMergeSubAdapter;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;

import java.util.List;

public abstract class BaseAdapter<VH extends BaseViewHolder, I extends BaseItem> extends RecyclerViewMergeSubAdapter<VH> {

    /**
     * Shared with the caller by reference; removeItem changes it in place.
     */
    protected final List<I> mValues;
    protected Context mContext;
    private int mRessourceFile;

    public BaseAdapter(Context context, List<I> items, int mRessourceFile) {
        super();
        mContext = context;
        mValues = items;
        this.mRessourceFile = mRessourceFile;

    }

    @Override
    public long getItemId(int position) {
        // Uses the item's own ID, not its position, so the ID stays with the item after removals.
        return mValues.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored, so every row uses the single layout given to the constructor.
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(mRessourceFile, parent, false);
        return getViewHolderInstance(view);
    }

    public abstract VH getViewHolderInstance(View view);

    public abstract void setData(VH holder, final int position);

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // The superclass binding runs first, then the subclass fills the holder through setData.
        super.onBindViewHolder(holder, position);

        setData(holder, position);
    }

    public I getItemWithIndex(int index) {
        return mValues.get(index);
    }

    /**
     * Removes only the first item whose getId matches; an unknown ID leaves the list and the view
     * untouched. notifyDataSetChanged then rebinds every row.
     */
    public void removeItem(int id) {
        int removeIndex = -1;
        for (int i = 0; i < mValues.size(); i++) {
            if (mValues.get(i).getId() == id) {
                removeIndex = i;
                break;
            }

        }
        if (removeIndex > -1) {
            mValues.remove(removeIndex);
            this.notifyDataSetChanged();
        }
    }
}
