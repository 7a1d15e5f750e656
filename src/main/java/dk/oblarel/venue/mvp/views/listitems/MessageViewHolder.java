/*
 * Binds one message row: title, body in a bold typeface while unread and in a regular one once
 * read, and an unread marker. A click opens the details through the callback, but while selection
 * mode is on (the static MessagesHandler.longPressEnabled) it toggles selection of the row
 * instead. A long press also toggles selection. The selection set is the static mViewMessageMap,
 * keyed by row view and shared by every row, and the mode switches off when that map empties.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.MessagesHandler;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Message;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueTextView;

public class MessageViewHolder extends BaseViewHolder<Message> {

	private VenueTextView mTitle;
	private VenueTextView mDescription;
	private VenueImageView mImage;
	private VenueImageView mUnreadImageView;

	public MessageViewHolder(View view) {
		super(view);
		init();
	}

	public MessageViewHolder(View view, Message message) {
		super(view);
		init();
		setData(view.getContext(), message, null, null);
	}

	public MessageViewHolder(View view, Message message, OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
		super(view);
		init();
		setData(view.getContext(), message, onClickListener, onLongClickListener);
	}

	private void init() {
		mTitle = mView.findViewById(R.id.messageHeader);
		mDescription = mView.findViewById(R.id.messageDescription);
		mImage = mView.findViewById(R.id.messageImage);
		mUnreadImageView = mView.findViewById(R.id.unreadImageView);
	}

	@Override
	public void setData(Context context, Message data) {
		setData(context, data, null, null);
	}

	/**
	 * With a null message no text is set, and both listeners are still attached but do nothing. A
	 * null cb turns clicks off, and a null longCb turns long-press selection off.
	 */
	public void setData(final Context context, final Message message, final OnClickListener cb, final View.OnLongClickListener longCb) {
		if (message != null) {
			if (mTitle != null) {
				mTitle.setText(message.getTitle());
			}
			if (mDescription != null) {
				String font = "fonts/Lato/Lato-Regular.ttf";
				if (!message.isRead()) {
					font = "fonts/Lato/Lato-Bold.ttf";
				}
				mDescription.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
				mDescription.setText(message.getBody());
			}
			if (mUnreadImageView != null) {
				mUnreadImageView.setVisibility((message.isRead()) ? View.GONE : View.VISIBLE);
			}
		}

		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb != null && message != null) {
					// Outside selection mode the callback gets the message id with
					// "CALL_MESSAGEDETAILS". The row is then shown as read at once by switching to
					// the regular font and hiding the unread marker.
					if (MessagesHandler.longPressEnabled == false) {
						cb.onClick(new Onclick(message.getId(), "CALL_MESSAGEDETAILS"));
						mDescription.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Lato/Lato-Regular.ttf"));
						mUnreadImageView.setVisibility(View.GONE);
					} else if (!MessagesHandler.getInstance(context).mapContains(itemView)) {
						markItemView(context, itemView, message, true);
					} else {
						markItemView(context, itemView, message, false);
					}
				}
			}
		});

		mView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// longCb is never invoked, only tested for null. The method returns true so that
				// the press is consumed and no click follows it.
				if (longCb != null && message != null) {
					// Outside selection mode a long press selects the row and starts the mode.
					// Inside it, the row is deselected. For example, with two rows selected, a
					// long press on one leaves the map with one entry, so the mode stays on.
					if (MessagesHandler.longPressEnabled == false) {
						markItemView(context, v, message, true);
					} else {
						markItemView(context, v, message, false);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Selecting paints the row grey, turns the mode on and records the row. Deselecting paints it
	 * light grey and removes it, and it turns the mode off only when no selected rows remain.
	 */
	private void markItemView(Context context, View item, Message message, boolean enable) {
		if (enable) {
			item.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrey));
			MessagesHandler.longPressEnabled = true;
			MessagesHandler.mViewMessageMap.put(item, message);
		} else {
			item.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightGrey));
			MessagesHandler.mViewMessageMap.remove(item);
			if (MessagesHandler.mViewMessageMap.size() == 0) {
				MessagesHandler.longPressEnabled = false;
			}
		}
	}
}
