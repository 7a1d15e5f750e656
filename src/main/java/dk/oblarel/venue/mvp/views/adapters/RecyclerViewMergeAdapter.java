/*
 * Combines several RecyclerView adapters into one list, with their items laid end to end in
 * mAdapters order. Each sub-adapter is wrapped in a LocalAdapter that holds a local position and a
 * map from merged view types to its own. getAdapterOffsetForItem resolves a merged position to its
 * wrapper, and view type lookup, holder creation and binding delegate through that wrapper. A
 * ForwardingDataSetObserver per sub-adapter shifts its change notices to merged positions. A
 * Handler-posted task can mark a whole sub-adapter for removal and drop it after a delay unless
 * removePending cancels it.
 */
package dk.oblarel.venue.mvp.views.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewMergeAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter
{

  private ArrayList<LocalAdapter> mAdapters = new ArrayList<>();
  /**
   * Holds the sub-adapters marked by pendingRemoval that have not yet been removed or restored;
   * isPendingRemoval checks membership here.
   */
  private ArrayList<LocalAdapter> mPendingRemovalAdapters = new ArrayList<>();
  private Handler handler = new Handler();
  /**
   * Delayed removal tasks keyed by wrapper, kept so removePending can cancel the one posted for a
   * row.
   */
  HashMap<LocalAdapter, Runnable> pendingRunnables = new HashMap<>();
  boolean undoOn; // is undo on
  private static int PENDING_REMOVAL_TIMEOUT = 3000; // 3sec

  private Context mContext;
  private OnBindViewHolderListener mOnBindViewHolderListener;

  /**
   * Last merged view type handed out. It only grows, so each new pair of sub-adapter and local
   * type gets a distinct number, starting at 1.
   */
  private int mViewTypeIndex = 0;

  private HashMap<RecyclerView.Adapter, RecyclerViewMergeAdapter.ForwardingDataSetObserver> observers;

  public RecyclerViewMergeAdapter()
  {
    observers = new HashMap<RecyclerView.Adapter, RecyclerViewMergeAdapter.ForwardingDataSetObserver>();
  }

  public RecyclerViewMergeAdapter(Context ctx)
  {
    mContext = ctx;

    observers = new HashMap<RecyclerView.Adapter, RecyclerViewMergeAdapter.ForwardingDataSetObserver>();
  }

  public RecyclerViewMergeAdapter(Context ctx, OnBindViewHolderListener listener)
  {
    mContext = ctx;
    mOnBindViewHolderListener = listener;

    observers = new HashMap<RecyclerView.Adapter, RecyclerViewMergeAdapter.ForwardingDataSetObserver>();
  }

  public void setOnBindViewHolderListener(OnBindViewHolderListener listener)
  {
    mOnBindViewHolderListener = listener;
  }

  public static interface OnBindViewHolderListener
  {
    void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);
  }

  public ArrayList<LocalAdapter> getAdapters()
  {
    return mAdapters;
  }

  public void addAdapter(T adapter)
  {
    addAdapter(this.mAdapters.size(), adapter);
  }

  public void addAdapter(T adapter, boolean shouldNotify)
  {
    addAdapter(this.mAdapters.size(), adapter, shouldNotify);
  }

  public void addAdapter(int index, T adapter) {
    addAdapter(index, adapter, true);
  }

  public void addAdapter(int index, T adapter, boolean shouldNotify)
  {
    // The wrapper is inserted at index, so sub-adapters after it shift down and their items move
    // to later merged positions.
    this.mAdapters.add(index, new LocalAdapter(adapter));
    ForwardingDataSetObserver dataSetObserver = new ForwardingDataSetObserver(adapter);
    observers.put(adapter, dataSetObserver);
    // From here on, change notices from the sub-adapter reach the merged list through this
    // observer.
    adapter.registerAdapterDataObserver(dataSetObserver);

    if (shouldNotify) {
      notifyDataSetChanged();
    }
  }
  /**
   * Each add skips its own refresh, so the whole batch causes a single notifyDataSetChanged.
   */
  public void addAll(List<T> adapterList)
  {
    List<LocalAdapter> localAdapterList = new ArrayList<>();
    for (T adapter : adapterList)
    {
      addAdapter(adapter, false);
    }
    notifyDataSetChanged();
  }

  public void clear()
  {
    mAdapters.clear();
    observers.clear();
    notifyDataSetChanged();
  }

  public void removeAdapter(T adapter)
  {
    int adapterPosition = findPositionForAdapter(adapter);
    if (adapterPosition < 0)
    {
      return;
    }

    removeAdapter(adapterPosition);
  }

  public void removeAdapter(int adapterPosition)
  {
    if (adapterPosition >= 0 && adapterPosition < mAdapters.size())
    {
      LocalAdapter adapterToRemove = mAdapters.get(adapterPosition);
      // Dropping the pending mark keeps mPendingRemovalAdapters from holding a wrapper that is no
      // longer listed.
      if (mPendingRemovalAdapters.contains(adapterToRemove))
      {
        mPendingRemovalAdapters.remove(adapterToRemove);
      }

      this.mAdapters.remove(adapterToRemove);

      RecyclerViewMergeAdapter.ForwardingDataSetObserver dataSetObserver = observers.get(adapterToRemove.mAdapter);
      adapterToRemove.mAdapter.unregisterAdapterDataObserver(dataSetObserver);
      observers.remove(adapterToRemove.mAdapter);

      notifyDataSetChanged();
    }
  }

  public void removePending(int position)
  {
    // position indexes the list of sub-adapters, not merged items, as in pendingRemoval and
    // isPendingRemoval.
    final LocalAdapter item = mAdapters.get(position);
    Runnable pendingRemovalRunnable = pendingRunnables.get(item);
    pendingRunnables.remove(item);
    if (pendingRemovalRunnable != null)
    {
      handler.removeCallbacks(pendingRemovalRunnable);
    }
    mPendingRemovalAdapters.remove(item);
    notifyItemChanged(position);
  }

  public int getSubAdapterCount()
  {
    return mAdapters.size();
  }

  public T getSubAdapter(int index)
  {
    return (T)mAdapters.get(index).mAdapter;
  }

  public void addView(View view)
  {
    List<View> views = new ArrayList<View>(1);
    views.add(view);
    addViews(views);
  }

  public void addViews(List<View> views)
  {
    addAdapter((T) new ViewsAdapter(mContext, views));
  }

  @Override
  public int getItemCount()
  {
    int ret = 0;
    for (LocalAdapter adapter : mAdapters)
    {
      ret += adapter.mAdapter.getItemCount();
    }
    return ret;
  }

  /**
   * Walks the sub-adapters, adding up their counts. For sizes 3 and 5, position 4 fails 4 < 3,
   * then passes 4 < 8 with offset 3, giving the second wrapper with local position 1. Returns null
   * past the last item. The result is stored in the shared wrapper, so callers must read
   * mLocalPosition before resolving another position.
   */
  public LocalAdapter getAdapterOffsetForItem(int position)
  {
    int offset = 0;
    int adaptersSize = this.mAdapters.size();
    for (int i = 0; i < adaptersSize; i++)
    {
      LocalAdapter mergeAdapter = this.mAdapters.get(i);
      int size = offset + mergeAdapter.mAdapter.getItemCount();
      if (position < size)
      {
        mergeAdapter.mLocalPosition = (position - offset);
        return mergeAdapter;
      }

      offset = size;
    }

    return null;
  }

  @Override
  public int getItemViewType(int position)
  {
    LocalAdapter adapterOffset = getAdapterOffsetForItem(position);

    // The merged type is looked up by value in this wrapper's own map, so two sub-adapters using
    // the same local type still get different merged types.
    int localViewType = adapterOffset.mAdapter.getItemViewType(adapterOffset.mLocalPosition);
    if (adapterOffset.mViewTypesMap.containsValue(localViewType))
    {
      for (Map.Entry<Integer, Integer> entry : adapterOffset.mViewTypesMap.entrySet())
      {
        if (entry.getValue() == localViewType)
        {
          int mergeViewType = entry.getKey();
          return mergeViewType;
        }
      }
    }

    // This is the first sighting of this local type. For a sub-adapter reporting type 0 when the
    // counter is 0, the counter becomes 1, the map stores 1 to 0, and 1 is returned now and on
    // later calls.
    mViewTypeIndex++;
    adapterOffset.mViewTypesMap.put(mViewTypeIndex, localViewType);
    return mViewTypeIndex;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // Finds the wrapper that issued viewType in getItemViewType and asks its sub-adapter to create
    // a holder for the local type. Returns null when no wrapper has that key.
    for (LocalAdapter adapter : mAdapters)
    {
      if (adapter.mViewTypesMap.containsKey(viewType))
      {
        int localViewType = adapter.mViewTypesMap.get(viewType);
        return adapter.mAdapter.onCreateViewHolder(parent, localViewType);
      }
    }

    return null;
  }

  //Pending Undo feature
  public void pendingRemoval(int position, final OnPendingRemovalListener onPendingRemovalListener)
  {
    final LocalAdapter item = mAdapters.get(position);
    if (!mPendingRemovalAdapters.contains(item))
    {
      // The mark is set before posting so isPendingRemoval is true when the row is redrawn, and a
      // second call for the same wrapper is ignored.
      mPendingRemovalAdapters.add(item);
      // this will redraw row in "undo" state
      notifyItemChanged(position);
      // let's create, store and post a runnable to remove the adapter after some delay
      Runnable pendingRemovalRunnable = new Runnable() {
        @Override
        public void run() {
          // The index is looked up again when the task runs, since other adds or removals may have
          // shifted the wrapper. If the wrapper is already gone, removeAdapter ignores the -1.
          removeAdapter(mAdapters.indexOf(item));
          if (onPendingRemovalListener != null)
          {
            onPendingRemovalListener.onRemoved();
          }
        }
      };
      handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
      pendingRunnables.put(item, pendingRemovalRunnable);
    }
  }

  public interface OnPendingRemovalListener
  {
    void onRemoved();
  }

  public boolean isPendingRemoval(int position) {
    LocalAdapter item = mAdapters.get(position);
    return mPendingRemovalAdapters.contains(item);
  }

  // is undo functionality on
  public boolean isUndoOn()
  {
    return undoOn;
  }
  // undo functionality
  public void setUndoOn(boolean undoOn)
  {
    this.undoOn = undoOn;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    LocalAdapter adapterOffset = getAdapterOffsetForItem(position);

    if (mOnBindViewHolderListener != null)
    {
      mOnBindViewHolderListener.onBindViewHolder(viewHolder, position);
    }

    adapterOffset.mAdapter.onBindViewHolder(viewHolder, adapterOffset.mLocalPosition);
  }

  private int getMergePositionForLocalPosition(RecyclerView.Adapter localAdapter, int localPosition)
  {
    // Adds the item counts of all sub-adapters before this one; for sizes 3 and 5, local position
    // 2 of the second becomes 5. If the adapter is not listed, the index is -1, the loop stops at
    // once and the local position is returned unchanged.
    int updatedPosition = localPosition;
    int adapterPosition = findPositionForAdapter(localAdapter);
    int i = 0;
    for (LocalAdapter mergeAdapter : mAdapters)
    {
      if (i >= adapterPosition) break;
      updatedPosition += mergeAdapter.mAdapter.getItemCount();

      i++;
    }
    return updatedPosition;
  }

  private int findPositionForAdapter(RecyclerView.Adapter localAdapter)
  {
    int adapterPosition = -1;
    for (int i = 0; i < mAdapters.size(); i++)
    {
      LocalAdapter localAdapterDef = mAdapters.get(i);
      if (localAdapterDef.mAdapter == localAdapter)
      {
        adapterPosition = i;
        break;
      }
    }
    return adapterPosition;
  }

  @Override
  public long getItemId(int position)
  {
      // Ids are just merged positions, so they change whenever items before a row are added or
      // removed.
      return position;
  }

  public class LocalAdapter
  {
    public final T mAdapter;

    public int mLocalPosition = 0;
    public Map<Integer, Integer> mViewTypesMap = new HashMap<>();

    public LocalAdapter(T adapter)
    {
      this.mAdapter = adapter;
    }
  }

  private class ForwardingDataSetObserver extends RecyclerView.AdapterDataObserver
  {
    private RecyclerView.Adapter mAdapter;

    public ForwardingDataSetObserver(RecyclerView.Adapter adapter)
    {
      mAdapter = adapter;
    }

    @Override
    public void onChanged()
    {
      // A full change in any sub-adapter refreshes the entire merged list.
      notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount)
    {
      // Ranges keep their length; only the start is shifted by the items of earlier sub-adapters.
      int updatedPosition = getMergePositionForLocalPosition(this.mAdapter, positionStart);
      super.onItemRangeChanged(updatedPosition, itemCount);
      notifyItemRangeChanged(updatedPosition, itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount)
    {
      int updatedPosition = getMergePositionForLocalPosition(this.mAdapter, positionStart);

      super.onItemRangeInserted(updatedPosition, itemCount);
      notifyItemRangeInserted(updatedPosition, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount)
    {
      int updatedPosition = getMergePositionForLocalPosition(this.mAdapter, positionStart);

      super.onItemRangeRemoved(updatedPosition, itemCount);
      notifyItemRangeRemoved(updatedPosition, itemCount);
    }
  }

  public static class ViewsViewHolder extends RecyclerView.ViewHolder
  {
    public ViewsViewHolder(View itemView)
    {
      super(itemView);
    }
  }

  public static class ViewsAdapter extends RecyclerView.Adapter
  {
    private Context context;
    private List<View> views = null;

    /**
     * Starts with numberOfViews empty slots, which onCreateViewHolder fills on first use through
     * newView.
     */
    public ViewsAdapter(Context ctx, int numberOfViews)
    {
      this.context = ctx;
      this.views = new ArrayList<View>(numberOfViews);
      for (int i = 0; i < numberOfViews; i++)
      {
        views.add(null);
      }
    }

    public ViewsAdapter(Context context, List<View> views)
    {
      this.context = context;
      this.views = views;
    }

    @Override
    public int getItemCount()
    {
      return views.size();
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public int getItemViewType(int position)
    {
      // Each position is its own view type, so the view type also serves as the index into views
      // in onCreateViewHolder.
      return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      View view = this.views.get(viewType);
      if (view == null)
      {
        // Created views are cached in their slot, so each position builds its view once.
        view = newView(viewType, parent);
        this.views.set(viewType, view);
      }
      return new ViewsViewHolder(view);
    }

    public View getView(int index)
    {
      if (views != null)
      {
        return views.get(index);
      }
      else
      {
        return null;
      }
    }

    public boolean hasView(View view)
    {
      return views.contains(view);
    }

    /**
     * Called for empty slots; subclasses using the count constructor must supply the view for the
     * position.
     */
    protected View newView(int position, ViewGroup parent)
    {
      throw new RuntimeException("You must override newView()!");
    }
  }
}
