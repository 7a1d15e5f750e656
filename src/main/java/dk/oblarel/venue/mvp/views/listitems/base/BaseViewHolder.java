package dk.oblarel.venue.mvp.views.listitems.base;

import android.content.Context;
import android.view.View;

import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.mvp.views.adapters.RecyclerViewMergeSubAdapter;

public abstract class BaseViewHolder<I> extends RecyclerViewMergeSubAdapter.ViewHolder {

    protected View mView;

    public BaseViewHolder(View view) {
        super(view);
        mView = view;
    }

    public abstract void setData(Context context, I item);

    public View getView() {
        return mView;
    }

    /**
     * Replaces only mView; the view passed to the super constructor is left as it was.
     */
    public void setView(View view) {
        mView = view;
    }

    // Optional for viewholders in lists that support swipe:
    protected View mSwipeView;
    /**
     * Returns null unless a subclass assigns mSwipeView, since the base never sets it.
     */
    public View getSwipeView() {
        return mSwipeView;
    }


    // Listeners
    public interface OnClickListener {
        void onClick(Onclick onClick);
    }

    public interface OnLongClickListener {
        void onLongClick(Onclick onLongClick);
    }

    public interface OnSelectedListener<T> {
        void onSelected(T t);
    }

    public interface OnItemClickListener<T> {
        void onClick(T parentItem, Onclick child);
    }
}
