/*
 * Runs a dialog-sized window for giving a cash amount to another user. It shows the logged-in
 * user's name, description and avatar. The user either accepts a preset amount, picks a random one
 * below 200, or types one. A watcher keeps typed input to two decimals and enables the give button
 * only for amounts between 0 and 200. Pressing give validates the amount, converts it to cents and
 * builds a WXPay with ids taken from the launching intent. A local broadcast receiver, registered
 * in onCreate and removed in onDestroy, dismisses the progress dialog and acts on the payment
 * result code.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.image.QLAsyncImage;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.util.NetWorkUtils;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.yuetv.a.R;

public class GiveActivity extends Activity implements OnClickListener {

    private Button give_Btn;
    private ImageView delete_Iv;
    private TextView random_Tv;
    private ImageView setMoneyIv;
    private View line;
    private EditText money_et;
    private TextView moneyNumber_Tv;
    private ImageView symbol_iv;
    private Drawable rmb_black;
    private Drawable rmb_red;
    private UserInfo userInfo;
    private double rmb;
    private String text;
    private CircularImage cover_user_photo;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_give);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sizes the window relative to the screen, e.g. 1080x1920 pixels gives 810x921, with the
        // background behind it dimmed by 0.8.
        p.width = (int) (dm.widthPixels * 0.75);
        p.height = (int) (dm.heightPixels * 0.48);
        p.alpha = 1.0f;
        p.dimAmount = 0.8f;
        getWindow().setAttributes(p);
        // Touches outside the window do not close it, so only the delete icon or a payment result
        // ends the activity.
        this.setFinishOnTouchOutside(false);
        initUI();
        // Listens only for in-process broadcasts with this action, which carry the payment result
        // handled by the receiver.
        IntentFilter itf = new IntentFilter("WXPayEntryActivityTOPaymentActivity");
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(GiveActivity.this);
        lm.registerReceiver(receiver, itf);
    }

    private void initUI() {
        cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
        cover_user_photo.setImageResource(R.drawable.head);
        delete_Iv = (ImageView) findViewById(R.id.delete_Iv);
        TextView user_name_Tv = (TextView) findViewById(R.id.user_name_Tv);
        user_name_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_34px);
        user_name_Tv.setTextSize(20.0f);
       TextView dicuss_Tv = (TextView) findViewById(R.id.dicuss_Tv);
       dicuss_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_28px);
        dicuss_Tv.setTextSize(16.0f);
        moneyNumber_Tv = (TextView) findViewById(R.id.moneyNumber_Tv);
        moneyNumber_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_28px);
        moneyNumber_Tv.setTextSize(45.0f);
        // Default amount; when the edit field is empty the give button falls back to this text.
        moneyNumber_Tv.setText("0.01");
        money_et = (EditText) findViewById(R.id.et);
        money_et.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        SpannableString ss= new SpannableString("金额不能超过200");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20,true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money_et.setHint(new SpannedString(ss));
        line = findViewById(R.id.line);
        setMoneyIv = (ImageView) findViewById(R.id.setMoney_Iv);
        random_Tv = (TextView) findViewById(R.id.random_Tv);
        random_Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
               Public.textSize_34px);
        give_Btn = (Button) findViewById(R.id.give_Btn);
        symbol_iv = (ImageView) findViewById(R.id.symbol_iv);
        rmb_black = getResources().getDrawable(R.drawable.rmb_black);
        rmb_red = getResources().getDrawable(R.drawable.rmb_red);

        setMoneyIv.setOnClickListener(this);
        delete_Iv.setOnClickListener(this);
        give_Btn.setOnClickListener(this);
        random_Tv.setOnClickListener(this);
        money_et.addTextChangedListener(textWatcher);

        userInfo = UserManager.getInstance().getLoginedUserInfo();
        String nickname = null;
        String headimg = null;
        // Login type 0 or any bound account shows the own profile, unbound type 1 shows the
        // third-party profile, and any other case leaves both values null.
        if (userInfo.getLoginType() == 0 || userInfo.isBinding()) {
            headimg = userInfo.getHeadimg(); //头像
            nickname = userInfo.getName();  //昵称
        } else if (userInfo.getLoginType() == 1 && !userInfo.isBinding()) {
            headimg = userInfo.getThirdImg(); //头像
            nickname = userInfo.getThirdNickName();  //昵称
        }

        user_name_Tv.setText(nickname);
        String description = userInfo.getDescription(); //个介
        // An empty or null description hides its view instead of showing blank text.
        if (TextUtils.isEmpty(description)) {
            dicuss_Tv.setVisibility(View.GONE);
        } else {
            dicuss_Tv.setText(description);
        }

        // Loads the avatar asynchronously; if no bitmap comes back, the placeholder set earlier
        // stays.
        QLAsyncImage qlAsyncImage = new QLAsyncImage(this);
        qlAsyncImage.loadImage(
                Public._addParamsToImageUrl(headimg,
                        cover_user_photo.getWidth(), 0),
                new QLAsyncImage.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                        if (imageBitmap != null) {
                            cover_user_photo.setImageBitmap(imageBitmap);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(GiveActivity.this);
        lm.unregisterReceiver(receiver);
    }
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	dialog.dismiss();
            // The result code arrives as a string extra and is parsed to an int. Codes other than
            // 0, -1 and -2 only dismiss the dialog.
            String status = intent.getStringExtra("arg0.errCode");
            int i=Integer.valueOf(status);
            if (i==0){
                finish();
            }else if(i==-1){
                Toast.makeText(GiveActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }else if(i==-2){
                Toast.makeText(GiveActivity.this, "您取消了支付", Toast.LENGTH_SHORT).show();

            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_Iv:
                finish();
                break;
            case R.id.setMoney_Iv:
                // Switches to manual entry: hides the preset amount, symbol and random link, and
                // shows the edit field with its underline.
                money_et.setEnabled(true);
                line.setVisibility(View.VISIBLE);
                symbol_iv.setVisibility(View.GONE);
                moneyNumber_Tv.setVisibility(View.GONE);
                setMoneyIv.setVisibility(View.GONE);
                money_et.setVisibility(View.VISIBLE);
                random_Tv.setVisibility(View.INVISIBLE);
                break;
            case R.id.random_Tv: {
                // Math.random gives a value in [0, 200). The "#.00" pattern always prints two
                // decimals, e.g. 57.3 becomes "57.30", but a value below 1 such as 0.456 prints as
                // ".46".
                double money=Math.random() * 200;
                DecimalFormat df=new DecimalFormat("#.00");
                String format = df.format(money);
                moneyNumber_Tv.setText(""+format);
                
                // Also writing the field runs the watcher, so the button state follows the random
                // amount.
                money_et.setText(""+format);
                break;
            }
            case R.id.give_Btn: {
                String etMoney = money_et.getText().toString();
                // A non-empty field wins; otherwise the displayed amount (the default or a random
                // value) is copied into the field and used.
                if (!TextUtils.isEmpty(etMoney)) {
                    moneyNumber_Tv.setText(etMoney);
                } else {
                    etMoney = moneyNumber_Tv.getText().toString();
                    money_et.setText(etMoney);
                }

                // Accepts only plain digits or digits.digits, so "5" and "1.13" pass while ".5",
                // "5.", an empty string and signed values are rejected.
                Pattern pattern=Pattern.compile("^\\d+$|^\\d+\\.\\d+$");
                Matcher matcher=pattern.matcher(etMoney);

                if (matcher.matches()) {
                    Double aDouble = Double.valueOf(etMoney);
                    aDouble = aDouble * 100;
                    // round to whole cents so values like 1.13 do not become 112
                    int totalfee=(int) Math.round(aDouble);
                    // E.g. "1.13" becomes 113 and is passed on as the string "113".
                    String money=Integer.toString(totalfee);
                    NetWorkUtils netWorkUtils = new NetWorkUtils(this);
                    // Without a network connection only a toast is shown, and no dialog or payment
                    // object is created.
                    if (NetWorkUtils.isNetworkAvailable(this)) {
                        String spbillcreateip = netWorkUtils.getLocalHostIp();
                        dialog = new ProgressDialog(this);
                        dialog.setMessage("正在生成支付订单....");
                        dialog.show();
                        Intent it = getIntent();
                        String ds_uid = null;
                        int loginType = userInfo.getLoginType();
                        // The payer id gets a prefix by login type: "ty_z_" for type 0 and "ty_t_"
                        // for type 1. Any other type leaves it null.
                        if (loginType == 0) {
                            String payUid = it.getStringExtra("ds_uid");
                            ds_uid = "ty_z_" + payUid;
                        } else if (loginType == 1) {
                            String payUid = it.getStringExtra("ds_uid");
                            ds_uid = "ty_t_" + payUid;
                        }
                        // These two intent extras are passed on unchanged.
                        String zb_uid = it.getStringExtra("sh_uid");
                        String zb_vid = it.getStringExtra("ds_vid");
                        // Receives the cents string and the local IP address. The progress dialog
                        // shown above stays open until the broadcast receiver dismisses it.
                        WXPay wxPay=new WXPay(this,ds_uid, zb_uid, zb_vid, money, spbillcreateip);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "请检查网络数据", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            text=s.toString();
             if(text.matches("\\.\\d+$")){
                 Toast.makeText(GiveActivity.this, "小数点不能开头",
                         Toast.LENGTH_SHORT).show();
             }
            // Keeps at most two decimals, e.g. "12.345" has its dot at index 2, and 5 < 6, so it
            // becomes "12.34". The setText here runs the watcher again on the shorter text, which
            // no longer truncates, and the cursor is moved back to the end.
            if(text.contains(".")){
                int index = text.indexOf(".");
                if(index+3<text.length()){
                    text=text.substring(0, index+3);
                    money_et.setText(text);
                    money_et.setSelection(text.length());
                }
            }
           try{
               // Parses the field's current text, which may have just been truncated, rather than
               // s. Unparsable text becomes -1 so it falls into the disabled branch.
               rmb = Double.parseDouble(money_et.getText().toString());
           }catch(NumberFormatException  badParse){
               rmb=-1.0d;
           }
            // The allowed range is strictly between 0 and 200: 200 itself and 0 disable the button
            // and turn the text and symbol red.
            if (rmb >= 200 || rmb <= 0) {
                give_Btn.setEnabled(false);//按钮不可以单击
                money_et.setCompoundDrawablesWithIntrinsicBounds(rmb_red, null, null, null);
                give_Btn.setBackgroundResource(R.drawable.shape_btn_2);
                money_et.setTextColor(getResources().getColor(R.color.lightRed));
            } else if (rmb < 200||TextUtils.isEmpty(s)) {
                give_Btn.setEnabled(true);
                give_Btn.setBackgroundResource(R.drawable.shape_btn_1);
                money_et.setTextColor(getResources().getColor(R.color.black));
                money_et.setCompoundDrawablesWithIntrinsicBounds(rmb_black, null, null, null);

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
