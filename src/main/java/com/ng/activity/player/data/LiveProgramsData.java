/*
 * Keeps a week of broadcast programs for the current channel, one list per weekday, and feeds them
 * to a list view through the inner adapter, which labels each row as live, replay, reservable or
 * reserved. getPrograms clears the seven lists and sends one HTTP request per day; each reply
 * fills its own slot, and today's reply starts a chain of delayed handler messages that re-selects
 * today's airing row when the next program begins, or refreshes the week bar at the next midnight.
 * Clicking a row returns to live, starts a replay with a per-second counter on the Timer, or
 * toggles a reservation.
 */
package com.ng.activity.player.data;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.ng.data.adapter.ClarityAdapter;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.ReserveManager;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.BroadcastProgram;
import com.jalnefen.pms.core.pojo.ReserveInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ql.utils.QLToastUtils;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.yuetv.a.R;

/**
 * 直播节目列表数据
 *
 */
public class LiveProgramsData {
	/**
	 * Index into datas of the day being shown; it must stay within 0..6 because datas holds
	 * exactly seven lists.
	 */
	private int selectedPosition;// 选中的week

	/**
	 * One Timer for the whole object, created in the constructor; after cancelTimingRefreshAdapter
	 * cancels it, Timer.schedule throws, so no further replay counter can start.
	 */
	private Timer mTimer;

	private RefreshListener refreshListener;
	private List<List<BroadcastProgram>> datas;// 节目列表，按周分开
	private LiveProgramsAdapter adapter;

	/**
	 * Start time of the program being replayed, formatted with Public.formatter; null means live
	 * playback, which is what isReplay and getView test.
	 */
	private String replayTime;
	/**
	 * Only the HH:mm:ss part of the end= value of the current replay URL.
	 */
	private String replayEnd;
	/**
	 * Seconds played since the replay began, raised once a second on the Timer thread and capped
	 * at 7200; volatile so readers on other threads see the timer's updates.
	 */
	private volatile int currentSecond;
	/**
	 * Replay start as seconds since midnight, parsed from the begin= value.
	 */
	private long beginSecond;
	private TimerTask mTimerTask;

	private VideoPlayerActivity activity;

	/**
	 * 节目列表 刷新节目列表界面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 用于刷新 周栏
				if (refreshListener != null)
					refreshListener.refreshWeek(Public.getWeek(new Date(System.currentTimeMillis() + Public.timeDifference)));
				break;
			case 1:
				// 用于刷新 直播列表的 直播中 红色字样
				if (adapter.today) {
					setSelectedPosition(Public.getWeek(new Date(System.currentTimeMillis() + Public.timeDifference)));
				}
				break;

			default:
				break;
			}
			// Re-arming after every message keeps the chain going; without it only the first
			// program change or midnight would be handled.
			timingRefreshAdapter(); // 用于刷新 直播列表
		};
	};

	public class LiveProgramsAdapter extends BaseAdapter {

		/**
		 * Recomputed in getCount, so it describes the day shown at the last notify; the handler,
		 * the click listener and setSelectedPosition read it.
		 */
		private boolean today;

		private LiveProgramsAdapter() {
		}

