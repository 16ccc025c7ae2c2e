/*
 * Shows the details of the album held by VideoPlayerActivity. onCreateView only inflates the
 * layout and looks up the text views. refresh, when the fragment is attached, copies albumInfo
 * from the activity, hides adContainer, loads the detail-page ad and fills each view. Nothing is
 * displayed until refresh runs after the views exist and while the activity's albumInfo is
 * non-null.
 */
package com.ng.activity.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ng.activity.player.VideoPlayerActivity;
import com.jalnefen.pms.core.pojo.AlbumInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.ql.utils.http.Request;
import org.ql.views.gifview.GifView;

public final class AlbumInfoFragment extends BaseFragment {

	@Override
	public final void refresh() {
		// Skips everything when the fragment is detached, when the activity has no albumInfo, or
		// before onCreateView has set adContainer.
		if (getActivity() != null) {
			VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
			albumInfo = activity.albumInfo;
			if (albumInfo != null && adContainer != null) {
				adContainer.setVisibility(8);
				Request request = activity
						.createAdRequest("获取剧集详情页广告",
								"/pms-service/ads/album/album_detail");
				activity.loadAd(request, rootView);
				// Appending to a StringBuilder turns any field type into text; a null value
				// becomes the text "null".
				albumNameView.setText((new StringBuilder()).append(
						albumInfo.getAlbumName()).toString());
				createTimeView
						.setText((new StringBuilder())
								.append(dateFormat.format(albumInfo
										.getCreateTime())).toString());
				descriptionView.setText((new StringBuilder()).append(
						albumInfo.getDescription()).toString());
				directorView.setText(albumInfo.getDirector());
				artistView.setText((new StringBuilder()).append(
						albumInfo.getArtist()).toString());
				copyrightView.setText((new StringBuilder()).append(
						albumInfo.getCopyright()).toString());
				areaView.setText((new StringBuilder()).append(
						albumInfo.getArea()).toString());
				totalView.setText((new StringBuilder()).append(
						albumInfo.getTotal()).toString());
				upCountView.setText((new StringBuilder()).append(
						albumInfo.getUpCount()).toString());
				downCountView.setText((new StringBuilder()).append(
						albumInfo.getDownCount()).toString());
			}
		}
	}

	/**
	 * Static, so one formatter is shared by every instance of this fragment.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private AlbumInfo albumInfo;
	private TextView albumNameView;
	private TextView areaView;
	private TextView artistView;
	private TextView copyrightView;
	private TextView createTimeView;
	private TextView descriptionView;
	private TextView directorView;
	private TextView downCountView;
	private View adContainer;
	private View rootView;
	private TextView totalView;
	private TextView upCountView;

	/**
	 * Takes no arguments, because all data comes from the activity when refresh runs.
	 */
	public static AlbumInfoFragment newInstance() {
		AlbumInfoFragment f = new AlbumInfoFragment();
		return f;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(2130903087, null, false);
		adContainer = rootView.findViewById(2131296327);
		albumNameView = (TextView) rootView.findViewById(2131296443);
		directorView = (TextView) rootView.findViewById(2131296445);
		artistView = (TextView) rootView.findViewById(2131296447);
		createTimeView = (TextView) rootView.findViewById(2131296449);
		copyrightView = (TextView) rootView.findViewById(2131296455);
		descriptionView = (TextView) rootView.findViewById(2131296361);
		areaView = (TextView) rootView.findViewById(2131296451);
		totalView = (TextView) rootView.findViewById(2131296453);
		upCountView = (TextView) rootView.findViewById(2131296457);
		downCountView = (TextView) rootView.findViewById(2131296459);
		return rootView;
	}

	@Override
	public final void onDestroyView() {
		((GifView) rootView.findViewById(2131296440)
				.findViewById(2131296374)).destroy();
		super.onDestroyView();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
