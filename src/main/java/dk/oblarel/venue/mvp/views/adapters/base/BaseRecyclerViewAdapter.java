/*
 * Gives merge sub-adapters empty defaults, zero rows and no view holder, so a subclass that does
 * not override getItemCount adds nothing to the merged list.
 */
package dk.oblarel.venue.mvp.views.adapters.base;

import android.view.ViewGroup;

import dk.oblarel.venue.mvp.views.adapters.RecyclerViewMergeSubAdapter;

/**
 * Base adapter for use with the merge recycler adapter.
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerViewMergeSubAdapter.ViewHolder>
        extends RecyclerViewMergeSubAdapter<VH> {

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }
}
