/*
 * Binds a list of club configurations to card items that show a logo loaded with Picasso and the
 * club name, and reports taps to the given listener. The list is kept as passed in, and
 * getItemCount and positions read it directly. After the list changes, the caller must build a new
 * adapter or notify this one.
 */
package dk.oblarel.venue.mvp.clubselector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import dk.oblarel.venue.R
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration

class ClubSelectorAdapter(
    context: Context,
    data: List<ClubConfiguration>,
    listener: ClubSelectorAdapterListener
) : RecyclerView.Adapter<ClubSelectorAdapter.ClubSelectorViewHolder>() {
    private val mContext: Context = context
    private val mData: List<ClubConfiguration> = data
    private val mListener: ClubSelectorAdapterListener = listener

    inner class ClubSelectorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val textView: TextView = view.findViewById(R.id.textView)
        val container: CardView = view.findViewById(R.id.item_club_config_container_cardview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClubSelectorViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_club_config, parent, false)
        return ClubSelectorViewHolder(itemView)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: ClubSelectorViewHolder, position: Int) {
        val config: ClubConfiguration = mData[position]

        // Picasso loads whatever getLogoList returns and cancels any earlier request for this
        // recycled ImageView.
        Picasso.get()
            .load(config.getLogoList()).into(holder.imageView)

        holder.textView.text = config.getName()
        // The recycled card's listener is replaced, so a tap reports the club now bound here.
        // doFinishActivity is false, which keeps the selector on the back stack.
        holder.container.setOnClickListener(null)
        holder.container.setOnClickListener {
            mListener.clubSelected(config, false)
        }
    }

    interface ClubSelectorAdapterListener {
        fun clubSelected (hero: ClubConfiguration, doFinishActivity: Boolean)
    }
}
