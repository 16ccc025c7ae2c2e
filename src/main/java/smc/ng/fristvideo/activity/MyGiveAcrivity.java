/*
 * Hosts a two-page ViewPager with "send" and "get" tabs, a sliding underline, and header shortcuts
 * to help and withdrawal screens. onCreate builds the views and pager first and only then sizes
 * the underline, because tableline is looked up in intUI. Tapping a tab and changing the pager's
 * scroll state both apply the same header update: one shortcut is shown, and the active tab label
 * is enlarged. This keeps the header in step whether the page changed by tap or by swipe.
 */
package smc.ng.fristvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import smc.ng.activity.my.help.HelpActivity;
import smc.ng.data.Public;
import smc.ng.fristvideo.adapter.MyGivePagerAdapter;
import smc.ng.yuetv.a.R;

public class MyGiveAcrivity extends FragmentActivity  implements
View.OnClickListener{
	private ImageView mygive_back_iv;
	private ViewPager vpager;
	/**
	 * Pager positions used with setCurrentItem and compared against getCurrentItem.
	 */
	public static final int PAGE_ONE = 0;
	public static final int PAGE_TWO = 1;
	private View tableline;
	private int tabLineLength;
	private TextView get_tv,send_tv,help_tv,tixian_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mygive);
		intUI();
		initTabLine();
	}
	
	private void initTabLine() {
		Display display = getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// The underline takes a third of the screen width, e.g. 360 px on a 1080 px display.
		tabLineLength = outMetrics.widthPixels / 3;
		ViewGroup.LayoutParams lp = tableline
				.getLayoutParams();
		lp.width = tabLineLength;
		tableline.setLayoutParams(lp);
	}
	
	
	private void intUI(){
		TextView title = (TextView)findViewById(R.id.title);
		title.setTextSize(Public.textSize_34px);
		// The second call replaces the first, so the title ends at 20 sp; the same pattern sets
		// send_tv, help_tv and tixian_tv.
		title.setTextSize(20);
		send_tv = (TextView)findViewById(R.id.send_tv);
		send_tv.setTextSize(Public.textSize_28px);
		send_tv.setTextSize(18);
		get_tv = (TextView)findViewById(R.id.get_tv);
		get_tv.setTextSize(Public.textSize_28px);
		vpager = (ViewPager)findViewById(R.id.vpager);
		mygive_back_iv = (ImageView)findViewById(R.id.mygive_back_iv);
		help_tv = (TextView)findViewById(R.id.help_tv);
		help_tv.setTextSize(Public.textSize_28px);
		help_tv.setTextSize(16);
		tixian_tv = (TextView)findViewById(R.id.tixian_tv);
		tixian_tv.setTextSize(Public.textSize_28px);
		tixian_tv.setTextSize(16);
		tableline = findViewById(R.id.tableline);
		mygive_back_iv.setOnClickListener(this);
		send_tv.setOnClickListener(this);
		get_tv.setOnClickListener(this);
		help_tv.setOnClickListener(this);
		tixian_tv.setOnClickListener(this);
		
		
		MyGivePagerAdapter adapter = new MyGivePagerAdapter(getSupportFragmentManager());
		vpager.setAdapter(adapter);
		vpager.setCurrentItem(0);
		vpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

				// Keys off the pager's current item rather than the scroll state argument, so the
				// header is reapplied on every state change (dragging, settling, idle).
				switch (vpager.getCurrentItem()) {
				case PAGE_ONE:
					tixian_tv.setVisibility(View.GONE);
					help_tv.setVisibility(View.VISIBLE);
					send_tv.setTextSize(18);
					get_tv.setTextSize(15);
					vpager.setCurrentItem(PAGE_ONE);
					break;
				case PAGE_TWO:
					tixian_tv.setVisibility(View.VISIBLE);
					help_tv.setVisibility(View.GONE);
					get_tv.setTextSize(18);
					send_tv.setTextSize(15);
					vpager.setCurrentItem(PAGE_TWO);
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// The underline only moves while position 0 is the left page, shifting by half the
				// screen width times the offset, e.g. 1080 px at offset 0.5 gives 270 px.
				if (arg0 == 0) {
					int xx = getWindowManager().getDefaultDisplay().getWidth()/2;
					int x = (int) (xx * arg1);
					tableline.setTranslationX(x);
				}
			}

			@Override
			public void onPageSelected(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mygive_back_iv:
			MyGiveAcrivity.this.finish();
			break;
		case R.id.send_tv:
			tixian_tv.setVisibility(View.GONE);
			help_tv.setVisibility(View.VISIBLE);
			vpager.setCurrentItem(PAGE_ONE);
			send_tv.setTextSize(18);
			get_tv.setTextSize(15);
			// Only the tapped tab's color is set here; the other tab's color is not touched.
			send_tv.setTextColor(getResources().getColor(R.color.black));
        	break;
		case R.id.get_tv:
			tixian_tv.setVisibility(View.VISIBLE);
			help_tv.setVisibility(View.GONE);
			vpager.setCurrentItem(PAGE_TWO);
			get_tv.setTextSize(18);
			send_tv.setTextSize(15);
			get_tv.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.help_tv:
			// Help is only reachable on page one, because help_tv is hidden on page two.
			Intent intent = new Intent(MyGiveAcrivity.this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.tixian_tv:
			// Withdrawal is only reachable on page two, where tixian_tv is made visible.
			Intent intent2 = new Intent(MyGiveAcrivity.this, WithDrawalsActivity.class);
			startActivity(intent2);
			break;
		}
	}
}
