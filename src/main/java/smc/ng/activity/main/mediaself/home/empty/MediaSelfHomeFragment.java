/*
 * Builds in code, with no layout file, one of two empty-state screens chosen by the "visitor"
 * argument set through newInstance. A visitor sees a centred hint that the user has posted nothing
 * yet, with an illustration above it. Otherwise a centred bind button appears with two prompt
 * lines stacked above it, and tapping it opens BindingActivity and finishes the host activity.
 * Sizes and margins are fractions of the screen width.
 */
package smc.ng.activity.main.mediaself.home.empty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.fristvideo.activity.BindingActivity;
import smc.ng.yuetv.a.R;

public class MediaSelfHomeFragment extends Fragment{

    /**
     * Use this factory rather than the constructor: the flag lives in the arguments Bundle, which
     * survives the framework recreating the fragment, and onCreateView reads it back from there.
     */
    public static MediaSelfHomeFragment newInstance(boolean visitor){
        Bundle bundle = new Bundle();
        bundle.putBoolean("visitor", visitor);

        MediaSelfHomeFragment fragment = new MediaSelfHomeFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context mCtx = getContext();
        RelativeLayout.LayoutParams params;
        RelativeLayout rlEmpty;

        // getArguments() is null when the fragment is built without newInstance, and this line
        // would then throw.
        if(getArguments().getBoolean("visitor")){
            rlEmpty = new RelativeLayout(mCtx);
            rlEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView hintView = new TextView(mCtx);
            // The id only needs to be unique inside rlEmpty, because the image's ABOVE rule refers
            // to it.
            hintView.setId(1);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
            hintView.setTextColor(getResources().getColor(R.color.text_title));
            hintView.setText("TA还没发布任何内容哦");
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlEmpty.addView(hintView, params);

            ImageView imageView = new ImageView(mCtx);
            imageView.setImageResource(R.drawable.img_empty_media_self);
            int screenWidthPixels = Public.getScreenWidthPixels(mCtx);
            // At 720 px the image is 127 px square and sits 28 px above the hint.
            int imgWidth = (int) (screenWidthPixels / 5.6391);
            params = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
            params.addRule(RelativeLayout.ABOVE, 1);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = screenWidthPixels / 25;
            rlEmpty.addView(imageView, params);
        }else{
            int screenWidthPixels = Public.getScreenWidthPixels(mCtx);
            rlEmpty = new RelativeLayout(mCtx);
            rlEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // 马上绑定按钮
            TextView mBindBtn = new TextView(mCtx);
            // Ids 1 and 2 chain the ABOVE rules: the hint sits above the button and the title
            // above the hint, so the stack grows upward from the centred button.
            mBindBtn.setId(1);
            mBindBtn.setGravity(Gravity.CENTER);
            mBindBtn.setBackgroundResource(R.drawable.shape_btn_delete_list);
            mBindBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
            mBindBtn.setTextColor(getResources().getColor(R.color.text_title));
            mBindBtn.setText("马上绑定");
            mBindBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), BindingActivity.class));
                    // Finishing the host activity means that returning from BindingActivity does
                    // not land back on this page.
                    getActivity().finish();
                }
            });
            // At 720 px the button is 192 by 69 px.
            params = new RelativeLayout.LayoutParams((int) (screenWidthPixels / 3.75), (int) (screenWidthPixels * 0.096));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlEmpty.addView(mBindBtn, params);
    
            // 绑定手机提示语
            TextView tvBindingHint = new TextView(mCtx);
            tvBindingHint.setId(2);
            tvBindingHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
            tvBindingHint.setTextColor(0xff999999);
            tvBindingHint.setText("开启你的自媒体之旅吧");
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ABOVE, 1);
            // At 720 px this gap is 57 px (57.6 cut down).
            params.bottomMargin = (int) (screenWidthPixels / 12.5);
            rlEmpty.addView(tvBindingHint, params);
    
            // 绑定手机号提示
            TextView tvBindingTitle = new TextView(mCtx);
            tvBindingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
            tvBindingTitle.setTextColor(getResources().getColor(R.color.text_title));
            tvBindingTitle.setText("快来绑定手机");
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ABOVE, 2);
            // At 720 px this gap is 19 px.
            params.bottomMargin = (int) (screenWidthPixels / 37.5);
            rlEmpty.addView(tvBindingTitle, params);
        }

        // A fresh view tree is built on each call and nothing is kept in fields.
        return rlEmpty;
    }
}
