/*
 * Caches the checkbox and its label for one boolean row in a form.
 */
package dk.oblarel.venue.mvp.views.adapters.createprofile;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;

public class BooleanViewHolder extends RecyclerView.ViewHolder {

    CheckBox checkBox;
    TextView textView;

    BooleanViewHolder(View v) {
        super(v);
        checkBox =  v.findViewById(R.id.checkboxBoolean);
        textView = v.findViewById(R.id.textviewBoolean);
        // With recycling off, the view stays tied to one position, so a checked state is never
        // shown under a different row.
        setIsRecyclable(false);
    }
}
