/*
 * Loads a URL or a drawable resource into an ImageView through either Picasso or Glide, and falls
 * back to a placeholder drawable when the URL is null or empty. The overloads differ in which
 * library they reach: the one taking a Picasso Transformation goes to the Picasso method, while
 * the plain URL, URL-plus-placeholder and Glide Transformation overloads go to the Glide method.
 * Both URL methods ignore a null ImageView.
 */
package dk.oblarel.venue.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import dk.oblarel.venue.R;

import timber.log.Timber;

public abstract class ImageLoadHelper {

	public enum ImageLoadType {
		PICASSO,
		GLIDE;
	}

	public static void load(final Context context, final ImageView imageView, final String url) {

		// The argument types (String, null, int, boolean) match the six-argument Glide method, so
		// this plain call is served by Glide, not Picasso.
		ImageLoadHelper.load(context, imageView, url, null, R.drawable.missingimage, true);
	}
	

	public static void load(final Context context, final ImageView imageView, final Transformation transformations, final String url) {
		// Five arguments with a Picasso Transformation select the Picasso method below, with the
		// missing-image drawable as the fallback.
		ImageLoadHelper.load(context, imageView, url, transformations, R.drawable.missingimage);
	}
	


	public static void load(final Context context, final ImageView imageView, final String url, final int drawableResourcePlaceHolder) {
		ImageLoadHelper.load(context, imageView, url, null, drawableResourcePlaceHolder, true);
	}
	

	public static void load(final Context context, final ImageView imageView, final String url, final Transformation transformations, final int drawableResourcePlaceHolder) {

		if (imageView != null) {
			if (url != null && url.length() > 0) {
				Timber.d("Image load: " + url);
				if (transformations != null) {
					// Picasso.get() returns the library's shared singleton, so this path does not
					// use the Context.
					Picasso.get().load(url).transform(transformations).into(imageView);
				} else {
					Picasso.get().load(url).into(imageView);
				}
			} else {
				// When url is null or empty, the placeholder resource itself is loaded, and the
				// transformation is still applied if one is given.
				if (transformations != null) {
					Picasso.get().load(drawableResourcePlaceHolder).transform(transformations).into(imageView);
				} else {
					Picasso.get().load(drawableResourcePlaceHolder).into(imageView);
				}
			}
		}
	}

	//**********************************************
	//*
	//* Load images using Glide
	//*
	//  **********************************************

	public static void load(final Context context, final ImageView imageView, final com.bumptech.glide.load.Transformation transformations, final String url) {

		ImageLoadHelper.load(context, imageView, url, transformations, R.drawable.missingimage, false);
	}
	

	public static void load(final Context context, final ImageView imageView, final String url, final com.bumptech.glide.load.Transformation transformations, final int drawableResourcePlaceHolder, final boolean useHttpCache) {

		if (imageView != null) {
			if (url != null && url.length() > 0) {
				Timber.d("Image load: " + url);
				// DiskCacheStrategy.ALL makes Glide keep both the downloaded original and the
				// transformed results in its disk cache.
				Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
				if (transformations != null) {
					
					Glide.with(context).load(url).transform(transformations).into(imageView);
				} else {
					Glide.with(context).load(url).into(imageView);
				}
			} else {
				if (transformations != null) {
					Glide.with(context).load(drawableResourcePlaceHolder).into(imageView);
				} else {
					Glide.with(context).load(drawableResourcePlaceHolder).into(imageView);
				}
			}
		}
	}
	
	

	
	public static void load(final Context context, final ImageView imageView, final int imageResource) {
		Glide.with(context).load(imageResource).into(imageView);
	}

	
	public static void load(final Context context, final ImageView imageView, final com.bumptech.glide.load.Transformation transformation, final int imageResource) {
		// A null transformation falls back to a plain load of the same resource.
		if (transformation != null) {
			Glide.with(context).load(imageResource).transform(transformation).into(imageView);
		} else {
			Glide.with(context).load(imageResource).into(imageView);
		}
	}


	
}
