/*
 * Holds an album's episode list and the index of the episode now playing, and exposes two adapters
 * (full and concise) that both read the same shared list, index and display mode. The list arrives
 * either from an HTTP request in getDatas or from a caller through setDatas. Every episode switch
 * (loading a list, nextOne, or tapping a row) calls activity.resetData with the item's id and
 * type, and then refreshes the adapters. It then reports to btnUpdateListener whether previous and
 * next are possible, and calls each registered listener. In download mode, tapping a text row
 * starts a download instead of playback; paid content first passes a payment check.
 */
package smc.ng.activity.player.data;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.serviceorder.Serviceorder;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.yuetv.a.R;

/**
 * 剧集列表数据及其适配器
 */
public class SeriesData {

	/**
	 * Serves as the context for inflating views and showing toasts, and as the target of resetData
	 * when the episode changes.
	 */
	private VideoPlayerActivity activity;
	/**上一个 下一个按钮是否可点击的回调*/
	private BtnUpdateListener btnUpdateListener;
	/**回调的集合*/
	private List<Listener<Boolean, Boolean>> listeners;

	/**当前播放集数的显示模式*/
	private boolean showMode;
	/**正在播放的位置*/
	private int playingPosition;

	/**具体的视频列表动态数据*/
	private List<AlbumItem> datas;
	/**适配器*/
	private SeriesAdapter seriesAdapter;
	
	/**
	 * Concise rows are half the screen width, show names without numbering and always hide the
	 * download button.
	 */
	private SeriesAdapter conciseAdapter;

	/**
	 * The list starts empty, so both adapters report a count of 0 until data is set.
	 */
	public SeriesData(VideoPlayerActivity activity) {
		this.activity = activity;
		datas = new ArrayList<AlbumItem>();
		seriesAdapter = new SeriesAdapter(false);
		conciseAdapter=new SeriesAdapter(true);
		listeners = new ArrayList<Listener<Boolean, Boolean>>();
	}
	/**重新创建简洁模式的适配器*/
	public SeriesAdapter setConciseAdapter() {
		// Replaces the concise adapter; from then on, notify calls in this class reach only the
		// new instance.
		conciseAdapter=new SeriesAdapter(true);;
		return conciseAdapter;
	}

	public SeriesAdapter getSeriesAdapter() {
		return seriesAdapter;
	}
	public SeriesAdapter getConciseAdapter() {
		return conciseAdapter;
	}
	/**获取当前播放的AlbumItem*/
	public AlbumItem getPlayingAlbumItem() {
		// Returns null only for an empty list; otherwise playingPosition must already be within
		// the list, or getItem throws.
		return datas.isEmpty() ? null : seriesAdapter.getItem(playingPosition);
	}

	/**
	 *将后续要添加的控件的点击事件回调添加
	 * 
	 * @param listener
	 *            回调函数
	 */
	public void addListener(Listener<Boolean, Boolean> listener) {
		// Listeners receive (false, showMode) after an episode switch and (true, showMode) after a
		// new list is set.
		listeners.add(listener);
	}
	
	/**
	 * 设置上一个下一个按钮是否可点击的回调函数
	 * 
	 * @param btnUpdateListener
	 *            回调函数
	 */
	public void setBtnUpdateListener(BtnUpdateListener btnUpdateListener) {
		this.btnUpdateListener = btnUpdateListener;
	}

