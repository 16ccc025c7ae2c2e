/*
 * Shows one self-media album: onCreate sizes the header, video grid and bottom buttons from the
 * screen width, then reads the "videoId" extra and requests the album's videos and details. The
 * reply fills the VideoAdapter and the header texts and poster, with the poster's pixel width
 * passed through its view tag to size the cover URL. Tapping a grid cell plays the video, unless
 * the delete button has switched the adapter into delete mode, where taps toggle a cell's
 * selection instead. The delete-list button then either hands the selected positions to
 * deleteVideo or, with nothing selected, leaves delete mode.
 */
package smc.ng.activity.main.mediaself.home.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.yuetv.a.R;

/**
 * 自媒体专辑
 */
public class MediaSelfAlbumActivity extends Activity
{
	/** 专辑封面 */
	private ImageView poster;
	/** 专辑名称 */
	private TextView title;
	/** 专辑简介 */
	private TextView describe;
	/** 类型 */
	private TextView classify;
	/** 数量 */
	private TextView count;
	/** 删除按钮 */
	private View btnDelete;
	/** 删除选中列表的视频信息按钮 */
	private TextView btnDeleteList;
	/** 视频列表 */
	private VideoAdapter videoAdapter;
	/** 图片加载 */
	private QLAsyncImage asyncImage;
	/** 加载数据 */
	private View loadding;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaself_home_album);

		// The same image loader is handed to the adapter and released in onDestroy.
		asyncImage = new QLAsyncImage(this);

		// ×××××××××××××××××××××××××××××××××××××××××××××××××××××××××××××
		// 布局处理
		// ×××××××××××××××××××××××××××××××××××××××××××××××××××××××××××××

		// 顶部
		View top = findViewById(R.id.top);
		// Padding is in raw pixels: 20 left and right, 30 top and bottom.
		top.setPadding((int) (1.0 * 20), (int) (1.0 * 30), (int) (1.0 * 20), (int) (1.0 * 30));
		int screenWidthPixels = Public.getScreenWidthPixels(this);
		poster = (ImageView) top.findViewById(R.id.poster);
		RelativeLayout.LayoutParams posterLp = (RelativeLayout.LayoutParams) poster.getLayoutParams();
		// The poster is 0.3125 of the screen width and three quarters of that in height, so a
		// 1080-pixel screen gives 337 by 252.
		posterLp.width = (int) (1.0 * screenWidthPixels * 0.3125);
		posterLp.height = (int) (1.0 * posterLp.width * 0.75);
		posterLp.rightMargin = (int) (1.0 * 20);
		// The width is kept in the tag so the reply handler can request a cover image of matching
		// size.
		poster.setTag(posterLp.width);
		title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		describe = (TextView) top.findViewById(R.id.describe);
		describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		classify = (TextView) top.findViewById(R.id.classify);
		classify.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		count = (TextView) top.findViewById(R.id.count);
		count.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

		// 视频列表
		videoAdapter = new VideoAdapter(this, asyncImage);
		GridView videoList = (GridView) findViewById(R.id.video_list);
		videoList.setAdapter(videoAdapter);
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// In delete mode a tap toggles the cell's selection and swaps the drawables on its
				// own delete icon instead of playing.
				if (videoAdapter.isDelete())
				{
					ImageView button = (ImageView) view.findViewById(R.id.btn_delete);
					videoAdapter.deletePosition(position, button);
				}
				else
				{
					// 跳转到播放器
					AlbumItem item = videoAdapter.getItem(position);
					// The item's type, id and visit path select what is played; the 0 is passed as
					// it is.
					PlayerManager.play(view.getContext(), item.getType(), 0, item.getId(),
							item.getVisitPath());
				}
			}
		});

		// 底部
		int buttonWidthHeight = (int) (1.0 * screenWidthPixels / 10);
		// Back and delete buttons are square at a tenth of the screen width, 108 pixels on a
		// 1080-pixel screen.
		View btnBack = findViewById(R.id.btn_back);
		RelativeLayout.LayoutParams btnBackLp = (RelativeLayout.LayoutParams) btnBack.getLayoutParams();
		btnBackLp.width = buttonWidthHeight;
		btnBackLp.height = buttonWidthHeight;
		btnBackLp.setMargins((int) (1.0 * 20), 0, 0, (int) (1.0 * 30));
		btnBack.setOnClickListener(onClickListener);
		btnDelete = findViewById(R.id.btn_delete);
		RelativeLayout.LayoutParams btnDeleteLp = (RelativeLayout.LayoutParams) btnDelete.getLayoutParams();
		btnDeleteLp.width = buttonWidthHeight;
		btnDeleteLp.height = buttonWidthHeight;
		btnDeleteLp.setMargins((int) (1.0 * 20), 0, (int) (1.0 * 30), (int) (1.0 * 30));
		btnDelete.setOnClickListener(onClickListener);
		btnDeleteList = (TextView) findViewById(R.id.btn_delete_list);
		btnDeleteList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		btnDeleteList.setText("删除");
		RelativeLayout.LayoutParams btnDeleteListLp = (RelativeLayout.LayoutParams) btnDeleteList.getLayoutParams();
		// The delete-list button is 1.5 times the square size, so 162 by 108 pixels on a
		// 1080-pixel screen.
		btnDeleteListLp.width = (int) (1.5 * buttonWidthHeight);
		btnDeleteListLp.height = buttonWidthHeight;
		btnDeleteListLp.setMargins((int) (1.0 * 20), 0, (int) (1.0 * 30), (int) (1.0 * 30));
		btnDeleteList.setOnClickListener(onClickListener);

		// 加载内容
		loadding = findViewById(R.id.loadding);
		View loaddingProgress = loadding.findViewById(R.id.loadding_progress);
		RelativeLayout.LayoutParams loaddingProgressLp = (RelativeLayout.LayoutParams) loaddingProgress.getLayoutParams();
		// The spinner is square at a fifth of the screen width.
		loaddingProgressLp.width = Public.getScreenWidthPixels(this) / 5;
		loaddingProgressLp.height = loaddingProgressLp.width;

		// 获取自媒体专辑内容
		Intent intent = getIntent();
		// A missing extra yields 0, which is still sent as the album id.
		int videoId = intent.getIntExtra("videoId", 0);
		getMediaSelfAlbum(videoId);
	}

	@Override
	protected void onDestroy()
	{
		// 清理资源
		asyncImage.release();
		// The loader is released before the superclass teardown.
		super.onDestroy();
	}

	// ============================================================
	/** 获取自媒体专辑信息 */
	private void getMediaSelfAlbum(int videoId)
	{
		// 创建请求
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setName("获取自媒体专辑内容列表");
		httpUtil
				.setUrl(Public._getUrl("/topic-service/original/getVideoInfoByAlbum.to?portal=2"));
		// 设置参数
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", videoId);
		// Paging starts at 1 with a limit of 1000, so a single request covers albums of up to 1000
		// videos, ordered by createTime.
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("orderBy", "createTime");
		httpUtil.setEntity(entity);
		// 开始连接
		httpUtil.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				// Each parsing step returns early on a missing body, object or parameterMap,
				// leaving the grid and header as they were.
				if (reply.getReplyMsgAsString() == null) return;

				// 解析内容
				JSONObject data = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (data == null) return;
				JSONObject parameterMap = QLJsonUtil.doJSONObject((Object) data.get("parameterMap"));
				if (parameterMap == null) return;
				// 视频列表
				String contentListString = QLJsonUtil.doString(parameterMap.get("contentList"),
						"[]");
				// contentList defaults to "[]", so Gson yields an empty list rather than null and
				// the count below still works.
				Gson gson = Public.getGson();
				List<AlbumItem> data2 = gson.fromJson(contentListString,
						new TypeToken<List<AlbumItem>>()
						{
						}.getType());
				videoAdapter.setDatas(data2);

				// 专辑信息
				String albumDetaiString = QLJsonUtil.doString(parameterMap.get("albumDetai"), "");
				MediaSelfAlbumInfo albumDetai = gson.fromJson(albumDetaiString,
						MediaSelfAlbumInfo.class);
				// Without album details only the count is filled; title, description and poster
				// keep their layout defaults.
				if (albumDetai == null)
				{
					count.setText("节目数：" + data2.size());
					return;
				}
				String imgUrl = albumDetai.getImgpath();
				// The cover URL gets the poster width read back from the tag set during layout.
				imgUrl = Public._addParamsToImageUrl(imgUrl, (Integer) poster.getTag(), 0);
				asyncImage.loadImage(imgUrl, new QLAsyncImage.ImageCallback()
				{
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl)
					{
						// A failed load keeps whatever image the poster already shows.
						if (imageBitmap != null)
						{
							poster.setImageBitmap(imageBitmap);
						}
					}
				});
				title.setText(albumDetai.getAlbumname());
				describe.setText("简介：" + albumDetai.getDescription());
				// The type label is set with no value after it.
				classify.setText("类型：");
				count.setText("节目数：" + data2.size());
			}
		});
	}

	// ============================================================
	/**
	 * 删除视频
	 * @param videos id集合
	 */
	private void deleteVideo(String videos)
	{
		// 创建请求
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setName("删除自媒体专辑内容");
	}

	// ============================================================
	// 监听

	/** 点击监听 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// 返回
			case R.id.btn_back:
				finish();
				break;
			// 删除
			case R.id.btn_delete:
				// Entering delete mode swaps the delete button for the delete-list button and
				// redraws every cell with selection icons.
				v.setVisibility(View.INVISIBLE);
				btnDeleteList.setVisibility(View.VISIBLE);
				videoAdapter.setDelete(true);
				break;
			// 删除选中的列表
			case R.id.btn_delete_list:
				// getDeleteIds returns null when nothing is selected, which TextUtils.isEmpty
				// treats as empty.
				String deleteIds = videoAdapter.getDeleteIds();
				// 删除操作
				if (!TextUtils.isEmpty(deleteIds))
				{
					// 显示加载
					loadding.setVisibility(View.VISIBLE);
					// Shows the loading view, then passes the comma-separated positions on.
					deleteVideo(deleteIds);
				}
				// 未选中，退出删除模式
				else
				{
					// With no selection the click leaves delete mode, bringing back the delete
					// button and the cells' edit icons.
					v.setVisibility(View.INVISIBLE);
					btnDelete.setVisibility(View.VISIBLE);
					videoAdapter.setDelete(false);
				}
				break;
			default:
				break;
			}
		}
	};
}
