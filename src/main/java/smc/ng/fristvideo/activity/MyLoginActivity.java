/*
 * Login screen that supports three routes. The first is password login through UserManager.login.
 * The second is SMS-code login, where SMSSDK checks the code and UserManager.verfiCodeToLogin then
 * signs in. The third is ShareSDK authorization for WeChat, QQ or Weibo, followed by
 * UserManager.loginThird. The current text of verifi_code_tv is the only mode state, and the
 * submit button reads it to pick the route. SDK results come back to the views through a Handler
 * or View.post. All routes share one ProgressDialog, and a 60-second timer throttles code
 * requests. The SMS EventHandler is registered in onCreate and removed in onDestroy.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.QLStringUtils;

import java.util.HashMap;

import org.json.simple.JSONObject;

import smc.ng.activity.main.live.ChannelInfoManager;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

public class MyLoginActivity extends Activity implements View.OnClickListener {
    private Button getCode_btn;
    private Button truewithdraw_btn;
    private TextView forget_tv;
    private TextView verifi_code_tv;
    private EditText login_number_et;
    private EditText password_et;

    /**
     * Values for Message.what. platLogin's listener sets them and the handler's switch reads them
     * to choose success, cancel or error handling.
     */
    private static final int ONCOMPLETE = 1;
    private static final int ONCANCLE = 2;
    private static final int ONERROR = 0;
    private ProgressDialog dialog;
    private MyDialog mydialog;


    /**
     * Obtained afresh by each platLogin call; whichever authorization callback fires fills this
     * same instance and sends it.
     */
    private Message message;
    private EventHandler eventHandler;
    /**
     * Counts down 60 s in 1 s steps while a code request is pending. For example, a tick with
     * 42000 ms left shows "42秒". When the count ends, the button is re-enabled so the user can ask
     * again.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            getCode_btn.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            getCode_btn.setEnabled(true);
            getCode_btn.setText("重新获取");
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ONCOMPLETE:
                    dialog.setMessage("授权成功，正在跳转登录操作…");
                    dialog.show();
                    // These keys must match the ones written in platLogin's onComplete, including
                    // the spellings "useName" and "useId".
                    Bundle data = msg.getData();
                    String icon = data.getString("icon");
                    String userName = data.getString("useName");
                    String useId = data.getString("useId");
                    String plat = data.getString("plat");
                    try {
                        UserManager.getInstance().loginThird(MyLoginActivity.this, useId, plat, userName, icon, new Listener<Integer, UserInfo>() {

                            @Override
                            public void onCallBack(Integer obj, UserInfo obj2) {
                                // A result code of 2 is success and closes the screen. Any other
                                // code is reported as a server failure.
                                if (obj == 2) {
                                    showToas("登录成功！");
                                    dialog.dismiss();
                                    finish();
                                } else {
                                    dialog.dismiss();
                                    showToas("登录失败，服务器故障");
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ONCANCLE:
                    showToas("授权取消");
                    break;

                case ONERROR:
                    showToas("授权出错");
                    break;
            }
        }
    };
    private RelativeLayout.LayoutParams reParams;
    private LinearLayout.LayoutParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because the title feature cannot be
        // removed once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runs first so that dialog, login_number_et and verifi_code_tv exist before any SMS
        // callback dereferences them.
        initUI();
        // 创建EventHandler对象
        eventHandler = new EventHandler() {
            // A single handler receives results for both code requests and code submissions. Only
            // a successful submit event goes on to log in. Other successful events just dismiss
            // the dialog, and any failure falls to the else branch.
            public void afterEvent(int event, int result, Object data) {
                dialog.dismiss();
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // 根据返回值判断操作
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 验证码验证成功
                        final String phone = login_number_et.getText().toString();
                        if (QLStringUtils.isPhoneNumberValid(phone)) {
                            // Checks the SDK's returned data for the number currently in the
                            // field. A code verified for a different number is then treated as
                            // wrong.
                            boolean contains = data.toString().contains(phone);
                            if (contains) {// 是本人的验证码
                                // Posting to a view runs the toast and the login request on the UI
                                // thread, whatever thread afterEvent was called on.
                                verifi_code_tv.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(MyLoginActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                                        verfiCodeToLogin(phone);
                                    }
                                });
                            } else {// 不是本人的验证码
                                dialog.dismiss();
                                verifi_code_tv.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(MyLoginActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            dialog.dismiss();
                            verifi_code_tv.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(MyLoginActivity.this, "手机号码有误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                } else {
                    dialog.dismiss();
                    ((Throwable) data).printStackTrace();
                    // On failure the SDK's data is a Throwable. If its message parses as JSON, the
                    // "detail" field is shown (an empty string if absent); otherwise the raw
                    // message is shown.
                    Throwable throwable = (Throwable) data;
                    throwable.printStackTrace();
                    JSONObject object = QLJsonUtil.doJSONObject(throwable.getMessage());
                    verifi_code_tv.post(new Runnable() {

                        public void run() {
                            Toast.makeText(MyLoginActivity.this, object == null ? throwable.getMessage() : QLJsonUtil.doString(object.get("detail"), ""), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        // 注册监听器
        SMSSDK.registerEventHandler(eventHandler);
    }

    private void initUI() {
        // All sizes below scale with the screen width. For example, with w = 720 the top bar is
        // 720 / 7.2 = 100 px tall and the back icon is 115 px wide.
        final int w = Public.getScreenWidthPixels(this);

        View view = findViewById(R.id.top_bar);
        view.getLayoutParams().height = (int) (w / 7.2);
        ImageView back = (ImageView) view.findViewById(R.id.login_back);
        back.getLayoutParams().width = (int) (w * 0.16);
        back.setPadding((int) (w * 0.06), (int) (w * 0.045), 0, (int) (w * 0.045));
        back.setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.login_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_36px);
        title.setText("登录");
        TextView register = (TextView) view.findViewById(R.id.login_regist);
        register.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

        forget_tv = (TextView) findViewById(R.id.forget_tv);
        forget_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        reParams = (RelativeLayout.LayoutParams) forget_tv.getLayoutParams();
        // The top margin is a fixed 20 px, while the right margin is 5% of the width (54 px at w =
        // 1080).
        reParams.setMargins(0, 20, (int) (w * 0.05), 0);
        forget_tv.setText("忘记密码？");

        truewithdraw_btn = (Button) findViewById(R.id.truewithdraw_btn);
        truewithdraw_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_36px);
        params = (LinearLayout.LayoutParams) truewithdraw_btn.getLayoutParams();
        // The button height is one ninth of the width, e.g. 1080 / 9 = 120 px. The side margins
        // are 5% and the top margin is 7%.
        params.height = (int) (w / 9.0);
        params.setMargins((int) (w * 0.05), (int) (w * 0.07), (int) (w * 0.05), 0);

        // 三方登录
        ImageView qiio_iv = (ImageView) findViewById(R.id.qq_iv);
        ImageView weibo_iv = (ImageView) findViewById(R.id.weibo);
        ImageView wechat_iv = (ImageView) findViewById(R.id.wechat_iv);

        // 手机号输入框
        login_number_et = (EditText) findViewById(R.id.login_number_et);
        login_number_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        login_number_et.setPadding(8, 0, 0, 0);
        params = (LinearLayout.LayoutParams) login_number_et.getLayoutParams();
        params.height = (int) (w / 7.2);
        // Uses the same 5% side margins as the password panel below so the two fields line up;
        // both are w / 7.2 tall.
        params.setMargins((int) (w * 0.05), 0, (int) (w * 0.05), 0);


        // 密码框的包裹面板
        LinearLayout ll_password = (LinearLayout) findViewById(R.id.password_layout);
        params = (LinearLayout.LayoutParams) ll_password.getLayoutParams();
        params.height = (int) (w / 7.2);
        params.setMargins((int) (w * 0.05), 0, (int) (w * 0.05), 0);

        // 获取验证码按钮
        getCode_btn = (Button) findViewById(R.id.getCode_btn);
        getCode_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        getCode_btn.setText("获取验证码");
        getCode_btn.setOnClickListener(this);

        // 密码输入框
        password_et = (EditText) findViewById(R.id.password_et);
        password_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        params = (LinearLayout.LayoutParams) password_et.getLayoutParams();

        // 密码登录/验证码登录
        verifi_code_tv = (TextView) findViewById(R.id.verifi_Code_tv);
        // Starting text of the mode toggle. It names the mode a tap switches to, so this label
        // means the screen starts in password mode.
        verifi_code_tv.setText("验证码登录");
        verifi_code_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        reParams = (RelativeLayout.LayoutParams) verifi_code_tv.getLayoutParams();
        reParams.setMargins((int) (w * 0.05) + 12, 20, 0, 0);

        getCode_btn.setOnClickListener(this);
        truewithdraw_btn.setOnClickListener(this);
        qiio_iv.setOnClickListener(this);
        weibo_iv.setOnClickListener(this);
        wechat_iv.setOnClickListener(this);
        register.setOnClickListener(this);
        forget_tv.setOnClickListener(this);
        verifi_code_tv.setOnClickListener(this);

        // Single progress dialog reused by every login route. Touching outside it does not dismiss
        // it, so it stays up until a callback dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        // Closes this screen whenever ChannelInfoManager reports true through this listener.
        ChannelInfoManager.getInstance().setOnFinshListener(new Listener<Boolean, Boolean>() {

            @Override
            public void onCallBack(Boolean obj, Boolean obj2) {
                if (obj) {
                    finish();
                }
            }
        });
    }

    /**
     * Applies one mode in a single step: the forget-password visibility, the get-code button
     * visibility, the toggle label and the hint. onClick compares the label text, so it must be
     * exactly "密码登录" or "验证码登录".
     */
    private void setChangUIStatus(final int forget_tv_status, final int getcode_btn_status, final String verfyc_txt, String pass_hint) {
        forget_tv.setVisibility(forget_tv_status);
        getCode_btn.setVisibility(getcode_btn_status);
        verifi_code_tv.setText(verfyc_txt);
        SpannableString ss = new SpannableString(pass_hint);
        password_et.setHint(ss);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.wechat_iv:// 微信授权登录
                platLogin(Wechat.NAME);
                break;
            case R.id.qq_iv:// qq授权登录
                platLogin(QQ.NAME);
                break;
            case R.id.weibo:// 微博登录
                platLogin(SinaWeibo.NAME);
                break;
            case R.id.login_regist:// 跳到注册界面
                intent = new Intent(this, RegisterActivity.class);
                this.startActivity(intent);
                break;
            case R.id.forget_tv:// 跳到忘记密码界面
                intent = new Intent(this, ForgetActivity.class);
                this.startActivity(intent);
                break;
            case R.id.getCode_btn:// 获取验证码
                // The phone number is checked only for being non-empty and exactly 11 characters
                // long. Requests are always sent with country code "86".
                if (TextUtils.isEmpty(login_number_et.getText().toString())) {
                    showToas("请输入手机号");
                    return;
                } else if (login_number_et.getText().toString().length() != 11) {
                    showToas("请输入正确的手机号");
                    return;
                }
                SMSSDK.getSupportedCountries();
                SMSSDK.getVerificationCode("86", login_number_et.getText().toString());
                // Disables the button until the countdown's onFinish runs or the user switches
                // mode.
                timer.start();
                getCode_btn.setEnabled(false);
                break;
            case R.id.login_back:
                finish();
                break;
            case R.id.truewithdraw_btn:// 验证，或者密码登录
                String inputNumber = login_number_et.getText().toString();
                String inputPass = password_et.getText().toString();
                if (TextUtils.isEmpty(inputNumber)) {
                    showToas("请输入手机号");
                    return;
                } else if (inputNumber.length() != 11) {
                    showToas("请输入正确的手机号");
                    return;
                } else if (TextUtils.isEmpty(inputPass)) {
                    showToas("请输入密码");
                    return;
                }

                dialog.setMessage("登录中,请稍候.....");
                dialog.show();
                // A "密码登录" label means code mode is active, so the password field holds the SMS
                // code. The result then arrives through eventHandler.afterEvent rather than a
                // direct callback.
                if (verifi_code_tv.getText().toString().equals("密码登录")) {// 验证码登录
                    SMSSDK.submitVerificationCode("86", inputNumber, inputPass);
                } else {// 密码登录
                    userLogin(inputNumber, inputPass);
                }
                break;
            case R.id.verifi_Code_tv:// 密码登录与验证码登录切换
                if (verifi_code_tv.getText().toString().equals("验证码登录")) {// 切换为验证码登录
                    // Entering code mode stops any running countdown and restores the button, so a
                    // code can be requested right away.
                    timer.cancel();
                    getCode_btn.setEnabled(true);
                    getCode_btn.setText("获取验证码");
                    setChangUIStatus(View.INVISIBLE, View.VISIBLE, "密码登录", "请输入验证码");
                } else if (verifi_code_tv.getText().toString().equals("密码登录")) {// 切换为密码登录
                    // Switching back shows the forget-password link again and hides the get-code
                    // button. The countdown is not touched here.
                    setChangUIStatus(View.VISIBLE, View.INVISIBLE, "验证码登录", "请输入密码");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Result codes: 0 is a server failure, 1 is an unknown account or wrong password, and 2 is
     * success, which closes the screen.
     */
    private void userLogin(final String phone, String pass) {
        UserManager.getInstance().login(this, phone, pass, new Listener<Integer, UserInfo>() {
            @Override
            public void onCallBack(Integer extra, UserInfo obj) {
                if (extra == 0) {
                    showToas("登录失败，服务器故障");
                    dialog.dismiss();
                } else if (extra == 1) {
                    showToas("帐号不存在或密码错误");
                    dialog.dismiss();
                } else if (extra == 2) {
                    showToas("登录成功");
                    dialog.dismiss();
                    finish();
                }
            }
        });
    }

    /**
     * 创建数据接收器填充效果展示类
     *
     * @param userInfo
     */
    private void showLoginSuccessDialog(UserInfo userInfo) {
        // Shown when code login succeeds for a user that is not yet registered. It cannot be
        // cancelled with Back.
        mydialog = new MyDialog(MyLoginActivity.this, userInfo, R.style.myTransparent);
        mydialog.setCancelable(false);
        mydialog.show();
        // The window attributes are edited after show() and re-applied. On a 1080×1920 screen the
        // dialog becomes 892×848 px, 90% opaque, with a 0.7 dim behind it.
        WindowManager.LayoutParams lp = mydialog.getWindow().getAttributes();
        lp.alpha = 0.9f; // 透明度
        lp.dimAmount = 0.7f;// 增暗模糊程度
        lp.width = (int) (Public.getScreenWidthPixels(MyLoginActivity.this) * 0.826); // 宽度
        lp.height = (int) (Public.getScreenHeightPixels(MyLoginActivity.this) * 0.442); // 高度
        mydialog.getWindow().setAttributes(lp);
    }

    /**
     * 用验证登录
     *
     * @param phone
     */
    private void verfiCodeToLogin(final String phone) {
        // Called only after SMSSDK confirms the code for this phone. On code 2 a registered user
        // closes the screen; otherwise the info dialog opens and the screen stays.
        UserManager.getInstance().verfiCodeToLogin(this, phone, new Listener<Integer, UserInfo>() {
            @Override
            public void onCallBack(Integer extra, UserInfo obj) {
                if (extra == 0) {
                    showToas("登录失败，服务器故障");
                    dialog.dismiss();
                } else if (extra == 1) {
                    showToas("帐号不存在");
                    dialog.dismiss();
                } else if (extra == 2) {
                    showToas("登录成功");
                    dialog.dismiss();
                    if (obj.isRegisted()) {
                        finish();
                    } else {
                        showLoginSuccessDialog(obj);
                    }
                }
            }
        });
    }

    // platform:新浪微博/QQ/微信 的Name

    private void platLogin(String platform) {
        // The platform is looked up by its SDK name (Wechat.NAME, QQ.NAME or SinaWeibo.NAME).
        Platform plat = ShareSDK.getPlatform(this, platform);
        message = handler.obtainMessage();
        plat.setPlatformActionListener(new PlatformActionListener() {
            // 点击取消时候的回调
            @Override
            public void onCancel(Platform plat, int action) {
                message.what = ONCANCLE;
                handler.sendMessage(message);
            }

            // 点击登录后的服务器接口逻辑的请求返回解析数据
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> map) {
                // Copies the authorized user's icon, id and name, plus the platform name, from the
                // platform's stored data into the bundle that the handler reads for loginThird.
                Bundle data = new Bundle();
                PlatformDb platformDb = plat.getDb();// 获取到授权用户信息
                String icon = platformDb.getUserIcon();
                String uid = platformDb.getUserId();
                String uName = platformDb.getUserName();
                String platName = plat.getName();
                data.putString("icon", icon);
                data.putString("useName", uName);
                data.putString("useId", uid);
                data.putString("plat", platName);
                message.setData(data);
                message.what = ONCOMPLETE;
                handler.sendMessage(message);
            }

            // 点击登录后，取消或其他情况的回调
            @Override
            public void onError(Platform plat, int action, Throwable t) {
                message.what = ONERROR;
                handler.sendMessage(message);
            }
        });
        // Called after the listener is attached so that the cancel, complete and error callbacks
        // all reach it.
        plat.authorize();
    }

    /**
     * 信息弹出土司
     *
     * @param msg 消息
     */
    private void showToas(String msg) {
        // Short toast shared by every login path for status and error text.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further ticks update the button after destruction.
        // Unregistering pairs with the registration in onCreate, so the SDK no longer calls this
        // activity's handler.
        timer.cancel();
        SMSSDK.unregisterEventHandler(eventHandler);
        super.onDestroy();
    }
}
