/*
 * Lets the user report a video through a grid of reasons from ClassifyAdapter, a free-text field
 * that appears only when the last reason is picked, and a submit button. Submitting validates the
 * choice and the text. inform() then posts the reason, the user identity and the video details
 * from the launching Intent, with a loading dialog shown meanwhile. A reply whose parameterMap
 * result is "success" sets the success flag and finishes the activity, and onDestroy then opens
 * ResultDialog. Cancelling the loading dialog finishes the activity without setting that flag.
 */
package smc.ng.activity.inform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpPost;
import com.ng.custom.view.gridview.TableView;

import java.util.HashMap;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

/**
 * 举报
 */
public class InformActivity extends Activity {

    private ClassifyAdapter adapter;

    /**
     * Set only by a successful reply; onDestroy reads it to decide whether to show the
     * confirmation screen.
     */
    private boolean success;

    private TextView describeText;

    private EditText descrobeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform);

        int screenWidthPixels = Public.getScreenWidthPixels(this);
        // Sizes scale with screen width: on a 1080-pixel screen, cells and the submit button are
        // 108 px tall, the title bar is 150 px tall and the back button is 72 px wide.
        int itemHeight = screenWidthPixels / 10;

        View titleBar = findViewById(R.id.title_bar);
        titleBar.getLayoutParams().height = (int) (screenWidthPixels / 7.2);
        View button = titleBar.findViewById(R.id.btn_back);
        button.getLayoutParams().width = screenWidthPixels / 15;
        button.setPadding(20, 0, 0, 0);
        button.setOnClickListener(onClickListener);
        TextView title = (TextView) titleBar.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        title.setText("举报");

        View content = findViewById(R.id.content);
        content.setPadding(20, 40, 20, 40);
        TextView listText = (TextView) content.findViewById(R.id.list_text);
        listText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        listText.setText("请选择举报原因");
        TableView list = (TableView) content.findViewById(R.id.list);
        list.setNumColumns(3);
        list.setHorizontalSpacing(25);
        list.setVerticalSpacing(20);
        adapter = new ClassifyAdapter(this, itemHeight);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new TableView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.setCurrentPosition(position);
                // Position 5 is the last label, and only it shows the description label and input.
                // Any other choice hides them, so their text is neither validated on submit nor
                // sent in the request.
                if (position == 5) {
                    if (describeText.getVisibility() != View.VISIBLE) {
                        describeText.setVisibility(View.VISIBLE);
                        descrobeInput.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (describeText.getVisibility() == View.VISIBLE) {
                        describeText.setVisibility(View.GONE);
                        descrobeInput.setVisibility(View.GONE);
                    }
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) list.getLayoutParams();
        layoutParams.setMargins(0, 25, 0, 40);
        // describeText and descrobeInput are assigned after the click listener is registered. That
        // works because the listener reads them only when a cell is clicked, which happens after
        // onCreate has returned.
        describeText = (TextView) content.findViewById(R.id.describe_text);
        describeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        describeText.setText("请补充举报说明");
        descrobeInput = (EditText) content.findViewById(R.id.describe_input);
        descrobeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
        descrobeInput.setHint("请详细描述,以便我们更好受理!");
        descrobeInput.setPadding(15, 15, 15, 15);
        layoutParams = (LinearLayout.LayoutParams) descrobeInput.getLayoutParams();
        layoutParams.setMargins(0, 25, 0, 40);
        TextView informBtn = (TextView) content.findViewById(R.id.btn_inform);
        informBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        informBtn.setText("提交");
        informBtn.setOnClickListener(onClickListener);
        informBtn.getLayoutParams().height = itemHeight;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The confirmation is launched while this activity is being torn down, so it appears after
        // the report screen closes.
        if (success) {
            startActivity(new Intent(this, ResultDialog.class));
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_inform:
                    // -1 is the adapter's initial value, so a submit with no reason chosen stops
                    // here.
                    if (adapter.getCurrentPosition() == -1) {
                        Toast.makeText(v.getContext(), "请先选择举报原因！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The text is validated only when the input is visible, that is, when the last
                    // reason is selected.
                    if (descrobeInput.getVisibility() == View.VISIBLE) {
                        String s = descrobeInput.getText().toString();
                        int length = s.length();
                        // Accepts 1 to 140 characters; an empty field and a 141-character one both
                        // get the same prompt.
                        if (length < 1 || length > 140) {
                            Toast.makeText(v.getContext(), "请补充举报说明！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Reject text made up only of non-breaking spaces or whitespace
                        int index = 0;
                        // 160 is U+00A0, the no-break space. String.trim() only strips chars up to
                        // U+0020, so text mixing no-break spaces with such chars needs this scan.
                        while (index < length && (s.charAt(index) == 160 || s.charAt(index) <= ' ')) {
                            index++;
                        }
                        // index equals length when every character is a no-break space or at most
                        // ' '. For example, three no-break spaces give index 3 and are rejected,
                        // while "a" stops at index 0 and passes.
                        if (index == length || s.trim().length() == 0) {
                            Toast.makeText(v.getContext(), "不能发送空白信息！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    inform();
                    break;
            }

        }
    };

    private void inform() {
        // Cancelling the loading dialog closes the whole report screen.
        final AlertDialog dialog = Public.showLoading(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        HashMap<String, Object> params = new HashMap<>();
        UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
        if (userInfo != null) {
            // A login of type 1 that is not bound is identified by its third-party id, and every
            // other logged-in user by user id. Without a login, only a fixed guest username is
            // sent.
            if (1 == userInfo.getLoginType() && !userInfo.isBinding()) {
                params.put("userthirdid", userInfo.getThirdId());
            } else {
                params.put("userid", userInfo.getId());
            }
            params.put("username", userInfo.getUserName());
        } else {
            params.put("username", "游客");
        }
        // Video details come from the launching Intent; a missing id or type defaults to 0, and a
        // missing name is null.
        params.put("originalid", getIntent().getIntExtra("videoId", 0));
        params.put("originaltype", getIntent().getIntExtra("videoType", 0));
        params.put("originalname", getIntent().getStringExtra("video_name"));
        // The label text of the selected reason is sent, not its index.
        params.put("reporttype", adapter.getItem(adapter.getCurrentPosition()));
        if (descrobeInput.getVisibility() == View.VISIBLE) {
            params.put("content", descrobeInput.getText().toString());
        }
        QLHttpUtil request = new SMCHttpPost(this);
        request.setName("举报");
        request.setUseCache(false);
        request.setUrl(Public._getUrl("/topic-service/ogiReport/add.to"));
        request.setEntity(params);
        request.startConnection(new QLHttpResult() {
            @Override
            public void reply(final QLHttpReply reply) {
                // The loading dialog is dismissed on every reply. If parsing fails or the result
                // is anything other than "success", the screen stays open and no message is shown.
                dialog.dismiss();
                JSONObject json = QLJsonUtil.doJSONObject(reply
                        .getReplyMsgAsString());
                if (json != null) {
                    json = QLJsonUtil.doJSONObject((Object) json.get("parameterMap"));
                    if (json != null
                            && "success".equals(QLJsonUtil.doString(json
                            .get("result")))) {
                        // Must be set before finish() so that onDestroy sees it.
                        success = true;
                        finish();
                    }
                }
            }
        });
    }

}
