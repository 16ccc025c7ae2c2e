/*
 * Shows the user's play history as a list and sizes the header, back button and empty-state views
 * as fractions of the screen width. Tapping a row picks one of three PlayerManager calls from the
 * record's demand and content types. It also sets a flag so that onResume reloads the adapter's
 * list from PlayRecordManager. The header's edit button toggles the adapter's selection mode; the
 * second tap deletes any selected records from both the manager and the adapter. The empty panel's
 * button switches the main screen's tab and closes this screen.
 */
package smc.ng.activity.my.play_record;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.yuetv.a.R;

public class PlayRecordActivity extends Activity{
	private QLAsyncImage asyncImage;//图片异步读取器
	private PlayRecordAdapter adapter;

	private View emptyPanel;
	/**
	 * Set after a row starts playback, so the list is reloaded on the next onResume.
	 */
	private boolean update;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_record);
		int screenWidth = Public.getScreenWidthPixels(this);

		//top标题栏
		View top = findViewById(R.id.top);
		// For example, a 720px-wide screen gives a 100px header.
		top.getLayoutParams().height = (int)(screenWidth/7.2);

		//返回按钮
		View btnBack = top.findViewById(R.id.btn_back);
		// At 720px this is 115px wide, with 43px left padding and 32px top and bottom padding.
		btnBack.getLayoutParams().width = (int)(screenWidth*0.16);
		btnBack.setPadding((int) (screenWidth * 0.06),(int) (screenWidth * 0.045), 0,(int) (screenWidth * 0.045));
		btnBack.setOnClickListener(onClickListener);

		TextView titleView = (TextView) top.findViewById(R.id.title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		titleView.setText("播放记录");

		TextView btnDelete = (TextView) top.findViewById(R.id.btn_delete);
		btnDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnDelete.setText("编辑");
		btnDelete.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnDelete.getLayoutParams();
		layoutParams.rightMargin = 20;

		asyncImage = new QLAsyncImage(this);
		adapter = new PlayRecordAdapter(this, asyncImage);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				PlayRecordInfo playRecordInfo = adapter.getItem(i);
				// Demand type 17 with content type 2 stores the fee flag and then opens album
				// playback. Other content types under 17 go to demand playback, and every other
				// demand type goes to plain play.
				if(playRecordInfo.getDemandType() == 17){
					if(playRecordInfo.getContentType() == 2 ){
						PlayerManager.setFavoriteFeeflag(playRecordInfo.getFeeFlag());
						PlayerManager.playToAlbum(PlayRecordActivity.this, 17, playRecordInfo.getContentType(), playRecordInfo.getSectionId(), playRecordInfo.getContentId(),true,0,playRecordInfo.getName());
					}else{
						PlayerManager.playDemand(PlayRecordActivity.this, playRecordInfo.getDemandType(), playRecordInfo.getContentType(), playRecordInfo.getSectionId(), playRecordInfo.getContentId());
					}

				}else{
					PlayerManager.play(PlayRecordActivity.this, playRecordInfo.getContentType(), playRecordInfo.getSectionId(), playRecordInfo.getContentId(),null);
				}
				update = true;
			}
		});

		//空列表显示的页面
		emptyPanel = findViewById(R.id.empty_panel);
		setEmptyVisibility();
		View emptyIcon = emptyPanel.findViewById(R.id.empty_icon);
		LinearLayout.LayoutParams emptyIconParams = (LinearLayout.LayoutParams) emptyIcon.getLayoutParams();
		// Square icon, a fifth of the screen width: 144px at 720px.
		emptyIconParams.width = screenWidth/5;
		emptyIconParams.height = emptyIconParams.width;

		TextView emptyTextView = (TextView)emptyPanel.findViewById(R.id.empty_title);
		emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		emptyTextView.setText("您还没有播放记录噢");
		LinearLayout.LayoutParams emptyTextViewParams = (LinearLayout.LayoutParams) emptyTextView.getLayoutParams();
		emptyTextViewParams.setMargins(0, 30, 0, 30);

		TextView btnEmpty = (TextView) emptyPanel.findViewById(R.id.btn_empty);
		btnEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnEmpty.setText("到处逛逛");
		btnEmpty.setOnClickListener(onClickListener);
		LinearLayout.LayoutParams btnEmptyParams = (LinearLayout.LayoutParams) btnEmpty.getLayoutParams();
		btnEmptyParams.width = screenWidth/4;
		// At 720px the button is 180px wide and 72px tall.
		btnEmptyParams.height = (int)(btnEmptyParams.width/2.5);
	}
	@Override
	protected void onResume() {
		// Reloads only when a row was opened, so a plain return from elsewhere keeps the current
		// list and selection.
		if(update){
			update = false;
			adapter.updateInfos();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the image loader handed to the adapter, so no images load after the screen is
		// gone.
		asyncImage.release();//释放资源
		super.onDestroy();
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()){
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_delete:
					// In selection mode a second tap commits. With nothing selected, it just
					// leaves the mode without deleting.
					if (adapter.isDelete()) {
						ArrayList<PlayRecordInfo> deleteInfos = adapter.getDeleteInfos();
						if (deleteInfos != null && !deleteInfos.isEmpty()) {
							PlayRecordManager.getInstance().delete(deleteInfos);
							adapter.delete();
							// Rechecked here because removing the selected rows may leave the list
							// empty.
							setEmptyVisibility();
						}
						((TextView) view).setText("编辑");
						adapter.setDelete(false);
					} else {
						((TextView) view).setText("删除");
						adapter.setDelete(true);
					}
					break;
				case R.id.btn_empty:
					MainActivity.setCurrentTab("Tab1");
					finish();
					break;
			}
		}
	};
	/**
	 * INVISIBLE hides the panel but keeps its layout space.
	 */
	private void setEmptyVisibility(){
		if(adapter.getCount()==0){
			emptyPanel.setVisibility(View.VISIBLE);
		}else{
			emptyPanel.setVisibility(View.INVISIBLE);
		}
	}
}