		@Override
		public int getCount() {
			// The list view calls getCount after each notify, so today is refreshed here as a side
			// effect before getView runs.
			today = (selectedPosition == Public.getWeek(new Date(System.currentTimeMillis() + Public.timeDifference)));
			return datas.get(selectedPosition).size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(selectedPosition).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (refreshListener != null) {
				// Tells the listener whether the shown day has no programs.
				refreshListener.refresh(datas.get(selectedPosition).size() == 0);
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			BroadcastProgram data = datas.get(selectedPosition).get(position);
			Map<String, View> tag = null;
			// A recycled row is reused only if its tag holds the cached view map; otherwise a new
			// row is inflated and its three TextViews are cached in the tag.
			if (convertView == null || ((tag = (Map<String, View>) convertView.getTag()) == null)) {
				convertView = View.inflate(activity, R.layout.item_mediacontroller_live, null);
				tag = new HashMap<String, View>();
				tag.put("time", convertView.findViewById(R.id.time));
				tag.put("title", convertView.findViewById(org.ql.weibo.R.id.title));
				tag.put("state", convertView.findViewById(R.id.state));
				convertView.setTag(tag);
			}

			TextView time = (TextView) tag.get("time");
			// Colors and visibility are reset on every bind because a recycled row may still carry
			// red text or a hidden state from another program.
			time.setTextColor(Color.rgb(179, 179, 179));
			time.setText(data.getTime());

			TextView title = (TextView) tag.get("title");
			title.setTextColor(Color.rgb(126, 124, 124));
			title.setText(data.getProgramName());

			TextView state = (TextView) tag.get("state");
			state.setVisibility(View.VISIBLE);
			state.setTextColor(Color.rgb(126, 124, 124));

			// The row whose formatted start equals replayTime is the one being replayed: it reads
			// "回看中" if it has already started, otherwise "直播中", all in red.
			if (replayTime != null && replayTime.equals(Public.formatter.format(data.getStartTime()))) {
				if (dateBeforeNow(data.getStartTime())) {
					state.setText("回看中");
				} else {
					state.setText("直播中");
				}

				time.setTextColor(Color.RED);
				title.setTextColor(Color.RED);
				state.setTextColor(Color.RED);
			} else {
				// Started programs show "回看"; programs not yet started show "预约", or "已预约" when
				// ReserveManager has a record for this user, section, channel and start time.
				if (dateBeforeNow(datas.get(selectedPosition).get(position).getStartTime())) {
					state.setText("回看");
					if (activity.getCommonalityInfo().getChannelInfo() != null
							&& (activity.getCommonalityInfo().getChannelInfo().getReplayFlag() == 0 || !inReplayTime(data))) {
						// 如果不支持回看或者过了回看时间，隐藏回看提示
						state.setVisibility(View.INVISIBLE);
					}
				} else {
					state.setText("预约");
					ReserveManager mgr = ReserveManager.getInstance();
					UserInfo userInfo = AccountManager.getInstance().getUserInfo();
					if (mgr != null && userInfo != null)
						if (mgr.isReserved(userInfo.getId(), activity.getCommonalityInfo().getSectionId(), data.getChannelId(), Public.formatter.format(data.getStartTime())))
							state.setText("已预约");
				}
			}

			// On today, the airing row overrides the above; e.g. starts 08:00, 10:00, 12:00 at
			// 11:00 give index 1, shown as red "直播中" when live or plain "直播" during a replay.
			if (today && getPlayingBroadcastProgram(selectedPosition) == position) {
				state.setVisibility(View.VISIBLE);
				if (replayTime == null) {
					state.setText("直播中");
					time.setTextColor(Color.RED);
					title.setTextColor(Color.RED);
					state.setTextColor(Color.RED);
				} else { // 回看中就不用显示直播中
					state.setText("直播");
				}
			}
			return convertView;
		} 
	}

