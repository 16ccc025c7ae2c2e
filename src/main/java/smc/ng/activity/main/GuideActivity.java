/*
 * Shows a swipeable run of full-screen guide images with a dot indicator, and tapping the last
 * image opens the main screen and closes this one. The indicator's radius and bottom margin scale
 * with screen width, and the indicator is handed to the flow view so the dots follow the page.
 */
package smc.ng.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ng.custom.view.viewflow.CircleFlowIndicator;
import com.ng.custom.view.viewflow.ViewFlow;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		int screenWidthPixels = Public.getScreenWidthPixels(this);
		CircleFlowIndicator indicator = (CircleFlowIndicator) findViewById(R.id.indicator);
		indicator.setVisibility(View.VISIBLE);
		// Radius is one eighty-eighth of the width: 1080 px gives 12.
		indicator.setRadius(screenWidthPixels/88);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
		// The margin is about a tenth of the width: 1080 / 10.7143 gives 100.8, cut to 100.
		layoutParams.bottomMargin = (int) (screenWidthPixels/10.7143);
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.view_flow);
		viewFlow.setFlowIndicator(indicator);
		viewFlow.setAdapter(new BaseAdapter() {
			
			// Page order follows this array, and its length sets the page count.
			private int[] imgs = new int[]{
					R.drawable.img_guide_1,
					R.drawable.img_guide_2,
					R.drawable.img_guide_3};
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Integer getItem(int position) {
				return imgs[position];
			}
			
			@Override
			public int getCount() {
				return imgs.length;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				// A new page view is built only when there is none to reuse; it fills the page and
				// stretches the image to fit.
				if (null == view) {
					view = new ImageView(GuideActivity.this);
					view.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
				}
				((ImageView)view).setImageResource(imgs[position]);
				// the last guide page opens the main screen when clicked
				if (imgs.length-1 == position) {
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(GuideActivity.this, MainActivity.class));
							finish();
						}
					});
				}
				return view;
			}
		});
	}
}
