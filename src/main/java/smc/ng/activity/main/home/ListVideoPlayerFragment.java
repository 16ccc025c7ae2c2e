/*
 * Shows one section's videos as a pull-to-refresh list, ten per page, and plays them inline
 * through a list video player shared with the home pager's adapter. onCreateView wires the list's
 * refresh and load-more callbacks to getSectionContent, which fetches a page and either replaces
 * or extends the adapter's items depending on page. Each refresh or load-more first releases any
 * running VideoPlayer. The inner adapter binds each row's poster, title, praise, comment and share
 * controls, and its start button hands the row's screen container to the shared player.
 */
package smc.ng.activity.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.share.ShareActivity;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.player.VideoPlayer;
import smc.ng.player.concise.ListVideoPlayer;
import smc.ng.yuetv.a.R;

public class ListVideoPlayerFragment extends Fragment {

    // Plate show pattern
    public static final int SECTION_SHOW_MODE = 13;

    private QLAsyncImage asyncImage;
    private GestureQLXListView videoList;
    private VideoAdapter videoAdapter;
    private SectionInfo sectionInfo;                // Information sections
    private ListVideoPlayer listVideoPlayer;        // Video player
    /**
     * page counts load-more requests since the last refresh, and 0 means the next reply replaces
     * the list. totalCount is the server's item total from the latest reply, compared with the
     * loaded count to decide whether load-more stays enabled.
     */
    private int page, totalCount;