	public final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			BroadcastChannel channelInfo = activity.getCommonalityInfo().getChannelInfo();
			if (channelInfo != null) {
				
				
				// 设置播放回看
				if (adapter.today &&  getPlayingBroadcastProgram(selectedPosition) == position) {
					// 回到直播
					activity.resetClarityResources(1, new ClarityAdapter.GetVideoUrlCallBack() {

						@Override
						public void callBack(String url) {
							activity.resetData(url, false);
						}
					});
					setCurrentSecond(0);
					if (mTimerTask != null)
						mTimerTask.cancel();
					replayTime = null;
					adapter.notifyDataSetChanged();
				} else {
					final BroadcastProgram info = datas.get(selectedPosition).get(position);
					if (dateBeforeNow(info.getStartTime())) {
						if (activity.getCommonalityInfo().getChannelInfo().getReplayFlag() == 0) {
							Toast.makeText(activity, "该频道不支持回看！", Toast.LENGTH_SHORT).show();
						} else if (inReplayTime(info)) {
							// When activity.isPlayPermissions() is true, playPermissions() is
							// called and no replay starts.
							if (activity.isPlayPermissions()) {
								activity.playPermissions();
							} else {
								setCurrentSecond(0);
								if (mTimerTask != null)
									mTimerTask.cancel();
								activity.resetClarityResources(2, null);
								String url = activity.getCommonalityInfo().getUrl();
								Date startTime = info.getStartTime();
								// The replay window is fixed at 7200000 ms, two hours after the
								// start, matching the 7200-second cap of the counter.
								Date endTime = new Date(startTime.getTime() + 7200000);
								String time = Public.formatter.format(startTime);
								url = getRePlayTime(url, startTime, endTime);
								// 截取url中的 begin 和 end 时间
								int startIndex1 = url.indexOf("begin=");
								// Takes the begin= value up to the next '&', which exists because
								// getRePlayTime always appends end= right after begin.
								String start = url.substring(startIndex1 + 6, url.substring(startIndex1).indexOf("&") + startIndex1);
								int startIndex2 = url.indexOf("end=");
								replayEnd = null;
								// url中不一定只含 begin 和 end 时间
								if (url.substring(startIndex2).indexOf("&") > 0) {
									replayEnd = url.substring(startIndex2 + 4, url.substring(startIndex2).indexOf("&") + startIndex2);
								} else {
									replayEnd = url.substring(startIndex2 + 4);
								}
								// Keeps only the HH:mm:ss after the last '-' of the
								// yyyy-MM-dd-HH:mm:ss value.
								start = start.substring(start.lastIndexOf("-") + 1);
								replayEnd = replayEnd.substring(replayEnd.lastIndexOf("-") + 1);
								// E.g. "20:30:15" gives 20*3600 + 30*60 + 15 = 73815.
								beginSecond = Long.valueOf(start.substring(0, 2)) * 3600 + Long.valueOf(start.substring(3, 5)) * 60 + Long.valueOf(start.substring(6));
								activity.resetData(url, true);

								// Runs every second; it skips while the user drags the seek bar or
								// no player exists, and counts only while playing; the lock is the
								// same one setCurrentSecond takes.
								mTimerTask = new TimerTask() {
									@Override
									public void run() {
										if (activity.isUserSeeking() || activity.getPlayer() == null) // 用户拖动进度条期间
											return;
										synchronized (LiveProgramsData.this) {
											if (activity.getPlayer().isPlaying() && currentSecond < 7200)
												currentSecond++;
										}
									}
								};

								// First tick runs at once, then every 1000 ms; replayTime is set
								// only after the new URL is handed to the player.
								mTimer.schedule(mTimerTask, 0, 1000);
								replayTime = time;
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						// A program not yet started toggles a reservation; anonymous users only
						// get a toast.
						UserInfo user = AccountManager.getInstance().getUserInfo();
						if (user == null) {
							QLToastUtils.showToast(activity, "未注册用户无法使用预约功能");
							return;
						}
						ReserveManager mgr = ReserveManager.getInstance();
						if (mgr != null && user != null) {
							// The image uses the channel screenshot URL, falling back to the
							// channel logo when that is empty.
							ReserveInfo reserveInfo = new ReserveInfo(user.getId(), activity.getCommonalityInfo().getSectionId(), channelInfo.getId(), activity.getCommonalityInfo()
									.getFeeFlag(), channelInfo.getChannelName(),
									TextUtils.isEmpty(channelInfo.getScreenshotURL()) ? channelInfo.getChannelLogo() : channelInfo.getScreenshotURL(), info.getProgramName(),
									Public.formatter.format(info.getStartTime()));
							// Not yet reserved means save, otherwise delete; each result callback
							// redraws the rows so the label flips.
							if (!(mgr.isReserved(user.getId(), reserveInfo.getSectionId(), reserveInfo.getChannelId(), reserveInfo.getReserveTime()))) {
								mgr.saveReserve(activity, reserveInfo, listener);
							} else {
								mgr.delete(activity, user.getId(), reserveInfo.getSectionId(), reserveInfo.getChannelId(), reserveInfo.getReserveTime(), deleteListener);
							}
						}
					}
				}
			}
		}
	};
	/**
	 * Result of saveReserve; shows success or the server message (a default when null), then
	 * redraws rows so "已预约" appears.
	 */
	private final Listener<ResultInfo, Void> listener = new Listener<ResultInfo, Void>() {
		@Override
		public void onCallBack(ResultInfo status, Void reply) {
			if (status.isSuccess()) {
				QLToastUtils.showToast(activity, "预约成功！");
			} else {
				QLToastUtils.showToast(activity, status.getMsg() == null ? "操作失败！" : status.getMsg());
			}
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Result of the reservation delete; same toast pattern, then a redraw so the row goes back to
	 * "预约".
	 */
	private final Listener<ResultInfo, Void> deleteListener = new Listener<ResultInfo, Void>() {
		@Override
		public void onCallBack(ResultInfo status, Void reply) {
			if (status.isSuccess()) {
				QLToastUtils.showToast(activity, "取消预约成功！");
			} else {

				QLToastUtils.showToast(activity, status.getMsg() == null ? "操作失败！" : status.getMsg());
			}
			adapter.notifyDataSetChanged();
		}
	};

	public LiveProgramsData(VideoPlayerActivity _activity) {
		activity = _activity;
		datas = new ArrayList<List<BroadcastProgram>>();
		// Seven empty lists exist before any reply, so indexing by weekday is valid from the
		// start.
		for (int i = 0; i < 7; ++i) {
			datas.add(new ArrayList<BroadcastProgram>());
		}
		adapter = new LiveProgramsAdapter();
		mTimer = new Timer();
	}

	// 获取本周每天的直播节目数据
	public void getPrograms() {
		// Clearing and notifying first removes the previous lists before the new requests return.
		for (List<BroadcastProgram> borBroadcastPrograms : datas) {
			borBroadcastPrograms.clear();
		}
		adapter.notifyDataSetChanged();
		selectedPosition = Public.getWeek(new Date(System.currentTimeMillis() + Public.timeDifference));
		// 从本周第一天开始
		int moveWeek = 0;
		// Offsets start at minus today's index; e.g. index 3 gives day offsets -3 through 3, so
		// request i covers weekday i.
		moveWeek -= selectedPosition;
		// 获取本周每天的节目列表
		for (int i = 0; i < 7; ++i) {
			// The int product stays within range for offsets of up to six days (6 * 86400000 =
			// 518400000).
			getPrograms(new Date(System.currentTimeMillis() + Public.timeDifference + moveWeek * 24 * 60 * 60 * 1000), i);
			++moveWeek;
		}
	}

	// 获取某一天的节目列表
	private void getPrograms(Date date, final int position) {
		// One request per day for this channel, dated yyyyMMdd, asking for up to 1000 programs
		// from offset 0.
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setUrl(Public.getUrl("/pms-service/broadcast/broadcast_program_list"));
		httpUtil.setName("节目预告");
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("channelId", "" + activity.getCommonalityInfo().getVideoId());
		entity.put("dateTime", new SimpleDateFormat("yyyyMMdd").format(date));
		entity.put("start", "" + 0);
		entity.put("limit", "" + 1000);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// A reply that is missing or not a JSON array is ignored and leaves that day
				// empty.
				if (reply.getReplyMsg() == null || !reply.getReplyMsgAsString().startsWith("["))
					return;
				@SuppressWarnings("unchecked")
				List<BroadcastProgram> broadcastPrograms = (List<BroadcastProgram>) Public.getGson().fromJson(reply.getReplyMsg().toString(), new TypeToken<List<BroadcastProgram>>() {
				}.getType());
				if (broadcastPrograms != null) {
					for (BroadcastProgram bp : broadcastPrograms) {
						// Each program gets its display time formatted from its start time before
						// being added to its own day's slot, so replies may arrive in any order.
						bp.setTime(Public.formatterTime.format(bp.getStartTime()));
						datas.get(position).add(bp);
					}
				}
				// Only today's reply arms the refresh chain.
				if (Public.getWeek(new Date(System.currentTimeMillis() + Public.timeDifference)) == position)
					timingRefreshAdapter(); // 用于刷新 直播列表
				// 当前选中的那一天的数据到达后回调刷新
				if (position == selectedPosition && refreshListener != null) {
					// Lets the view re-select the shown day once its data has arrived.
					refreshListener.refreshWeek(selectedPosition);
				}
			}

		});
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setSelectedPosition(int _selectedPosition) {
		this.selectedPosition = _selectedPosition;
		// Notifying first makes getCount recompute today before it is read below; the listener
		// then scrolls to the airing row, or to 0.
		adapter.notifyDataSetChanged();
		if (refreshListener != null) {
			if (adapter.today) {
				int playing = getPlayingBroadcastProgram(selectedPosition);
				refreshListener.refresh(playing != -1 ? playing : 0);
			} else {
				refreshListener.refresh(0);
			}
		}
	}

