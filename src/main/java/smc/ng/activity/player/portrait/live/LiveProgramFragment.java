/*
 * Shows one day's live program list as a page of the live pager, using program data held by the
 * player activity. The list's adapter and item click listener both come from the activity's
 * LiveProgramsData for the page's week index. A refresh listener then switches between the list
 * and the empty text for this page's own day. When this page is today, it also scrolls to the
 * program now playing. The activity and week come from newInstance, or from getActivity() and the
 * arguments bundle when the fragment is rebuilt without it.
 */
package smc.ng.activity.player.portrait.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

/**
 * 直播-节目单-页
 */

public class LiveProgramFragment extends Fragment {

    /**
     * Set through newInstance. A fragment the system recreates takes it from getActivity() in
     * onCreateView, and the week from its arguments.
     */
    private VideoPlayerActivity activity;
    private ListView listView;
    private TextView empty;
    private int week;

    /**
     * week is kept both in the field and in the arguments bundle, so a fragment rebuilt without
     * this factory can still read it in onCreateView.
     */
    public static LiveProgramFragment newInstance(VideoPlayerActivity activity, int week) {
        LiveProgramFragment liveProgramFragment = new LiveProgramFragment();
        liveProgramFragment.activity = activity;
        liveProgramFragment.week = week;
        Bundle args = new Bundle();
        args.putInt("week", week);
        liveProgramFragment.setArguments(args);
        return liveProgramFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.pager_live_program, null);
        empty = (TextView) view.findViewById(R.id.empty);
        empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        empty.setText("节目单走丢了，搜寻中...");
        listView = (ListView) view.findViewById(R.id.list);

        if (activity == null) {
            activity = (VideoPlayerActivity) getActivity();
            if (getArguments() != null) {
                week = getArguments().getInt("week", week);
            }
        }

        // week is the pager position from 0 to 6, and it selects which day's adapter this page
        // shows.
        listView.setAdapter(activity.getVideoInfo().getLiveProgramsData().getLiveProgramAdapter(week));
        listView.setOnItemClickListener(activity.getVideoInfo().getLiveProgramsData().onItemClickListener);

        // The listener receives the index of the day that was refreshed. Only a refresh of this
        // page's own day changes which of the list or the empty text is visible.
        activity.getVideoInfo().getLiveProgramsData().addOnRefreshDayListener(new LiveProgramsData.OnRefreshListener() {
            @Override
            public void refresh(int day) {
                if (week == day) {
                    if (activity.getVideoInfo().getLiveProgramsData().getLiveProgramAdapter(day).isEmpty()) {
                        listView.setVisibility(View.INVISIBLE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
                // This check ignores the refreshed day, so today's page scrolls back to the
                // playing program's position whenever any day reloads.
                if (week == activity.getVideoInfo().getLiveProgramsData().getToday()) {
                    // 自动跳转到正在播放的节目
                    listView.setSelection(activity.getVideoInfo().getLiveProgramsData().getPlayingLiveProgram());
                }
            }
        });

        return view;
    }
}
