/*
 * Shows a full-screen list of the logged-in user's withdrawal records. onCreate builds the layout
 * in code: title bar, a hidden empty-state text, then a list filling the rest. It then issues one
 * GET keyed by user id. The reply callback parses the JSON, fills the list through
 * WithDrawalasAdapter and shows the empty text only when no records came back.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.adapter.WithDrawalasAdapter;
import smc.ng.fristvideo.entity.ListWithDrawalasInfo;

/**
 * 提现记录
 */
public class WithDrawalsActivity extends Activity {

	// 提现账户信息：与 GetRmbWithdrawalsActivity 同一地址（代码没有别的提现记录地址）
	private String BASEURL = "http://203.0.113.1:8080/dShang/PayeeUserInfo";

	private ListView listView;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		int screenWidth = Public.getScreenWidthPixels(this);
		// The side padding is 5% of the screen width. For example, 720 px gives 36 px, used on the
		// list's sides and above and below the empty text.
		int padding = (int) (screenWidth * 0.05);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 标题栏
		RelativeLayout top = Public.createTitleBar(this, "返回", "提现记录");
		root.addView(top);

		emptyText = new TextView(this);
		emptyText.setText("暂无提现记录");
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setPadding(0, padding, 0, padding);
		// Hidden until a reply arrives, so it does not flash before loading finishes.
		emptyText.setVisibility(View.GONE);
		root.addView(emptyText);

		listView = new ListView(this);
		listView.setPadding(padding, 0, padding, 0);
		// -1 is MATCH_PARENT for width. A height of 0 with weight 1 makes the list take whatever
		// space the title bar and empty text leave.
		root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));

		setContentView(root);

		// 用户ID的取法与 GetRmbWithdrawalsActivity 相同
		UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
		// When nobody is logged in, no request is made. The list stays empty and the empty text
		// stays hidden.
		if (userInfo != null) {
			// A third-party login (type 1) that is not bound to an account is identified by its
			// third-party id. All other users are identified by their own id.
			int userId = userInfo.getLoginType() == 1 && !userInfo.isBinding() ? userInfo.getThirdId() : userInfo.getId();
			getRecord(userId);
		}
	}

	private void getRecord(int userId) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(BASEURL + "?user_id=" + userId);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// Reply that cannot be parsed as a JSON object: only a toast is shown, and the
				// list and empty text keep their current state.
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (json == null) {
					Toast.makeText(WithDrawalsActivity.this, "获取数据失败，服务器故障！", Toast.LENGTH_LONG).show();
					return;
				}
				List<ListWithDrawalasInfo> records = null;
				// "record" is read as a string holding a JSON array, then parsed a second time
				// with Gson into ListWithDrawalasInfo objects.
				String record = QLJsonUtil.doString(json.get("record"), "");
				if (!TextUtils.isEmpty(record)) {
					records = Public.getGson().fromJson(record, new TypeToken<List<ListWithDrawalasInfo>>() {
					}.getType());
				}
				// A missing record field, or one that parses to null, becomes an empty list, so
				// the adapter never receives null.
				if (records == null) {
					records = new ArrayList<ListWithDrawalasInfo>();
				}
				emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
				listView.setAdapter(new WithDrawalasAdapter(records, WithDrawalsActivity.this));
			}
		});
	}

}
