/*
 * One pager page listing a single channel's content, with pull-to-refresh and load-more.
 * newInstance keeps the SectionInfo in a field and also as Gson JSON in the arguments, which
 * onCreateView reads back when the field is empty. Refresh resets the page counter to 1 and
 * load-more increments it. Both go through getSectionContent, whose reply replaces the adapter's
 * list on page 1 and appends otherwise. Load-more is enabled only when a full page of 10 arrives.
 */
package smc.ng.activity.main.home.section;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.yuetv.a.R;

public class SectionFragment extends Fragment {

    private QLXListView listView;
    private SectionContentAdapter adapter;
    private SectionInfo sectionInfo;
    private QLAsyncImage asyncImage;

    /**
     * Current page number, sent as the "start" parameter, so start is a page index and not an item
     * offset; a refresh followed by two load-mores sends 1, 2, then 3.
     */
    private int page;

    /**
     * sectionInfo must be non-null. It is also kept in the arguments, so a fragment re-created
     * by the system reads it back in onCreateView.
     */
    public static SectionFragment newInstance(SectionInfo sectionInfo) {
        SectionFragment fragment = new SectionFragment();
        fragment.sectionInfo = sectionInfo;
        Bundle args = new Bundle();
        args.putString("sectionInfo", Public.getGson().toJson(sectionInfo));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Handles a fragment re-created by the system, whose field is null and whose data exists
        // only in the arguments.
        if (sectionInfo == null && getArguments() != null) {
            sectionInfo = Public.getGson().fromJson(getArguments().getString("sectionInfo"), SectionInfo.class);
        }
        // A fresh image loader is made on each view creation and released in onDestroyView.
        asyncImage = new QLAsyncImage(getActivity());
        View view = View.inflate(getActivity(), R.layout.pager_section, null);

        listView = (QLXListView) view.findViewById(R.id.list);
        // The channel's show mode chooses the row layout for every item in this list.
        adapter = new SectionContentAdapter(getActivity(), asyncImage, sectionInfo.getShowmode());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Read once when the listener is built; list positions include header rows, so with
            // one header a tap at position 1 opens item 0.
            private int headerCount = listView.getHeaderViewsCount();

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SectionContentInfo info = adapter.getDatas().get(position - headerCount);

                // Passes the content type, this channel's id and the item's id to PlayerManager.
                PlayerManager.play(getActivity(), info.getType(), sectionInfo.getId(), info.getId(), null);
            }
        });
        listView.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getSectionContent(sectionInfo.getId(), page, 10);
            }

            @Override
            public void onLoadMore() {
                page++;
                getSectionContent(sectionInfo.getId(), page, 10);
            }
        });
        listView.startRefresh();

        return view;
    }

    @Override
    public void onDestroyView() {
        if (asyncImage!=null){
            // Releases the loader that onCreateView created for this view.
            asyncImage.release();
        }
        super.onDestroyView();
    }

    /**
     * 获取频道内容
     *
     * @param sectionId 频道Id
     * @param start     分页开始序列
     * @param limit     分页限制
     */
    private void getSectionContent(int sectionId, int start, int limit) {
        QLHttpUtil httpUtil = new SMCHttpGet(getContext());
        httpUtil.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
        // Labels the request with the channel name.
        httpUtil.setName("获取" + sectionInfo.getSectionname() + "频道内容列表");

        HashMap<String, Object> param = new HashMap<>();
        param.put("start", start);
        param.put("limit", limit);
        param.put("id", sectionId);

        httpUtil.setEntity(param);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                JSONObject jo = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                if (jo != null) {
                    // Defaults to "[]" so a missing field parses into an empty list instead of
                    // null.
                    String scontent = QLJsonUtil.doString(jo.get("jsonObject"), "[]");

                    List<SectionContentInfo> contentList = Public.getGson().fromJson(scontent, new TypeToken<List<SectionContentInfo>>() {
                    }.getType());

                    // Exactly 10 items means another page may exist; for example, 7 items on page
                    // 3 disables load-more.
                    if (contentList.size() == 10) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    // Reads the shared page field at reply time to decide whether to replace or
                    // append.
                    if (page == 1) {
                        adapter.setDatas(contentList);
                    } else {
                        // Appends to the list the adapter already holds, which is the list parsed
                        // for page 1.
                        adapter.getDatas().addAll(contentList);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Both stop calls run even when the reply did not parse, ending whichever
                // indicator is active.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }
}
