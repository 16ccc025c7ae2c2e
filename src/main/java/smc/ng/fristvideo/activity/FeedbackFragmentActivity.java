/*
 * Hosts the feedback SDK's fragment in this activity's content container. It registers itself with
 * FeedbackAPI, then gives the SDK a callback that, inside a transaction begun here, replaces
 * R.id.content with the feedback fragment. onDestroy releases both the fragment and the activity
 * reference held by the SDK.
 */
package smc.ng.fristvideo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import java.util.concurrent.Callable;

import smc.ng.yuetv.a.R;

public class FeedbackFragmentActivity extends FragmentActivity{
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.setContentView(R.layout.activity_fragment);
	        FeedbackAPI.activity = this;
	        //请注意：getFeedbackFragment以及setFeedbackFragment方法必须在Fragment事务中调用
	        final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
	        final Fragment fragment = FeedbackAPI.getFeedbackFragment();
	        // The transaction and fragment are captured as finals. The SDK runs call to commit the
	        // replacement, and the second argument is passed as null.
	        FeedbackAPI.setFeedbackFragment(new Callable<Object>() {
	            @Override
	            public Object call() throws Exception {
	                transaction.replace(R.id.content,fragment);
	                transaction.commit();

	                return null;
	            }
	        }, null);

	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        //注意：因为是application中进行作用域全局唯一使用的场景，请务必在消息中心退出的时候调用该方法进行释放工作，否则会回导致下次进入无法回复回复
	        FeedbackAPI.cleanFeedbackFragment();
	        //注意：因为是application中进行SDK作用域全局唯一使用的场景，请务必在消息中心退出的时候调用该方法进行Activity引用清理
	        FeedbackAPI.cleanActivity();
	    }
}