	/** 切换到下一集 */
	public void nextOne() {
		// Reaching the end is detected by exception: with 5 items at position 4, get(5) throws
		// before playingPosition is incremented, so the position stays 4 and the "no next episode"
		// toast is shown.
		try {
			activity.resetData(datas.get(playingPosition+1).getId(), datas.get(playingPosition+1).getType());
			playingPosition++;
			seriesAdapter.notifyDataSetChanged();
			conciseAdapter.notifyDataSetChanged();
			if (btnUpdateListener != null) {
				// Previous is enabled unless on the first item, and next unless on the last: with
				// 5 items, position 3 gives (true, true) and position 4 gives (true, false).
				btnUpdateListener.btnUpdate(playingPosition != 0,
						playingPosition != datas.size() - 1);
			}
			for (Listener<Boolean, Boolean> listener : listeners) {
				listener.onCallBack(false, showMode);
			}
			Toast.makeText(
					activity,
					"正在切换到下一集:"
							+ activity
									.getVideoInfo()
									.getAlbumInfo()
									.getAlbumname()
							+ ":" + datas.get(playingPosition)
									.getName() + "，请稍候...",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(activity, "没有下一集了，请返回上一级选择其他集数播放",
					Toast.LENGTH_SHORT).show();
		}
	}

	public int getPlayingPosition() {
		return playingPosition;
	}

	/**
	 * No range check is made here; getPlayingAlbumItem and the adapters index the list with this
	 * value.
	 */
	public void setPlayingPosition(int playingPosition) {
		this.playingPosition = playingPosition;
	}

	/** 访问网络获取该专辑的内容，更新布局 */
	public void getDatas(int albumId) {
		// Requests items from start 1 with limit 1000, so at most 1000 episodes are asked for in
		// one call.
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setName("获取专辑内容列表");
		httpUtil.setUrl(Public._getUrl("/topic-service/albuminfo/getContentByAlbum.to?portal=2"));
		Map<String, Object> values = new HashMap<>();
		values.put("albumId", albumId);
		values.put("start", 1);
		values.put("limit", 1000);
		httpUtil.setEntity(values);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				// 根据回复数据更新列表数据
				datas.clear();
				if (reply != null) {
					JSONObject ob = QLJsonUtil.doJSONObject(reply
							.getReplyMsgAsString());
					if (ob != null) {
						// A reply without "jsonObject" defaults to "[]", which Gson turns into an
						// empty list.
						String jsonObject = QLJsonUtil.doString(
								ob.get("jsonObject"), "[]");
						datas = Public.getGson().fromJson(
								jsonObject,
								new TypeToken<List<AlbumItem>>() {
								}.getType());
						if (datas != null && !datas.isEmpty()) {
							// Resumes from the play record's series index, falling back to 0 when
							// it lies beyond the new list.
							playingPosition = activity.getVideoInfo()
									.getPlayRecordInfo().getSeriesIndex();

							if (playingPosition >= datas.size()) {
								playingPosition = 0;
							}

							activity.resetData(datas.get(playingPosition)
									.getId(), datas.get(playingPosition)
									.getType());

							// The display mode follows the playing item's name: "12" parses as an
							// integer and selects the digital layout, while "Episode 1" throws and
							// selects the text layout.
							try {
								Integer.parseInt(datas.get(playingPosition)
										.getName());
								showMode = true;
							} catch (Exception e) {
								showMode = false;
							}
						}
						if (btnUpdateListener != null) {
							btnUpdateListener.btnUpdate(playingPosition != 0,
									playingPosition != datas.size() - 1);
						}
						for (Listener<Boolean, Boolean> listener : listeners) {
							listener.onCallBack(true, showMode);
						}

					}
				}
				// Only the full adapter is refreshed here; the concise adapter is not notified.
				seriesAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * 设置视频列表，并播放指定的或播放记录中的那一集
	 * 
	 * @param datas
	 *            视频列表
	 * @param useD
	 *            是否使用传入的播放位置
	 * @param playingPosition
	 *            正在播放的位置
	 */
	public void setDatas(List<AlbumItem> datas, boolean useD,int playingPosition) {
		// Keeps the caller's list reference, so later changes to that list show up in the
		// adapters.
		this.datas = datas;
		if (datas != null && !datas.isEmpty()) {
			// With useD, the given position is used as is; otherwise the play record's index is
			// used, clamped to 0 when out of range.
			if (useD) {
				this.playingPosition = playingPosition;
			} else {
				this.playingPosition = activity.getVideoInfo().getPlayRecordInfo()
						.getSeriesIndex();
				if (this.playingPosition >= datas.size()) {
					this.playingPosition = 0;
				}
			}
			activity.resetData(datas.get(this.playingPosition).getId(),
					datas.get(this.playingPosition).getType());

			// A list set this way always uses the text layout.
			showMode = false;
		}
		if (btnUpdateListener != null && datas != null) {
			btnUpdateListener.btnUpdate(this.playingPosition != 0,
					this.playingPosition != datas.size() - 1);
		}
		for (Listener<Boolean, Boolean> listener : listeners) {
			listener.onCallBack(true, showMode);
		}

		seriesAdapter.notifyDataSetChanged();
	}
	/**
	 * Swaps the list without touching playingPosition or calling resetData; listeners get (true,
	 * false) even though the showMode field is left as it was.
	 */
	public void setDatas(List<AlbumItem> datas) {
		this.datas = datas;
		for (Listener<Boolean, Boolean> listener : listeners) {
			listener.onCallBack(true, false);
		}

		seriesAdapter.notifyDataSetChanged();
		getConciseAdapter().notifyDataSetChanged();
	}
	/**刷新视图*/
	public void updateTextView(String  name) {
		// Moves the highlight to the first item whose name equals the given name, without calling
		// resetData or the callbacks; if nothing matches, nothing changes.
		for (int i = 0; i < datas.size(); i++) {
			if(datas.get(i).getName().equals(name)){
				playingPosition = i;
				seriesAdapter.notifyDataSetChanged();
				conciseAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Adapter over the enclosing class's list; the concise flag fixed at construction decides the
	 * row size, text format and download button visibility.
	 */
	public class SeriesAdapter extends BaseAdapter {

		/**
		 * When set, text rows show download state and a tap starts a download instead of playback.
		 */
		private boolean isFromDown;
		private int textColor;
		private boolean concise;
		public boolean isFromDown() {
			return isFromDown;
		}

		public void setFromDown(boolean isFromDown) {
			this.isFromDown = isFromDown;
		}

		public SeriesAdapter(boolean concise) {
			this.concise=concise;
		}
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public AlbumItem getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The parent's tag, when present, must be the decimal string of a color int; it
			// becomes the default text color.
			if (parent.getTag() != null) {
				textColor = Integer.parseInt(parent.getTag().toString());
			}
			// Both adapters follow the same shared showMode, so they always switch layout
			// together.
			return showMode ? getViewDigital(position, convertView)
					: getViewText(position, convertView);
		}

		@SuppressWarnings("unchecked")
		private View getViewDigital(final int position, View convertView) {
			// Any tagged view is reused; the row is full screen width with height width/6.5, for
			// example 1080 px gives 166.
			if (convertView == null
					|| convertView.getTag() == null) {
				convertView = View
						.inflate(activity, R.layout.item_series_digital, null);

				final int width = Public.getScreenWidthPixels(activity);
				LinearLayout lay = (LinearLayout) convertView
						.findViewById(R.id.item_series_layout);
				lay.getLayoutParams().width = width;
				lay.getLayoutParams().height = (int) (width / 6.5);

				TextView view = (TextView) convertView
						.findViewById(R.id.text);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				view.setTextColor(textColor);
				view.setPadding(20, 0, 40, 0);

				// Caches the child views in the tag so that reuse skips findViewById.
				HashMap<String, Object> map = new HashMap<>();
				map.put("text", view);
				map.put("btnDown", convertView.findViewById(R.id.btn_download));
				convertView.setTag(map);
			}
			final TextView textView = (TextView) ((HashMap<String, Object>) convertView
					.getTag()).get("text");
			textView.setText(datas.get(position).getName());
			if (position == playingPosition) {
				textView.setTextColor(activity.getResources().getColor(R.color.app_style));
				convertView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_defull_backgound));
			} else {
				textView.setTextColor(textColor);
				convertView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_defull_backgound));
			}
			// A tap plays this episode, refreshes both adapters, updates the buttons and notifies
			// listeners with false.
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playingPosition = position;
					activity.resetData(
							datas.get(playingPosition)
									.getId(), datas
									.get(playingPosition)
									.getType());
					seriesAdapter.notifyDataSetChanged();
					conciseAdapter.notifyDataSetChanged();
					if (btnUpdateListener != null) {
						btnUpdateListener.btnUpdate(
								playingPosition != 0,
								playingPosition != datas.size() - 1);
					}
					for (Listener<Boolean, Boolean> listener : listeners) {
						listener.onCallBack(false, showMode);
					}

				}

			});

			((View) ((HashMap<String, Object>) convertView
					.getTag()).get("btnDown"))
					.setVisibility(View.VISIBLE);
			return convertView;
		}

		@SuppressWarnings("unchecked")
		private View getViewText(final int position, View convertView) {
			// Only text rows put a "convertView" key in their tag, so a recycled digital row is
			// re-inflated instead of being reused.
			if (convertView == null
					|| convertView.getTag() == null
					|| !((HashMap<String, Object>) convertView.getTag()).containsKey("convertView")) {
				convertView = View
						.inflate(activity, R.layout.item_series_text, null);

				final int width = Public.getScreenWidthPixels(activity);
				// Left padding is 5.5% of the width: 1080 px gives 59.
				final int padding=(int) (width * 0.055);

				final View view = convertView;

				TextView text = (TextView) view
						.findViewById(R.id.text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
				text.setTextColor(textColor);
				LinearLayout lay = (LinearLayout) view
						.findViewById(R.id.item_series_layout);
				if(concise){
					lay.getLayoutParams().width = width/2;
					lay.getLayoutParams().height = (int) (width / 6.5);
					text.setPadding(20, 0, 20, 0);
					text.setGravity(Gravity.CENTER);
				}else {
					lay.getLayoutParams().width = width;
					lay.getLayoutParams().height = (int) (width / 6.5);
					text.setGravity(Gravity.CENTER_VERTICAL);
					text.setPadding(padding, 0, 0, 0);
				}

				ImageView button = (ImageView) view
						.findViewById(R.id.btn_download);
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) button
						.getLayoutParams();
				// The download icon is a square of width/20 with margins padding/1.5 and
				// padding*2.5: at 1080 px that is 54 px, with 39 and 147.
				para.setMargins((int) (padding/1.5), 0, (int) (padding*2.5), 0);
				para.width = width / 20;
				para.height = para.width;

				HashMap<String, Object> map = new HashMap<>();
				map.put("text", text);
				map.put("btnDown", button);
				map.put("item_series_layout", lay);
				map.put("convertView", view);
				view.setTag(map);
			}
			TextView text = ((TextView) ((HashMap<String, Object>) convertView
					.getTag()).get("text"));
			ImageView button = ((ImageView) ((HashMap<String, Object>) convertView
					.getTag()).get("btnDown"));
			final View main = ((View) ((HashMap<String, Object>) convertView
					.getTag()).get("convertView"));

			// Finished downloads show the complete icon and are disabled, and active downloads
			// show the downloading icon. Other items turn the button INVISIBLE, keeping its space;
			// outside download mode the button is GONE.
			if (isFromDown()) {
				button.setVisibility(View.VISIBLE);
				Downloader downloader = DownloadHelper
						.getInstance()
						.isFinished(
								datas.get(position)
										.getType(),
								datas.get(position)
										.getId());
	
				if (downloader != null && downloader.isFinished()) {
					button.setImageResource(R.drawable.img_item_series_downcompelet);
					button.setEnabled(false);
				} else if (DownloadHelper
						.getInstance()
						.isDownloading(
								datas.get(position)
										.getType(),
								datas.get(position)
										.getId())) {
					// 已在做下载
					button.setEnabled(true);
					button.setImageResource(R.drawable.img_item_series_down_downed);
				} else {
					button.setVisibility(View.INVISIBLE);
				}
			} else {
				button.setVisibility(View.GONE);
			}
			// Full rows prefix a 1-based number: position 0 named "A" shows "1 .A".
			text.setText(concise?datas.get(position).getName():(position + 1) +" ."+ datas.get(position)
					.getName() );
			
			// The playing row is drawn in the app style color; other rows keep the current
			// textColor.
			textColor =position == playingPosition ? activity.getResources()
					.getColor(R.color.app_style)
					: textColor;
			text.setTextColor(textColor);
			// Concise rows get shape_defull_backgound and full rows get shape_concise_backgound.
			main.setBackgroundDrawable(concise?activity.getResources().getDrawable(R.drawable.shape_defull_backgound):activity.getResources().getDrawable(R.drawable.shape_concise_backgound));

			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In download mode the position is still moved, but resetData and the
					// callbacks are skipped.
					playingPosition = position;
					if (!isFromDown()) {
						activity.resetData(
								datas.get(playingPosition)
										.getId(), datas
										.get(playingPosition)
										.getType());
						seriesAdapter.notifyDataSetChanged();
						conciseAdapter.notifyDataSetChanged();
						if (btnUpdateListener != null) {
							btnUpdateListener.btnUpdate(
									playingPosition != 0,
									playingPosition != datas.size() - 1);
						}
						for (Listener<Boolean, Boolean> listener : listeners) {
							listener.onCallBack(false, showMode);
						}
					} else {
						final AlbumItem item = datas.get(position);

						// When the demand-fee flag is false the download starts at once; otherwise
						// isPay runs first and the download starts only on a true result. A
						// successful start switches this row's button to the downloading icon.
						if (PlayerManager.getDemandFeeFlag() == false) {
							Publics.downLoadVideo(activity,
									item.getVisitPath(),
									item.getName(), item.getCover(),
									item.getType(), item.getId(),
									new Listener<Boolean, Integer>() {

										@Override
										public void onCallBack(
												Boolean t, Integer a) {
											if (t) {
												button.setEnabled(true);
												button.setVisibility(View.VISIBLE);
												button
														.setImageResource(R.drawable.img_item_series_down_downed);
											}
										}
									});
						} else {
							Serviceorder.getInstance().isPay(
									activity, item.getId(), 2, true,
									new Listener<Boolean, Void>() {

										@Override
										public void onCallBack(
												Boolean t, Void a) {
											if (t == true) {
												Publics.downLoadVideo(
														activity,
														item.getVisitPath(),
														item.getName(),
														item.getCover(),
														item.getType(),
														item.getId(),
														new Listener<Boolean, Integer>() {

															@Override
															public void onCallBack(
																	Boolean downloaded,
																	Integer value) {
																if (downloaded) {
																	button.setEnabled(true);
																	button.setVisibility(View.VISIBLE);
																	button.setImageResource(R.drawable.img_item_series_down_downed);
																}
															}
														});
											}
										}
									});
						}

						seriesAdapter.notifyDataSetChanged();
					}
				}

			});
			// In concise mode the download button is hidden whatever isFromDown says.
			if(concise){
				((View) ((HashMap<String, Object>) convertView
						.getTag()).get("btnDown"))
						.setVisibility(View.GONE);
			}else {
				convertView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	/**
	 * Receives whether the previous and next controls should be enabled, computed from
	 * playingPosition against the list bounds.
	 */
	public interface BtnUpdateListener{
		/**上一首 下一首按钮是否可点击的回调接口*/
		public void btnUpdate(boolean previous, boolean next);
	}
}
