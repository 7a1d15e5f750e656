/*
 * Base for sub-adapters placed in a RecyclerViewMergeAdapter. Each bind records in the holder,
 * held weakly, the adapter that bound it. getSubAdapterPosition uses that adapter to turn the
 * merged position back into a position within it.
 */
package dk.oblarel.venue.mvp.views.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class RecyclerViewMergeSubAdapter<VH extends RecyclerViewMergeSubAdapter.ViewHolder> extends RecyclerView.Adapter<VH>
{
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		private WeakReference<? extends RecyclerView.Adapter> mAdapter;

		public ViewHolder(View itemView)
		{
			super(itemView);
		}

		public RecyclerView.Adapter getAdapter()
		{
			return mAdapter != null
				? mAdapter.get()
				: null;
		}

		public void setAdapter(RecyclerView.Adapter adapter)
		{
			mAdapter = new WeakReference<>(adapter);
		}

		public int getSubAdapterPosition()
		{
			int position = super.getAdapterPosition();

			// Assumes the item view is a direct child of a RecyclerView.
			RecyclerView recyclerView = (RecyclerView)itemView.getParent();

			/*
			 * If we don't have a merge adapter then `super.getAdapterPosition()` returns the correct position, so just
			 * return the result here
			 */
			if (!(recyclerView.getAdapter() instanceof RecyclerViewMergeAdapter) || ((RecyclerViewMergeAdapter)recyclerView.getAdapter()).getAdapters().size() <= 1)
			{
				return position;
			}

			ArrayList<RecyclerViewMergeAdapter<? extends RecyclerView.Adapter>.LocalAdapter> adapters = ((RecyclerViewMergeAdapter)recyclerView.getAdapter()).getAdapters();
			// Subtracts the counts of the sub-adapters ahead of this one. With sizes 2 and 4 and a
			// holder of the second at merged position 3, 3 - 2 = 1 is returned when the second
			// matches. If none matches, every count has been subtracted.
			for (RecyclerViewMergeAdapter<? extends RecyclerView.Adapter>.LocalAdapter adapter : adapters)
			{
				RecyclerView.Adapter realAdapter = adapter.mAdapter;
				if (mAdapter != null && realAdapter == mAdapter.get())
				{
					return position;
				}

				position -= realAdapter.getItemCount();
			}

			return position;
		}
	}

	/**
	 * Subclasses that override this must call it, or getAdapter stays null and no sub-adapter ever
	 * matches in getSubAdapterPosition.
	 */
	@Override
	public void onBindViewHolder(VH holder, int position)
	{
		holder.setAdapter(this);
	}
}
