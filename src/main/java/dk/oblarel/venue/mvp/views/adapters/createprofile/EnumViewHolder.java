/*
 * Caches a header text view and a radio group for one choice row in a form; the header is public,
 * the radio group package-visible.
 */
package dk.oblarel.venue.mvp.views.adapters.createprofile;

import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.widget.VenueSingleLineTextView;

public class EnumViewHolder extends RecyclerView.ViewHolder {

    public VenueSingleLineTextView header;
    RadioGroup radioGroup;

    EnumViewHolder(View v) {
        super(v);
        header = v.findViewById(R.id.textNewProfileHeader);
        radioGroup = v.findViewById(R.id.radioGroupEnum);

        // Recycling is disabled so a radio selection stays with the row it was made in.
        setIsRecyclable(false);
    }
}
