/*
 * Shows a list of Seats records as grid cards in a RecyclerView, one card per list element.
 * onCreateViewHolder inflates the card layout, and the ViewHolder looks up its six text views once
 * so binding does not search the view tree again. onBindViewHolder then fills each view from the
 * seat at that position and hides any view whose source value is null or empty. Labels come from
 * string resources through the stored Context and are joined to the value with a single space.
 */
package dk.oblarel.venue.mvp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.Seats;

import java.util.List;

public class SeasonSeatAdapter extends RecyclerView.Adapter<SeasonSeatAdapter.ViewHolder> {

    /**
     * Held by reference and may be null, in which case getItemCount reports zero rows and nothing
     * is bound.
     */
    private List<Seats> seatsList;
    private LayoutInflater inflater;
    /**
     * Kept for onBindViewHolder, which resolves the label strings through it.
     */
    private Context mContext;

    public SeasonSeatAdapter(Context context, List<Seats> list) {
        this.seatsList = list;
        this.mContext = context;
        // Built once from the constructor's context and reused for every card inflation.
        this.inflater = LayoutInflater.from(mContext);
    }

    @NonNull @Override public SeasonSeatAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.layout_game_product_seasoncard_grid_item, parent, false);
        return new SeasonSeatAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeasonSeatAdapter.ViewHolder holder, int position) {

        Seats seats = seatsList.get(position);

        // Each view is set both ways, visible or GONE, because a recycled holder keeps whatever
        // visibility the previous seat left on it.
        if(seats.getHall() != null && !seats.getHall().equals("")) {
            holder.hall.setVisibility(View.VISIBLE);
            holder.hall.setText(seats.getHall());
        } else {
            holder.hall.setVisibility(View.GONE);
        }

        if(seats.getStand() != null && !seats.getStand().equals("")) {
            holder.stand.setVisibility(View.VISIBLE);
            // Stand, section, row and seat prefix their value with a resource label and a space,
            // for example the row label followed by " 12"; hall shows its value alone.
            holder.stand.setText(mContext.getString(R.string.label_ticket_stand) + " " + seats.getStand());
        } else {
            holder.stand.setVisibility(View.GONE);
        }

        if(seats.getSection() != null && !seats.getSection().equals("")) {
            holder.section.setVisibility(View.VISIBLE);
            holder.section.setText(mContext.getString(R.string.label_ticket_section) + " " + seats.getSection());
        } else {
            holder.section.setVisibility(View.GONE);
        }

        if(seats.getRow() != null && !seats.getRow().equals("")) {
            holder.row.setVisibility(View.VISIBLE);
            holder.row.setText(mContext.getString(R.string.label_ticket_row) + " " + seats.getRow());
        } else {
            holder.row.setVisibility(View.GONE);
        }

        if(seats.getSeat() != null && !seats.getSeat().equals("")) {
            holder.seat.setVisibility(View.VISIBLE);
            holder.seat.setText(mContext.getString(R.string.label_ticket_seat) + " " + seats.getSeat());
        } else {
            holder.seat.setVisibility(View.GONE);
        }

        // Entrances are joined with comma and space, so ["A", "B"] shows as the entrance label
        // then "A, B"; a null or empty list hides the view.
        if(seats.getEntrance() != null && seats.getEntrance().size() != 0) {
            String entranceString = "";
            for (String entrance : seats.getEntrance()) {
                // The separator is added before every entrance except the first, which is detected
                // by the joined text still being empty.
                if (!entranceString.equals("")) {
                    entranceString = entranceString.concat(", ");
                }
                entranceString = entranceString.concat(entrance);
            }
            holder.entrance.setVisibility(View.VISIBLE);
            holder.entrance.setText(mContext.getString(R.string.label_ticket_entrance) + " " + entranceString);
        } else {
            holder.entrance.setVisibility(View.GONE);
        }
    }

    @Override public int getItemCount() {
        // Covers a null list passed to the constructor.
        if(seatsList == null) {
            return 0;
        } else {
            return seatsList.size();
        }
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView hall;
        TextView stand;
        TextView section;
        TextView row;
        TextView seat;
        TextView entrance;

        public ViewHolder(View itemView) {
            super(itemView);
            // These IDs are looked up in the inflated card layout; a missing ID leaves the field
            // null and binding that field throws.
            hall = itemView.findViewById(R.id.itemGridHall);
            stand = itemView.findViewById(R.id.itemGridStand);
            section = itemView.findViewById(R.id.itemGridSection);
            row = itemView.findViewById(R.id.itemGridRow);
            seat = itemView.findViewById(R.id.itemGridSeat);
            entrance = itemView.findViewById(R.id.itemGridEntrance);
        }
    }
}
