/*
 * Adds item decorations to a RecyclerView: a divider line between list rows and even spacing
 * around grid cells. Both work out each item's offsets in getItemOffsets from its adapter
 * position. Each call adds another decoration instead of replacing an earlier one.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.graphics.Rect
import android.graphics.drawable.InsetDrawable
import android.view.View

import androidx.annotation.Px
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.setDivider(@Px spacing: Int = 0) {
    val manager = layoutManager as? LinearLayoutManager
    // Falls back to vertical when the layout manager is not a LinearLayoutManager.
    val dividerItemDecoration = object : DividerItemDecoration(context, manager?.orientation ?: DividerItemDecoration.VERTICAL) {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val itemCount = parent.adapter?.itemCount ?: -1

            // The last item, at itemCount - 1, gets no offset, so no divider space is reserved
            // below it. With no adapter, itemCount is -1 and every item gets an empty rect.
            if (position >= itemCount - 1) {
                outRect.setEmpty()
            } else {
                super.getItemOffsets(outRect, view, parent, state)
            }
        }
    }
    // Insets the default divider by spacing on the left and right only, which shortens the line at
    // both ends.
    dividerItemDecoration.setDrawable(InsetDrawable(
        dividerItemDecoration.drawable,
        spacing, 0, spacing, 0
    ))
    addItemDecoration(dividerItemDecoration)
}

fun RecyclerView.setItemDecoration(
    spanCount: Int,
    spacing: Int,
    includeEdge: Boolean = true,
    offset: Int = 0
) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Subtracting offset leaves leading items such as headers with negative positions, and
            // those get zero insets.
            val position = parent.getChildAdapterPosition(view) - offset
            if (position >= 0) {
                val column = position % spanCount // Item column
                if (includeEdge) {
                    // With spanCount 3 and spacing 30, the columns get left/right insets of 30/10,
                    // 20/20 and 10/30, so every gap between cells and each outer edge is 30.
                    outRect.left = spacing - column * spacing / spanCount
                    outRect.right = (column + 1) * spacing / spanCount
                    if (position < spanCount) {
                        // Top edge
                        outRect.top = spacing
                    }
                    // Item bottom
                    outRect.bottom = spacing
                } else {
                    // Without edges the same example gives 0/20, 10/10 and 20/0. That leaves 30
                    // between cells and nothing at the outer sides, and the first row gets no top
                    // inset.
                    outRect.left = column * spacing / spanCount
                    outRect.right = spacing - (column + 1) * spacing / spanCount
                    if (position >= spanCount) {
                        // Item top
                        outRect.top = spacing
                    }
                }
            } else {
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = 0
            }
        }
    })
}
