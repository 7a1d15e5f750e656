/*
 * Binds a news card with an uppercased title, a body, and a background image, and chooses what a
 * click does from the item's action type. For "sellable" and "event" it looks up cached data read
 * through StorageHandler and attaches a listener only if an entry whose id matches the numeric
 * action target is found. The url types either hand a CALL_WEBVIEW Onclick to the callback or
 * start WebViewActivity directly. Any other type throws IllegalStateException.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.Event;
import dk.oblarel.venue.models.venueapi.News;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.mvp.views.activities.WebViewActivity;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueTextView;

public class NewsViewHolder extends BaseViewHolder<News> {

	private VenueTextView mTitleText;
	private VenueTextView mBodyText;
	private VenueImageView mBackgroundImage;
	private StorageHandler mStorageHandler;

	public NewsViewHolder(View view, News data, OnClickListener cb) {
		super(view);
		mTitleText = mView.findViewById(R.id.titleText);
		mBodyText = mView.findViewById(R.id.bodyText);
		mBackgroundImage = mView.findViewById(R.id.backgroundImage);
		setData(view.getContext(), data, cb);
	}

	@Override
	public void setData(Context context, News data) {
		setData(context, data, null);
	}

	/**
	 * When the action is null, or a cached lookup finds no match, this method sets no click
	 * listener, so any listener set earlier on mView stays.
	 */
	public void setData(final Context context, final News data, final OnClickListener cb) {
		mStorageHandler = StorageHandler.getInstance(context);

		if (data != null) {
			if (mTitleText != null) {
				// A null title gives null text, and a null or empty title hides the view.
				mTitleText.setText(data.getTitle() != null ? data.getTitle().toUpperCase() : null);
				mTitleText.setVisibility((TextUtils.isEmpty(data.getTitle())) ? View.GONE : View.VISIBLE);
			}
			if (mBodyText != null) {
				mBodyText.setText(data.getBody());
				mBodyText.setVisibility((TextUtils.isEmpty(data.getBody())) ? View.GONE : View.VISIBLE);
			}
			if (mBackgroundImage != null) {
				ImageLoadHelper.load(context, mBackgroundImage, data.getImage());
			}

			if (data.getAction() != null) {
				if (data.getAction().getType().equals("sellable")) {
					// Read stored sellables list
					Sellable[] storedSellables = mStorageHandler.readFile(Sellable[].class, "Cache", "Sellables");

					if (storedSellables != null) {
						for (final Sellable targetSellable : storedSellables) {
							// The target is parsed as an int for each entry checked, so a
							// non-numeric target throws NumberFormatException, but only when there
							// is at least one entry to compare. The first matching id wins because
							// of the break.
							if (targetSellable.getId() == Integer.parseInt(data.getAction().getTarget())) {
								mView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										if (cb != null) {
											// The callback gets the sellable id with
											// "CALL_SHOPPRODUCTDETAILS", along with its name, its
											// image path and the card's image view.
											Onclick onclick = new Onclick(targetSellable.getId(), "CALL_SHOPPRODUCTDETAILS");
											onclick.setTransitionTitle(targetSellable.getName());
											onclick.setTransitionImagePath(targetSellable.getAppData().getImage());
											onclick.setTransitionImageView(mBackgroundImage);
											cb.onClick(onclick);
										}
									}

								});
								break;
							}
						}
					}
				} else if (data.getAction().getType().equals("event")) {
					// Read stored customerproducts
					CustomerProducts storedCustomerProducts = mStorageHandler.readFile(CustomerProducts.class, "Cache", "CustomerProducts");

					if (storedCustomerProducts != null) {
						// Same lookup as for sellables, but over all events in the cached
						// CustomerProducts; a match produces "CALL_TICKETFLOW" with the event
						// title and background image.
						for (final Event targetEvent : storedCustomerProducts.getAllEvents()) {
							if (targetEvent.getId() == Integer.parseInt(data.getAction().getTarget())) {
								mView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										if (cb != null) {
											Onclick onclick = new Onclick(targetEvent.getId(), "CALL_TICKETFLOW");
											onclick.setTransitionTitle(targetEvent.getTitle());
											onclick.setTransitionImagePath(targetEvent.getBackgroundImage());
											onclick.setTransitionImageView(mBackgroundImage);
											cb.onClick(onclick);
										}
									}

								});
								break;
							}
						}
					}
				} else if (data.getAction().getType().equals("none")) {
					// An empty listener keeps the card clickable, does nothing on click, and
					// replaces any earlier listener.
					mView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
				} else if (data.getAction().getType().equals("url")) {
					// "url" and "url_external" are handled the same way, through the callback.
					OpenUrlExternal(data, cb);
				} else if (data.getAction().getType().equals("url_external")) {
					OpenUrlExternal(data, cb);
				} else if (data.getAction().getType().equals("url_internal")) {
					OpenUrlInternal(context, data, cb);
				} else {
					// Types are compared case-sensitively, so "URL" ends up here and throws.
					throw new IllegalStateException("News item is not null, but its type is not recognized: " + data.getAction().getType());
				}
			}
		}
	}

	/**
	 * Ignores cb: a click starts WebViewActivity directly, with the action target in the
	 * "WEBVIEW_URL" extra.
	 */
	private void OpenUrlInternal(final Context context, final News data, final OnClickListener cb) {
		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent webViewActivity = new Intent(context, WebViewActivity.class);
				webViewActivity.putExtra("WEBVIEW_URL", data.getAction().getTarget());
				context.startActivity(webViewActivity);
			}

		});
	}

	/**
	 * The callback gets the news id, "CALL_WEBVIEW" and the target URL, plus the title, image path
	 * and image view. With a null cb the click does nothing.
	 */
	private void OpenUrlExternal(final News data, final OnClickListener cb) {
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb != null) {
					Onclick onClick = new Onclick(data.getId(), "CALL_WEBVIEW", data.getAction().getTarget());
					onClick.setTransitionTitle(data.getTitle());
					onClick.setTransitionImagePath(data.getImage());
					onClick.setTransitionImageView(mBackgroundImage);
					cb.onClick(onClick);
				}
			}
		});
	}
}