	/**
	 * Scans in list order, which assumes programs are sorted by start, and returns the last one
	 * started before now; -1 when none has started or the list is empty.
	 */
	private int getPlayingBroadcastProgram(int selectedPosition) {
		int playing = -1;
		for (int i = 0; i < datas.get(selectedPosition).size(); ++i) {
			if (dateBeforeNow(datas.get(selectedPosition).get(i).getStartTime())) {
				playing = i;
			} else {
				break;
			}
		}
		return playing;
	}

	// 判断入参的日期，是否在此刻之前
	private boolean dateBeforeNow(Date date) {
		// Now is shifted by Public.timeDifference, the same offset every time check in this class
		// uses.
		Date now = new Date(System.currentTimeMillis() + Public.timeDifference);

		return date.before(now);
	}

	private boolean inReplayTime(BroadcastProgram info) {
		// True while the time since the program's start is at most the channel's replay hours;
		// e.g. 72 hours allows 259200000 ms.
		return System.currentTimeMillis() + Public.timeDifference - info.getStartTime().getTime() <= activity.getCommonalityInfo().getChannelInfo().getReplayTime() * 3600 * 1000;
	}

	/**
	 * 
	 * @param url
	 * @param startTime
	 * @param endTime
	 * @return 拼接了 begin 和 end 参数的地址
	 */
	private String getRePlayTime(String url, Date startTime, Date endTime) {
		// Joins with '?' or '&' depending on whether the URL already has a query.
		if (url.indexOf("?") == -1)
			url += "?begin=";
		else
			url += "&begin=";
		SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		url += target.format(startTime) + "&end=" + target.format(endTime);
		return url;
	}

