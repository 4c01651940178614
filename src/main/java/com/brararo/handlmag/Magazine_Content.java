/*
 * Shows the pages of one magazine in a ViewPager, with CustomPagerAdapter given the magazine_id
 * extra to load them.
 */
package com.brararo.handlmag;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

/**
 * Pages through the stored pages of the magazine named by the "magazine_id" extra.
 */
public class Magazine_Content extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_content);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// Without the extra, getStringExtra returns null, and that null is passed on.
		pager.setAdapter(new CustomPagerAdapter(this, getIntent().getStringExtra("magazine_id")));
	}
}