    /**
     * The player is the one the pager adapter shares across list-video pages. The section is kept
     * in the arguments too: a fragment the system recreates takes it from there in onCreateView,
     * and the player from the pager's adapter.
     */
    public static ListVideoPlayerFragment newInstance(ListVideoPlayer listVideoPlayer, SectionInfo sectionInfo) {
        ListVideoPlayerFragment fragment = new ListVideoPlayerFragment();
        fragment.listVideoPlayer = listVideoPlayer;
        fragment.sectionInfo = sectionInfo;
        Bundle args = new Bundle();
        args.putSerializable("sectionInfo", sectionInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // sectionInfo is only set by newInstance, so when it is null the fragment was not built
        // through it and both fields are restored here.
        if (sectionInfo == null) {
            sectionInfo = (SectionInfo) getArguments().getSerializable("sectionInfo");
            // The container is taken to be the home ViewPager whose adapter is a HomePagerAdapter;
            // any other parent fails this cast.
            listVideoPlayer = ((HomePagerAdapter) ((ViewPager) container).getAdapter()).getListVideoPlayer();
        }
        // Initialize asynchronous pictures
        asyncImage = new QLAsyncImage(getActivity());

        // Load layout
        View view = View.inflate(getActivity(), R.layout.pager_main_home_video_list, null);

        // Initializing the video list, set pull-down refresh, load more video data
        videoAdapter = new VideoAdapter();
        videoList = (GestureQLXListView) view.findViewById(R.id.video_list);
        videoList.setQLXViewListener(new QLXView.QLXViewListener() {

            @Override
            public void onRefresh() {
                // Shared playback is released before the list's rows are replaced.
                if (!VideoPlayer.isRelease()) {
                    VideoPlayer.release();
                }
                // Reset to 0 so the reply replaces the adapter's items instead of appending; the
                // request asks for page 1 with ten items.
                page = 0;
                getSectionContent(sectionInfo.getId(), 1, 10);
            }

            @Override
            public void onLoadMore() {
                if (!VideoPlayer.isRelease()) {
                    VideoPlayer.release();
                }
                // page is raised before the request, so the reply sees the new value. start is the
                // 1-based page number: the first load-more asks for page 2 and the second for
                // page 3, ten items each.
                getSectionContent(sectionInfo.getId(), ++page + 1, 10);
            }
        });
        videoList.setAdapter(videoAdapter);
        videoList.startRefresh();

        // Open the section page
        View btnSection = view.findViewById(R.id.btn_section);
        btnSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SectionActivity.class);
                intent.putExtra("parent", sectionInfo.isSectionParent());
                intent.putExtra("id", sectionInfo.getSectionId());
                startActivity(intent);
            }
        });
        ((RelativeLayout.LayoutParams) btnSection.getLayoutParams()).setMargins(20, 0, 0, 30);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The image loader is created anew in each onCreateView, so it is released with each view.
        asyncImage.release();
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    private void getSectionContent(int sectionId, int start, int limit) {
        QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
        httpUtil.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
        Map<String, Object> map = new HashMap<>();
        map.put("start", start);
        map.put("limit", limit);
        map.put("portalId", Public.portalId);
        map.put("id", sectionId);
        httpUtil.setEntity(map);
        httpUtil.startConnection(new QLHttpResult() {

            @Override
            public void reply(QLHttpReply qlHttpReply) {
                JSONObject jo = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                if (jo != null) {
                    // "[]" is passed as the default so that a missing list parses as an empty one.
                    String jsonObject = QLJsonUtil.doString(jo.get("jsonObject"), "[]");
                    totalCount = QLJsonUtil.doInt(jo.get("totalCount"));
                    List<SectionContentInfo> datas = Public.getGson().fromJson(jsonObject, new TypeToken<List<SectionContentInfo>>() {}.getType());
                    // With page 0 the parsed list becomes the adapter's list; on later pages it is
                    // appended to the existing one.
                    if (page == 0) {
                        videoAdapter.datas = datas;
                    } else {
                        videoAdapter.datas.addAll(datas);
                    }
                    videoAdapter.notifyDataSetChanged();
                    // Example: with totalCount 25, loading 20 items keeps load-more on, and once
                    // the next page brings the count to 25 it is turned off.
                    if (totalCount > videoAdapter.datas.size()) {
                        videoList.setPullLoadEnable(true);
                    } else {
                        videoList.setPullLoadEnable(false);
                    }
                }

                // Remember to set refresh completion
                videoList.stopRefresh();
                // Both indicators are stopped whether or not the reply parsed, so a reply with no
                // JSON object still ends the refresh or load-more.
                videoList.stopLoadMore();
            }
        });
    }

    /**
     * ListView data adapter
     */
    private class VideoAdapter extends BaseAdapter {

        /**
         * Replaced as a whole on refresh replies and appended to on load-more replies; every click
         * handler below reads it by position at click time.
         */
        private List<SectionContentInfo> datas;    // List data item

        public VideoAdapter() {
            datas = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public SectionContentInfo getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, not content ids.
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            Map<String, View> map;

            // Create the item view when there is no reusable one with its views collected
            if (convertView == null || (map = (Map<String, View>) convertView.getTag()) == null) {
                // Initializing ListItem
                convertView = View.inflate(getActivity(), R.layout.item_main_video_list_fragment, null);
                // Padding is in raw pixels: 30 below each row and 20 on either side of the video
                // bar.
                convertView.setPadding(0, 0, 0, 30);
                convertView.findViewById(R.id.video_bar).setPadding(20, 0, 20, 0);

                // Video name text size
                TextView tvName = ((TextView) convertView.findViewById(R.id.video_name));
                tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

                // Settings video launched
                View btnStart = convertView.findViewById(R.id.btn_start);
                // The start button carries the row's screen container in its tag, and its click
                // handler passes that view to the player as the place to play.
                btnStart.setTag(convertView.findViewById(R.id.screen_parent));

                // Collect View
                map = new HashMap<>();
                map.put("videoPoster", convertView.findViewById(R.id.video_poster));
                map.put("btnStart", btnStart);
                map.put("videoName", tvName);
                map.put("btnPraise", convertView.findViewById(R.id.btn_praise));
                map.put("btnComment", convertView.findViewById(R.id.btn_comment));
                map.put("btnShare", convertView.findViewById(R.id.btn_share));
                convertView.setTag(map);
            }

            // Rendered by the item data
            SectionContentInfo data = datas.get(position);

            // The thumbnail
            ImageView videoPoster = (ImageView) map.get("videoPoster");
            // The placeholder is set first so that a recycled row does not keep the previous
            // item's poster while the new one loads.
            videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
            Publics.glideImage(ListVideoPlayerFragment.this.getContext(), data.getCover(), videoPoster);

            // Set up an event to start the listener
            View viewStart = map.get("btnStart");
            viewStart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The start button is hidden once pressed. The player gets the row position,
                    // the screen container from the tag, the list, the section id, and the item's
                    // id and type.
                    v.setVisibility(View.INVISIBLE);
                    listVideoPlayer.onStart(position, (View) v.getTag(), (GestureQLXListView) parent, sectionInfo.getId(), datas.get(position).getId(), datas.get(position).getType());
                }
            });

            // The title of the video, set up a monitor event
            TextView tvName = (TextView) map.get("videoName");
            tvName.setText(data.getName());
            tvName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the title switches the player's screen for this row, using the same
                    // ids as the start button but no container view.
                    listVideoPlayer.switchScreen(position, sectionInfo.getId(), datas.get(position).getId(), datas.get(position).getType());
                }
            });

            // Praise
            ImageView btnPraise = (ImageView) map.get("btnPraise");
            if (!data.isQuery()) {
                // Query the praise state only once per item
                data.setQuery(true);
                // The looked-up state is stored on the item, so later binds of the same item reuse
                // it without asking PraiseManager again.
                data.setPraise(PraiseManager.getInstance().isPraise(data.getId(), data.getType()));
            }
            if (data.isPraise()) {
                btnPraise.setImageResource(R.drawable.btn_video_player_praise_press);
            } else {
                btnPraise.setImageResource(R.drawable.btn_video_player_praise_default);
            }
            btnPraise.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The stored flag blocks a second praise. On the first tap the icon changes,
                    // the praise is sent, and the flag is set so the row keeps the pressed icon
                    // when rebound.
                    if (datas.get(position).isPraise()) {
                        Toast.makeText(getActivity(), "此视频已点赞！", Toast.LENGTH_SHORT).show();
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.btn_video_player_praise_press);
                        PraiseManager.getInstance().praiseContent(getActivity(), datas.get(position).getId(), datas.get(position).getType());
                        datas.get(position).setPraise(true);
                    }
                }
            });

            // Comments
            map.get("btnComment").setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The comment button does the same as tapping the title.
                    listVideoPlayer.switchScreen(position, sectionInfo.getId(), datas.get(position).getId(), datas.get(position).getType());
                }
            });

            // share
            map.get("btnShare").setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SectionContentInfo data = datas.get(position);
                    ShareInfo shareInfo = new ShareInfo(v.getContext(), data.getType());
                    shareInfo.setName(datas.get(position).getName());
                    shareInfo.setDescription(datas.get(position).getDescription());
                    shareInfo.setPoster(datas.get(position).getCover());
                    // The share info is sent to ShareActivity as Gson JSON, and that activity
                    // slides in from the bottom with no exit animation for this screen.
                    shareInfo.setUrl(data.getType(), data.getId(), data.getSectionId(), 0);

                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    intent.putExtra("share_info", Public.getGson().toJson(shareInfo));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
                }
            });

            return convertView;
        }
    }
}
