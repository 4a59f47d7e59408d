/*
 * Pages through full-size images, one page per URL in the given list. Each page inflates an image
 * layout and starts an ImageFetcher that downloads and scales the image and sets it as the
 * ImageView background. Decoded drawables are kept in a per-adapter map keyed by the normalized
 * URL, so returning to a page skips the download. Pages are added in instantiateItem and removed
 * in destroyItem, and no pager state is saved.
 */
package de.solrodor.solrodor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ImagePagerFullAdapter extends PagerAdapter {

	private final Context mContext;
	private final ArrayList<String> mImgUrls;
	/**
	 * Keyed by the URL after the scheme prefix is added; entries are never evicted, so the map
	 * grows with each distinct image shown.
	 */
	private final HashMap<String, Drawable> mImageCache;

	public ImagePagerFullAdapter(Context context, ArrayList<String> imgUrls) {
		this.mContext = context;
		mImgUrls = imgUrls;
		mImageCache = new HashMap<String, Drawable>();
	}

	@Override
	public int getCount() {
		return mImgUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the key object and the view are the
		// same instance.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public View instantiateItem(ViewGroup collection, int position) {
		
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added to the pager explicitly.
		View view = inflater.inflate(R.layout.layout_image_fling, null);
		
		ImageView image = (ImageView) view.findViewById(R.id.img_prev);
		new ImageFetcher(mImgUrls.get(position), image).execute();
		collection.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object object) {
		collection.removeView((View) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
	}
	
	private class ImageFetcher extends AsyncTask<Void, Void, Drawable> {

		private final ImageView mView;
		private String mUrl;

		public ImageFetcher(String url, ImageView view) {
			mUrl = url;
			mView = view;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://"))
				mUrl = "http://" + mUrl;
			
			Drawable bgDw; 
			// Failed downloads store nothing, so the next visit to that page tries again.
			if (mImageCache.containsKey(mUrl)) {
				bgDw = mImageCache.get(mUrl);
			} else {
				try {
					InputStream is = (InputStream) new URL(mUrl).getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					bitmap = H.scaleCenter(bitmap, mView.getHeight(), mView.getWidth(), false);
					bgDw = new BitmapDrawable(mContext.getResources(), bitmap);
					mImageCache.put(mUrl, bgDw);
				} catch (Exception e) {
					e.printStackTrace();
					bgDw = null;
				}
			}
			return bgDw;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			if (result != null) 
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					mView.setBackgroundDrawable(result);
				else
					mView.setBackground(result);
		}
	}

}
