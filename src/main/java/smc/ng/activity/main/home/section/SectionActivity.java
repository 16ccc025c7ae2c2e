/*
 * Shows one channel screen as a pager of content lists. It reads a channel id and a boolean flag
 * from the launching intent. When the flag is true it shows the tab indicator and requests the
 * channel's subchannels, giving each one a page. Otherwise it requests the single channel's
 * detail, sets its name as the title and adds it as the only page. Both replies are parsed from
 * the "jsonObject" string field with Gson and fed into the shared SectionPagerAdapter, which was
 * attached empty in onCreate and notifies the pager when filled.
 */
package smc.ng.activity.main.home.section;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.yuetv.a.R;

/**
 * 频道详情Activity
 */
public class SectionActivity extends FragmentActivity {

    /**
     * Intent extra key for a boolean; true means the id is a parent whose subchannels become tabs,
     * and missing means false.
     */
    public final static String PARENT="parent";
    /**
     * Intent extra key for the channel id; a missing extra yields 0, which is still sent in the
     * request.
     */
    public final static String SECTION_ID="id";

    private TextView sectionName;
    private SectionPagerAdapter adapter;
    private ViewPager viewPager;
    private TabPageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_section);

        sectionName = (TextView) findViewById(R.id.name);
        sectionName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

        // The adapter starts empty; pages only appear once one of the two requests fills it.
        adapter = new SectionPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setTextConfig(Public.textSize_34px,false);
        indicator.setViewPager(viewPager);

        View back = findViewById(R.id.btn_back);
        ((ViewGroup.MarginLayoutParams)back.getLayoutParams()).setMargins(20,0,0,30);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SectionActivity.this.finish();
            }
        });

        int id = getIntent().getIntExtra(SECTION_ID, 0);
        boolean hasSubsection=getIntent().getBooleanExtra(PARENT,false);

        // Only the subchannel path makes the indicator visible; in detail mode it keeps whatever
        // visibility the layout gives it.
        if (hasSubsection) {
            indicator.setVisibility(View.VISIBLE);
            getSectionSubsectionList(id);
        } else
            getSectionDetail(id);

    }

    /**
     * 获取频道详情
     *
     * @param id 频道id
     */
    private void getSectionDetail(int id) {
        QLHttpUtil httpUtil = new SMCHttpGet(this);
        // The channel id travels in the entity map, while the portal value is fixed in the URL.
        httpUtil.setUrl(Public._getUrl("/topic-service/section/detail.to?portal=2"));

        HashMap<String, Object> param = new HashMap<>();
        param.put("id", id);
        httpUtil.setEntity(param);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                if (reply != null) {
                    JSONObject jo = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (jo != null) {
                        // An empty default means a reply without this field changes nothing on
                        // screen.
                        String obj = QLJsonUtil.doString(jo.get("jsonObject"), "");
                        if (!TextUtils.isEmpty(obj)) {
                            // The title is only set on this path; in subchannel mode sectionName
                            // keeps its layout text.
                            SectionInfo sectionInfo = Public.getGson().fromJson(obj, SectionInfo.class);
                            sectionName.setText(sectionInfo.getSectionname());
                            adapter.addData(sectionInfo);
                        }
                    }
                }
            }
        });

    }

    /**
     * 获取频道的子频道列表
     *
     * @param parentId 频道id
     */
    private void getSectionSubsectionList(int parentId) {
        QLHttpUtil httpUtil = new SMCHttpGet(this);
        // Requests up to 1000 subchannels from offset 0 in a single call, so this list is never
        // paged.
        httpUtil.setUrl(Public._getUrl("/topic-service/section/subList.to?portal=2"));

        HashMap<String, Object> param = new HashMap<>();
        param.put("start", 0);
        param.put("limit", 1000);
        param.put("id", parentId);

        httpUtil.setEntity(param);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                if (reply != null) {
                    JSONObject jo = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (jo != null) {
                        String obj = QLJsonUtil.doString(jo.get("jsonObject"), "");
                        if (!TextUtils.isEmpty(obj)) {

                            List<SectionInfo> sectionInfos = Public.getGson().fromJson(obj, new TypeToken<List<SectionInfo>>() {
                            }.getType());

                            // A null or empty list leaves the pager with no pages.
                            if (sectionInfos != null && sectionInfos.size()>0){
                                adapter.setDatas(sectionInfos);

                                // setDatas has already notified the pager, so this jumps to the
                                // first tab and then lets the indicator rebuild its tabs from the
                                // new titles.
                                viewPager.setCurrentItem(0,true);
                                indicator.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }


}
