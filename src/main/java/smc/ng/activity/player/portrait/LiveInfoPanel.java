/*
 * Drives the live-channel part of the portrait player page: channel header, a short program list,
 * and a slide-up panel with the full schedule. Program data and its adapters live in the
 * activity's LiveProgramsData; this class binds them to views and reacts to its refresh callback.
 * That callback selects the current tab and swaps between the short list and the empty message.
 * The full panel opens and closes with slide animations, and its trigger buttons stay disabled
 * until the animation ends so taps cannot start overlapping animations. updateVideoInfo fills the
 * header from the current channel.
 */
package smc.ng.activity.player.portrait;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.listview.LinearLayoutForListView;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.portrait.live.LiveProgramPagerAdapter;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class LiveInfoPanel {

	private VideoPlayerActivity activity;

	private ImageView liveIcon;
	private TextView liveName;
	private TextView liveSpectator;
	private TextView liveRewindEntrance;
	private TextView liveProgramMore;
	private TextView empty;
	private LinearLayoutForListView liveProgramList;
	private View liveProgramPanel;
	private View btnPanelClose;
	private TabPageIndicator indicator;
	private ViewPager viewPager;
	private LiveProgramPagerAdapter pagerAdapter;

	private Animation panelAnimIn;
	private Animation panelAnimOut;

	/**
	 * Views are found and wired immediately, so the passed view must already contain the live
	 * panel layout.
	 */
	public LiveInfoPanel(VideoPlayerActivity activity, View view) {
		this.activity = activity;
		initView(view);
	}

	private void initView(View view) {
		view.findViewById(R.id.live_panel).setVisibility(View.VISIBLE);
		view.findViewById(R.id.live_info_panel).setPadding(20, 30, 20, 30);

		((LinearLayout.LayoutParams) view.findViewById(R.id.live_info_panel).getLayoutParams()).bottomMargin = 20;

		liveIcon = (ImageView) view.findViewById(R.id.live_icon);
		liveName = (TextView) view.findViewById(R.id.live_name);
		liveName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		liveSpectator = (TextView) view.findViewById(R.id.live_spectator);
		liveSpectator.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		TextView programText = (TextView) view.findViewById(R.id.live_program_text);
		programText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		programText.setText("节目单");
		liveRewindEntrance = (TextView) view.findViewById(R.id.live_rewind_entrance);
		liveRewindEntrance.setOnClickListener(onClickListener);
		liveRewindEntrance.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		liveRewindEntrance.setText("往期回看");
		((View) liveRewindEntrance.getParent()).setPadding(20, 30, 20, 0);
		liveProgramMore = (TextView) view.findViewById(R.id.live_program_more);
		liveProgramMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		liveProgramMore.setText("+更多节目预告");
		liveProgramMore.setOnClickListener(onClickListener);
		liveProgramMore.setPadding(0, 20, 0, 20);
		empty = (TextView) view.findViewById(R.id.empty);
		empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		empty.setText("节目单走丢了，搜寻中...");
		((RelativeLayout.LayoutParams) empty.getLayoutParams()).height = Public.getScreenHeightPixels(activity) / 5;

		liveProgramList = (LinearLayoutForListView) view.findViewById(R.id.live_program_list);
		// The short list and the pager share one LiveProgramsData instance, so its selection and
		// refresh state drive both.
		liveProgramList.setAdapter(activity.getVideoInfo().getLiveProgramsData().getPartProgramAdapter());
		liveProgramList.setOnItemClickListener(activity.getVideoInfo().getLiveProgramsData().onItemClickListener);

		liveProgramPanel = view.findViewById(R.id.live_program_panel);
		liveProgramPanel.findViewById(R.id.live_program_text_panel).setPadding(20, 30, 20, 40);
		TextView liveProgramPanelText = (TextView) view.findViewById(R.id.live_program_panel_text);
		liveProgramPanelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		liveProgramPanelText.setText("节目单");
		btnPanelClose = view.findViewById(R.id.live_program_panel_close);
		btnPanelClose.setOnClickListener(onClickListener);

		pagerAdapter = new LiveProgramPagerAdapter(activity);

		viewPager = (ViewPager) view.findViewById(R.id.live_program_pager);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to seven pages on each side of the current one alive, so swiping between them
		// does not rebuild their views.
		viewPager.setOffscreenPageLimit(7);

		indicator = (TabPageIndicator) view.findViewById(R.id.live_program_indicator);
		// Tab strip height is a tenth of screen width, e.g. 108 px on a 1080 px wide screen.
		indicator.getLayoutParams().height = Public.getScreenWidthPixels(activity) / 10;
		indicator.setTextConfig(Public.textSize_34px, true);
		indicator.setVisibility(View.VISIBLE);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Tab changes are forwarded to LiveProgramsData by page index.
				activity.getVideoInfo().getLiveProgramsData().selectWeek(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Registering here replaces any listener set earlier on the same LiveProgramsData, and it
		// holds references to this panel's views.
		activity.getVideoInfo().getLiveProgramsData().setOnRefreshTodayListener(new LiveProgramsData.OnRefreshListener() {

			@Override
			public void refresh(int currentIndex) {
				indicator.setCurrentItem(currentIndex);
				if (activity.getVideoInfo().getLiveProgramsData().getPartProgramAdapter().isEmpty()) {
					liveProgramList.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				} else {
					empty.setVisibility(View.GONE);
					liveProgramList.setVisibility(View.VISIBLE);
				}
			}
		});

		initAnim();
	}

	private void initAnim() {
		panelAnimIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		panelAnimIn.setAnimationListener(animAdapter);
		panelAnimOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
		panelAnimOut.setAnimationListener(animAdapter);
	}

	public void updateVideoInfo() {
		// Uses the icon's current measured size, which is 0 × 0 if called before the view has been
		// laid out.
		String iconUrl = Public.addParamsToImageUrl(activity.getVideoInfo().getChannelInfo().getChannelLogo(), liveIcon.getWidth(),
				liveIcon.getHeight());
		activity.getAsyncImage().loadImage(iconUrl, new QLAsyncImage.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (null != bitmap) {
					liveIcon.setImageBitmap(bitmap);
				}
			}
		});

		liveName.setText(activity.getVideoInfo().getChannelInfo().getChannelName());

		liveSpectator.setText("20000人围观");

		// Called last, after the header has been filled from the channel info.
		activity.getVideoInfo().getLiveProgramsData().getPrograms();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both entry points open the same full schedule panel. Both are disabled until the
			// slide-in ends so a second tap cannot restart the animation.
			case R.id.live_rewind_entrance:
			case R.id.live_program_more:
				liveRewindEntrance.setEnabled(false);
				liveProgramMore.setEnabled(false);
				liveProgramPanel.setVisibility(View.VISIBLE);
				liveProgramPanel.startAnimation(panelAnimIn);
				break;
			case R.id.live_program_panel_close:
				// The panel stays visible during the slide-out and is set GONE only when that
				// animation ends.
				btnPanelClose.setEnabled(false);
				liveProgramPanel.startAnimation(panelAnimOut);
				break;
			}
		}
	};

	private AnimationAdapter animAdapter = new AnimationAdapter() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Any animation other than panelAnimIn is treated as the slide-out, since only these
			// two animations use this listener.
			if (panelAnimIn == animation) {
				liveRewindEntrance.setEnabled(true);
				liveProgramMore.setEnabled(true);
				liveProgramPanel.setVisibility(View.VISIBLE);
			} else {
				btnPanelClose.setEnabled(true);
				liveProgramPanel.setVisibility(View.GONE);
			}
		}

	};
}
