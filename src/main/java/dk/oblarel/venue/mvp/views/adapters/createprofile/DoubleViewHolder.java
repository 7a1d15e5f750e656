/*
 * Caches the edit text and its surrounding input layout for one form row, plus a slot for a text
 * watcher.
 */
package dk.oblarel.venue.mvp.views.adapters.createprofile;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.widget.VenueTextInputLayout;

public class DoubleViewHolder extends RecyclerView.ViewHolder {

    EditText venueEditText;
    VenueTextInputLayout venueTextView;
    /**
     * Never set here; whoever binds the row stores the watcher it attaches to venueEditText.
     */
    TextWatcher textWatcher;

    DoubleViewHolder(View v) {
        super(v);
        venueEditText = v.findViewById(R.id.textEditString);
        venueTextView =  v.findViewById(R.id.textInputString);
        // Recycling is off, so the view and any watcher on it stay with a single row.
        setIsRecyclable(false);
    }
}
