package dk.oblarel.venue.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's list: a RecyclerView that can draw dividers between its rows and remove a row that is
 * swiped away.
 */
public class VenueRecyclerView extends RecyclerView {

    public VenueRecyclerView(Context context) {
        super(context);
    }

    public VenueRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VenueRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableDivider() {
        // Each call adds another decoration, so calling this twice draws every divider twice.
        addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * A row swiped left or right is handed to the listener, which removes it from the list's data.
     */
    public void setItemSwipeToRemoveHelper(Context context, final OnPendingRemovedItemListener listener) {
        // The drag flags are 0, so rows can be swiped but never dragged, and onMove is not
        // reached.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder, @NonNull ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
                // The listener gets the row's view, not its position, and must find the item
                // itself. A row whose item is not removed and notified stays swiped out of sight.
                listener.onRemoved(viewHolder.itemView);
            }
        }).attachToRecyclerView(this);
    }

    /**
     * The rows below a removed one move up in an animation.
     */
    public void setUpAnimationDecoratorHelper() {
        // Replaces any item animator set before.
        setItemAnimator(new DefaultItemAnimator());
    }

    public interface OnPendingRemovedItemListener {
        void onRemoved(View view);
    }
}
