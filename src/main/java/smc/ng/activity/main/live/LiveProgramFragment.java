/*
 * Shows one day's program list inside LiveProgramActivity. It takes its list adapter and click
 * listener from the shared LiveProgramsData for its week index, selects that week, and registers a
 * refresh listener. When its own day refreshes, the listener swaps between the list and the empty
 * message, and on today's page it scrolls to the program now playing.
 */
package smc.ng.activity.main.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class LiveProgramFragment extends Fragment {

    private ListView listView;
    private TextView empty;
    private VideoInfo info;
    private int week;// 0123456

    /**
     * The week is kept in the arguments too. A fragment the system recreates takes it from there
     * in onCreateView, and info from its LiveProgramActivity.
     */
    public static LiveProgramFragment newInstance(VideoInfo info, int week) {
        LiveProgramFragment fragment = new LiveProgramFragment();
        fragment.info = info;
        fragment.week = week;
        Bundle args = new Bundle();
        args.putInt("week", week);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // empty holds the searching message, shown in place of the list when this day's adapter
        // has no entries.
        View view = View.inflate(getActivity(), R.layout.pager_live_program, null);
        empty = (TextView) view.findViewById(R.id.empty);
        empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        empty.setText("节目单走丢了，搜寻中...");
        listView = (ListView) view.findViewById(R.id.list);
        // A null info means the system rebuilt this fragment; the cast needs the host to be
        // LiveProgramActivity, whose VideoInfo must already exist.
        if (info == null) {
            info = ((LiveProgramActivity) getActivity()).getVideoInfo();
            week = getArguments().getInt("week");
        }
        listView.setAdapter(info.getLiveProgramsData().getLiveProgramAdapter(week));
        listView.setOnItemClickListener(info.getLiveProgramsData().onItemClickListener2);
        // Each page calls selectWeek with its own week as its view is created, independent of the
        // activity's onPageSelected.
        info.getLiveProgramsData().selectWeek(week);
        // A listener is added on each view creation, and it keeps using this fragment's listView
        // and empty fields.
        info.getLiveProgramsData().addOnRefreshDayListener(new LiveProgramsData.OnRefreshListener() {
            @Override
            public void refresh(int updateDay) {
                // Only the page whose week equals updateDay changes visibility; INVISIBLE keeps
                // the hidden view's space in the layout.
                if (week == updateDay) {
                    if (info.getLiveProgramsData().getLiveProgramAdapter(updateDay).isEmpty()) {
                        listView.setVisibility(View.INVISIBLE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
                // Runs whichever day was updated, so today's page scrolls to getPlayingLiveProgram
                // on every refresh.
                if (week == info.getLiveProgramsData().getToday()) {
                    listView.setSelection(info.getLiveProgramsData().getPlayingLiveProgram());
                }
            }
        });
        return view;
    }
}