	/**
	 * Seeks within a replay by moving begin= forward by currentSecond and restarting the player;
	 * on a parse failure it toasts and restarts with the unchanged URL.
	 */
	public void newPositionPlay() {
		String url = activity.getCommonalityInfo().getUrl();
		String newUrl = url;
		int startIndex1 = url.indexOf("begin=");
		String start = url.substring(startIndex1 + 6, url.substring(startIndex1).indexOf("&") + startIndex1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		try {
			Date d = sdf.parse(start);
			Date newStart = new Date(d.getTime() + currentSecond * 1000);
			// 19 is the length of a yyyy-MM-dd-HH:mm:ss value, so exactly the old begin value is
			// replaced.
			newUrl = url.substring(0, startIndex1 + 6) + sdf.format(newStart) + url.substring(startIndex1 + 6 + 19);
		} catch (ParseException e) {
			QLToastUtils.showToast(activity, "快进失败");
			e.printStackTrace();
		}
		// The player is stopped and reset before the new source is set, then prepared
		// asynchronously and started.
		activity.getPlayer().stop();
		activity.getPlayer().reset();
		activity.getPlayer().setDataSource(newUrl, activity.getCommonalityInfo().getVideoId(), 4);
		activity.getPlayer().prepareAsync();
		activity.getPlayer().start();
	}

	public static interface RefreshListener {
		public void refresh(boolean empty);

		public void refresh(int position);

		public void refreshWeek(int currentWeek);
	}

	public LiveProgramsAdapter getAdapter() {
		return adapter;
	}

	public String getReplayEnd() {
		return replayEnd;
	}

	public long getBeginSecond() {
		return beginSecond;
	}

	public int getCurrentSecond() {
		return currentSecond;
	}

	// 设置当前回看进度（秒）
	public synchronized void setCurrentSecond(int second) {
		this.currentSecond = second;
	}

	// 获取当前回看时间，用于规范格式
	public String getCurrentTime() {
		// E.g. beginSecond 73815 plus currentSecond 125 gives 73940, shown as 20:32:20; hours are
		// not wrapped at 24.
		long time = beginSecond + currentSecond;
		String currentTime = String.format("%02d", time / 3600) + ":" + String.format("%02d", time % 3600 / 60) + ":" + String.format("%02d", time % 60);

		return currentTime;
	}

	// 获取正在播放的节目名称
	public String getProgramPlaying() {
		// Same scan as getPlayingBroadcastProgram, on today's list; the empty string means no data
		// or nothing has started.
		List<BroadcastProgram> data = datas.get(Public.getWeek(new Date(System.currentTimeMillis() + Public.timeDifference)));
		String s = "";
		if (data.size() == 0) {
			return s;
		} else {
			int playing = -1;
			for (int i = 0; i < data.size(); ++i) {
				if (dateBeforeNow(data.get(i).getStartTime())) {
					playing = i;
				} else {
					break;
				}
			}
			if (playing == -1)
				return s;
			return data.get(playing).getProgramName();
		}
	}

	public boolean isReplay() {
		return replayTime != null;
	}

	/**
	 * 用于每个时段刷新列表中的“预约”“直播中”“回看”等标志
	 */
	private void timingRefreshAdapter() {
		// If today's list has a program after the airing one, message 1 is posted for its start
		// (no airing program gives index 0, the first); otherwise message 0 is posted for the next
		// midnight.
		int week = Public.getWeek(new Date(System.currentTimeMillis() + Public.timeDifference));
		if (!datas.get(week).isEmpty() && getPlayingBroadcastProgram(week) + 1 != datas.get(week).size()) {
			// 刷新下一个直播项
			handler.sendEmptyMessageDelayed(1, datas.get(week).get(getPlayingBroadcastProgram(week) + 1).getStartTime().getTime() - (System.currentTimeMillis() + Public.timeDifference));
		} else {
			try {
				// 刷新下一天的列表
				long time = System.currentTimeMillis() + Public.timeDifference + 24 * 60 * 60 * 1000;
				// Midnight is found by formatting tomorrow, keeping the date part before the
				// space, appending 00:00:00 and parsing it back.
				time = Public.formatter.parse(Public.formatter.format(new Date(time)).split(" ")[0] + " 00:00:00").getTime();
				time = time - (System.currentTimeMillis() + Public.timeDifference);
				handler.sendEmptyMessageDelayed(0, time);
			} catch (ParseException e) {
				// 这里不应该会报错
				Log.i("信息", Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * 清除定时刷新列表的任务
	 * The player calls it when it is destroyed, so the replay's second counter stops too.
	 */
	public void cancelTimingRefreshAdapter() {
		// Removes pending messages of both kinds so the chain stops.
		handler.removeMessages(0);
		handler.removeMessages(1);
		mTimer.cancel();
	}
}
