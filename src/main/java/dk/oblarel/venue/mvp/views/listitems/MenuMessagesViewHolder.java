/*
 * Shows a message list inside one list item, built as one inflated row view per message added to a
 * merge adapter, and slides in place between that list and a detail pane when a row is clicked.
 * The constructor finds the views and calls setData, which reverses the list from getMessages and
 * hands it to publishInList. A swipe, or callPublishList, runs refreshList, which fetches push
 * messages and stores each one through MessagesHandler. Rows are rebuilt from mMessages only when
 * that fetch succeeds while the swipe indicator is showing. The list/detail slide runs only when
 * mLayoutMessageList is non-null, and this class does not assign it.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.MessagesHandler;
import dk.oblarel.venue.handlers.ServiceHandler;
import dk.oblarel.venue.models.appmodels.Messages;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.Message;
import dk.oblarel.venue.mvp.views.adapters.RecyclerViewMergeAdapter;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.MessageSentTimeComparator;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class MenuMessagesViewHolder extends BaseViewHolder<Messages> {

	protected RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeContainer;
	private Context mContext;
	/**
	 * Holds one row view per message; publishInList adds to it, and it is cleared before every
	 * rebuild so rows are not doubled.
	 */
	protected RecyclerViewMergeAdapter mMergeAdapter;
	/**
	 * Callbacks to the owner of this holder; of the three, only onClickItem is called in this
	 * class.
	 */
	public interface OnMessageItemListener {
		void onClickItem(Message message);
		void onLongClickItem(Message message);
		void onDeleteItem(long messageId);
	}
	private OnMessageItemListener mOnMessageItemListener;
	protected RelativeLayout mLayoutMessageList;
	protected RelativeLayout mLayoutMessageDetails;
	private VenueImageView mBackImageView;
	private VenueTextView mMessageHeader;
	private VenueTextView mMessageDescription;
	/**
	 * Model whose message list is reversed and republished; setData replaces it on each bind.
	 */
	private Messages mMessages;

	public MenuMessagesViewHolder(View view, Messages messages, OnMessageItemListener onMessageItemListener) {
		super(view);
		mMergeAdapter = new RecyclerViewMergeAdapter();
		mRecyclerView = mView.findViewById(R.id.list);
		mSwipeContainer = mView.findViewById(R.id.swipeContainer);
		mOnMessageItemListener = onMessageItemListener;
		mMessages = messages;

		mLayoutMessageDetails = mView.findViewById(R.id.layoutMessageDetails);
		mBackImageView = mView.findViewById(R.id.backImageView);
		mMessageHeader = mView.findViewById(R.id.messageHeader);
		mMessageDescription = mView.findViewById(R.id.messageDescription);
		mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The rows are rebuilt in the getPushMessages callback, once the fetched messages
				// have been stored.
				refreshList();
			}
		});
		setData(view.getContext(), messages);
	}

	@Override
	public void setData(final Context context, Messages messages) {
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(mMergeAdapter);


		mMessages = messages;
		List<Message> messages1 = messages.getMessages();
		mContext = context;
		Collections.reverse(messages1);
		publishInList(messages1, messages);
	}

	public void notifyAdapter() {
		mMergeAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts a fetch and then, without waiting for it, clears and rebuilds the rows from the
	 * current mMessages. Messages fetched here are only stored, because the swipe indicator is not
	 * showing when the fetch returns.
	 */
	public void callPublishList() {
		List<Message> messages1 = mMessages.getMessages();
		Collections.reverse(messages1);
		refreshList();
		mMergeAdapter.clear();
		publishInList(messages1, mMessages);
	}

	private void refreshList() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// Builds a window from three months before now to three months after now. The same
		// Calendar is shifted by -3 and then by +6 months, so the end date lands three months
		// ahead of the current time.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -3);
		String givenDateString = df.format(cal.getTime());

		cal.add(Calendar.MONTH, +6);
		String endDateString = df.format(cal.getTime());

		ServiceHandler.getInstance(mContext).getPushMessages(givenDateString, endDateString, new OnGetResponseCallback<List<Message>>() {

			@Override
			public void onSuccess(List<Message> messagesList) {
				// Sorting first makes messages reach addToMessages in the order that
				// MessageSentTimeComparator defines.
				Collections.sort(messagesList, new MessageSentTimeComparator());
				for (Message item : messagesList) {
					// Only sent time, title and body are copied from the fetched message; each
					// stored copy starts unread and not deleted.
					Message msg = new Message();
					msg.setSentTime(item.getSentTime());
					msg.setTitle(item.getTitle());
					msg.setBody(item.getBody());
					msg.setRead(false);
					msg.setDeleted(false);
					MessagesHandler.getInstance(mContext).getMessages().addToMessages(msg, mContext);
				}
				// True only when the refresh began with a swipe; callPublishList has already
				// rebuilt the rows itself, so in that case this step is skipped.
				if (mSwipeContainer.isRefreshing()) {
					List<Message> messages1 = mMessages.getMessages();
					Collections.reverse(messages1);
					mMergeAdapter.clear();
					publishInList(messages1, mMessages);
					mSwipeContainer.setRefreshing(false);
				}
			}

			@Override
			public void onError(Throwable e) {
				Timber.d("BaseActivity getPushMessages ERROR");
				mSwipeContainer.setRefreshing(false);
			}
		});
	}

	private void publishInList(List<Message> messages1, final Messages messages) {
		messages.sortMessages();
		for (final Message message : messages1) {
			// Each row is inflated without a parent. Its click listener fills the shared detail
			// header and body, notifies the owner, slides to the detail pane, arms the back button
			// and marks the message read in the Messages model.
			View view = new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_menu_messages_item, null), message, new OnClickListener() {
				@Override
				public void onClick(Onclick onclick) {
					mMessageHeader.setText(message.getTitle());
					mMessageDescription.setText(message.getBody());
					if (mOnMessageItemListener != null) {
						mOnMessageItemListener.onClickItem(message);
					}

					if (mLayoutMessageList != null) {
						mLayoutMessageList.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top));
						mLayoutMessageList.setVisibility(View.GONE);
						mLayoutMessageDetails.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom));
						mLayoutMessageDetails.setVisibility(View.VISIBLE);
					}
					// Set again on every row click, which replaces the previous listener; the back
					// button only slides the panes back.
					mBackImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mLayoutMessageList.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top));
							mLayoutMessageList.setVisibility(View.VISIBLE);
							mLayoutMessageDetails.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom));
							mLayoutMessageDetails.setVisibility(View.GONE);
						}
					});
					messages.setIsRead(message);
				}
			}, new View.OnLongClickListener() {
				// MessageViewHolder never calls this listener; passing a non-null one is what
				// allows long-press selection in that row.
				@Override
				public boolean onLongClick(View view) {
					return false;
				}
			}).getView();
			view.setTag(message.getCreatedTime());
			mMergeAdapter.addView(view);
		}
		mMergeAdapter.setUndoOn(true);
	}

}
