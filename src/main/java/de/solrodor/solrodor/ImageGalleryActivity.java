package de.solrodor.solrodor;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import de.solrodor.solrodor.adapter.ImagePagerFullAdapter;
import de.solrodor.solrodor.helper.H;

import java.util.ArrayList;

/**
 * Shows a list of image URLs in a swipeable pager. The URL list and the index to open first come
 * from the launching intent's extras. The screen orientation follows the device sensor.
 */
public class ImageGalleryActivity extends FragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		setContentView(R.layout.activity_image_gallery);
		
		Bundle extras = getIntent().getExtras();
		// Both extras are read without checks, so the launching intent must supply them.
		int currentPos = extras.getInt("extra current img pos");
		ArrayList<String> imgUrls = extras.getStringArrayList("extra img urls");
		
		// Logs each URL with its list index, which is the same index the pager uses for
		// currentPos.
		H.info("imgUrls:");
		for(int i=0;i<imgUrls.size();i++) {
			H.info(i + ": " + imgUrls.get(i));
		}
		
		ImagePagerFullAdapter imageAdapter = new ImagePagerFullAdapter(getApplicationContext(), imgUrls);
		ViewPager imagePager = (ViewPager)findViewById(R.id.view_pager);
		imagePager.setAdapter(imageAdapter);
		// start on the image that was selected
		imagePager.setCurrentItem(currentPos);
	}

}
