/*
 * Binds a Voucher to a card showing its upper-cased header, its teaser and a background image,
 * hiding each text when it is empty. A card tap, when a callback was given, sends an Onclick
 * holding the voucher id and the action tag "CALL_VOUCHER_CLAIM", together with the header, the
 * image path and this row's image view in its transition fields. Each child view is checked for
 * null before use, so layouts without a title, body or image still bind.
 */
package dk.oblarel.venue.mvp.views.listitems;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.Voucher;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueTextView;

public class VoucherViewHolder extends BaseViewHolder<Voucher> {
	private VenueTextView mTitleText;
	private VenueTextView mBodyText;
	private VenueImageView mBackgroundImage;

	private StorageHandler mStorageHandler;

	public VoucherViewHolder(View view, Voucher viewItem, OnClickListener callback) {
		super(view);

		mTitleText = mView.findViewById(R.id.titleText);
		mBodyText = mView.findViewById(R.id.bodyText);
		mBackgroundImage = mView.findViewById(R.id.backgroundImage);

		setData(view.getContext(), viewItem, callback);
	}

	@Override
	public void setData(Context context, Voucher viewItem) {
		setData(context, viewItem, null);
	}

	public void setData(Context context, final Voucher viewItem, final OnClickListener callback) {
		mStorageHandler = StorageHandler.getInstance(context);

		// A null voucher leaves the views showing whatever they held before; the click listener
		// below is still replaced.
		if (viewItem != null) {
			if (mTitleText != null) {
				// toUpperCase without a Locale follows the device's default locale; visibility is
				// decided from the original header.
				mTitleText.setText(viewItem.getHeader().toUpperCase());
				mTitleText.setVisibility(TextUtils.isEmpty(viewItem.getHeader()) ? View.GONE : View.VISIBLE);
			}

			if (mBodyText != null) {
				mBodyText.setText(viewItem.getTeaser());
				mBodyText.setVisibility(TextUtils.isEmpty(viewItem.getTeaser()) ? View.GONE : View.VISIBLE);
			}

			if (mBackgroundImage != null) {
				// ImageLoadHelper receives the context, target view and image path from the
				// voucher.
				ImageLoadHelper.load(context, mBackgroundImage, viewItem.getBackgroundImage());
			}
		}

		// The listener is installed even without a callback, in which case a tap does nothing.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					Onclick onclick = new Onclick(viewItem.getId(), "CALL_VOUCHER_CLAIM");
					onclick.setTransitionTitle(viewItem.getHeader());
					onclick.setTransitionImagePath(viewItem.getBackgroundImage());
					// The live image view of this row is passed along with the data, not a copy of
					// its image.
					onclick.setTransitionImageView(mBackgroundImage);

					callback.onClick(onclick);
				}
			}
		});
	}
}
