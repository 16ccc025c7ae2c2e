/*
 * Loads a week of broadcast program listings for one channel, holds them in seven per-day list
 * adapters plus a short list starting at the current program, and switches playback between the
 * live stream and time-shifted replay. One constructor serves a LiveProgramActivity host with a
 * channel passed in; the other serves a VideoPlayerActivity host whose current video supplies the
 * channel. Each public getPrograms clears every adapter, bumps a generation counter and sends
 * seven HTTP requests; each reply fills its day's adapter, rebuilds the short list for today and
 * calls the refresh listeners. Item click listeners either start a replay through resetUrl, which
 * rewrites the stream URL with begin and end times and may run a one-second counter, or add or
 * remove a reservation through ReserveManager. selectWeek must keep week and weekTitle in step
 * with the tab being shown before clicks arrive.
 */
package smc.ng.activity.player.data;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import smc.ng.activity.main.live.LiveProgramActivity;
import smc.ng.activity.main.serviceorder.Serviceorder;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.ReserveManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.BroadcastProgram;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;

public class LiveProgramsData {
	/**
	 * Seven adapters indexed by day position 0 to 6; index today is the current day, and each
	 * reply writes only to its own index.
	 */
	private List<LiveProgramAdapter> liveProgramAdapters;
	/**
	 * Holds up to five of today's programs, starting at the one now playing; it is refilled
	 * whenever today's reply arrives.
	 */
	private LiveProgramAdapter partProgramAdapter;
	/**
	 * Host for the video-player constructor; it stays null when the object is built for a
	 * LiveProgramActivity, and inReplayTime uses that to pick which host to read.
	 */
	private VideoPlayerActivity activity;
	/**
	 * Channel data stored by getPrograms(LiveProgramActivity, int, VideoInfo);
	 * onItemClickListener2 reads it to build reservations.
	 */
	private VideoInfo videoInfo;
	
	/**
	 * live plays the live stream; rewind is a replay started from a program click and runs the
	 * seconds counter; fast_rewind is a replay that runs without the counter.
	 */
	public enum LiveModel {
		live, rewind, fast_rewind
	}

	private LiveModel liveModel;
	/**
	 * Day index returned by Public.getWeek for the current time; it serves both as an adapter
	 * index and as the value compared with week.
	 */
	private int today;
	/**
	 * Label of the selected day tab; onItemClickListener2 calls equals on it, so
	 * selectWeek(String) must run before that listener fires.
	 */
	private String weekTitle;
	/**
	 * Index of the day tab on screen, set by selectWeek(int); click handlers and reservation
	 * callbacks read and refresh liveProgramAdapters.get(week).
	 */
	private int week;
	/**
	 * getView uses the LiveProgramActivity layout branch only when this equals 17; the player
	 * constructor leaves it 0.
	 */
	private int Type;
	/**
	 * End time of the current replay, kept as the HH:mm:ss text after the last dash of the URL's
	 * end value.
	 */
	private String replayEnd;
	/**
	 * Replay start as seconds since midnight, parsed back out of the replay URL.
	 */
	private long beginSecond;
	/**
	 * Seconds played in the current replay; the Timer thread writes it and the UI reads it, hence
	 * volatile.
	 */
	private volatile int currentSecond;
	/**
	 * Replay window length in seconds, 7200 by default when no end time is known.
	 */
	private int duration;
	private TimerTask mTimerTask;
	private Timer mTimer;
	private List<OnRefreshListener> onRefreshDayListeners;
	private OnRefreshListener onRefreshTodayListener;
	/**
	 * Each getPrograms call bumps this; every request remembers the value current when sent, and a
	 * reply is dropped if it has changed, so a late reply for an earlier channel cannot append to
	 * freshly cleared adapters.
	 */
	private int requestGeneration;

	/**
	 * Builds the state for a LiveProgramActivity host: seven empty day adapters, the short-list
	 * adapter and the listener list; activity stays null.
	 */
	public LiveProgramsData(LiveProgramActivity liveProgramActivity,int Type) {
		this.mactivity = liveProgramActivity;
		this.Type =Type;
		liveModel = LiveModel.live;
		liveProgramAdapters = new ArrayList<LiveProgramsData.LiveProgramAdapter>();
		// All seven adapters must exist before any reply, because replies index straight into this
		// list.
		for (int i = 0; i < 7; i++) {
			liveProgramAdapters.add(new LiveProgramAdapter());
		}
		//最新的几个
		partProgramAdapter = new LiveProgramAdapter();
		onRefreshDayListeners = new ArrayList<OnRefreshListener>();
		mTimer = new Timer();
	}

	/**
	 * The loop starts its offset at -today, so pass i asks for now plus (i - today) days. With
	 * today = 3, i = 0 asks for three days ago and i = 3 asks for today, so each adapter index
	 * matches the day index from Public.getWeek.
	 */
	public void getPrograms(LiveProgramActivity activity,int channelId,VideoInfo videoInfo) {
		this.videoInfo=videoInfo;
		// Bumped before the clear so that any reply still in flight is ignored instead of mixing
		// old programs into the new lists.
		requestGeneration++;

		liveModel = LiveModel.live;
		for (LiveProgramAdapter liveProgramAdapter : liveProgramAdapters) {
			liveProgramAdapter.clearDatas();
		}
		partProgramAdapter.clearDatas();
		today = Public.getWeek(new Date(Public.currentTimeMillis()));
		int offSetDay = 0 - today;
		for (int i = 0; i < 7; i++) {
			getPrograms(activity, channelId, new Date(Public.currentTimeMillis() + 24*60*60*1000 * offSetDay),i);
			offSetDay++;
		}
	}
	/**
	 * Sends one day's listing request; the reply runs later and writes only into adapter dayIndex,
	 * or into nothing if a newer getPrograms has run since.
	 */
	private void getPrograms(LiveProgramActivity activity,int channelId,Date date, final int dayIndex) {
		final int generation = requestGeneration;
		QLHttpUtil qlHttpUtil = new SMCHttpGet(activity);
		qlHttpUtil.setUrl(Public
				.getLiveUrl("/pms-service/broadcast/broadcast_program_list?portal=2"));
		qlHttpUtil.setName("直播节目预告");
		Map<String, String> map = new HashMap<String, String>();
		map.put("channelId", channelId+"");
		// The server takes the day as yyyyMMdd; start 0 with limit 1000 asks for the whole day in
		// one page.
		map.put("dateTime", new SimpleDateFormat("yyyyMMdd").format(date));
		map.put("start", "0");
		map.put("limit", "1000");
		qlHttpUtil.setEntity(map);
		qlHttpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (generation != requestGeneration) {
					return;
				}
				// Only a body starting with a JSON array bracket is parsed; any other body leaves
				// this day empty, though the listeners below still run.
				if (reply.getReplyMsg() != null
						&& reply.getReplyMsgAsString().startsWith("[")) {
					List<BroadcastProgram> broadcastPrograms = Public
							.getGson()
							.fromJson(
									reply.getReplyMsg()
											.toString(),
									new TypeToken<List<BroadcastProgram>>() {
									}.getType());// 接口反序列化
					if (broadcastPrograms != null
							&& !broadcastPrograms.isEmpty()) {
						for (BroadcastProgram broadcastProgram : broadcastPrograms) {
							// getView shows getTime in the time column, so the display string is
							// filled in here from the start time.
							broadcastProgram.setTime(Public.formatterTime.format(broadcastProgram.getStartTime()));
							liveProgramAdapters.get(dayIndex).datas
									.add(broadcastProgram);
						}
						liveProgramAdapters.get(dayIndex).notifyDataSetChanged();// 刷新适配器
						// For today's reply the short list copies from the playing index onward,
						// at most five. With 12 programs and playing index 9 it takes indexes 9,
						// 10 and 11, three rows.
						if (dayIndex == today&&!liveProgramAdapters.isEmpty()) {
							int playing = getPlayingLiveProgram();
							for (int i = 0; i < 5&&playing<liveProgramAdapters
									.get(today).datas.size(); i++,playing++) {
								partProgramAdapter.datas.add(liveProgramAdapters
										.get(today).datas.get(playing));								
							}
							partProgramAdapter.notifyDataSetChanged();
						}
					}
				}
				// Every reply that passes the generation check reaches the day listeners,
				// including empty or non-array ones; the today listener runs only for today's
				// index.
				for (OnRefreshListener onRefreshDayListener : onRefreshDayListeners) {
					onRefreshDayListener.refresh(dayIndex);
				}
				if (dayIndex == today&&onRefreshTodayListener!=null) {
					onRefreshTodayListener.refresh(today);
				}
			}
		});
	}

	/**
	 * Builds the state for a VideoPlayerActivity host; mactivity stays null and Type stays 0, so
	 * getView takes the player branch.
	 */
	public LiveProgramsData(VideoPlayerActivity activity) {
		this.activity = activity;
		liveModel = LiveModel.live;
		liveProgramAdapters = new ArrayList<LiveProgramsData.LiveProgramAdapter>();
		for (int i = 0; i < 7; i++) {
			liveProgramAdapters.add(new LiveProgramAdapter());
		}
		partProgramAdapter = new LiveProgramAdapter();
		onRefreshDayListeners = new ArrayList<OnRefreshListener>();
		mTimer = new Timer();
	}

	/**
	 * Same flow as the channel overload, but the channel comes from the player's current video and
	 * the videoInfo field is left unchanged.
	 */
	public void getPrograms() {
		requestGeneration++;
		liveModel = LiveModel.live;
		for (LiveProgramAdapter liveProgramAdapter : liveProgramAdapters) {
			liveProgramAdapter.clearDatas();
		}
		partProgramAdapter.clearDatas();
		today = Public.getWeek(new Date(Public.currentTimeMillis()));
		int offSetDay = 0 - today;
		for (int i = 0; i < 7; i++) {
			getPrograms(activity, new Date(Public.currentTimeMillis() + 24*60*60*1000 * offSetDay),i);
			offSetDay++;
		}
	}
	/**
	 * Player-host version of the per-day request: the channel id is the current video id and the
	 * base URL comes from Public.getUrl rather than getLiveUrl; the reply handling is the same.
	 */
	private void getPrograms(VideoPlayerActivity activity, Date date,final int dayIndex) {
		final int generation = requestGeneration;
		QLHttpUtil qlHttpUtil = new SMCHttpGet(activity);
		qlHttpUtil.setUrl(Public
				.getUrl("/pms-service/broadcast/broadcast_program_list?portal=2"));
		qlHttpUtil.setName("节目预告");
		Map<String, String> map = new HashMap<String, String>();
		map.put("channelId", activity.getVideoInfo().getVideoId()+"");
		map.put("dateTime", new SimpleDateFormat("yyyyMMdd").format(date));
		map.put("start", "0");
		map.put("limit", "1000");
		qlHttpUtil.setEntity(map);
		qlHttpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// Drops a reply that belongs to an earlier getPrograms call.
				if (generation != requestGeneration) {
					return;
				}
				if (reply.getReplyMsg() != null
						&& reply.getReplyMsgAsString().startsWith("[")) {
					List<BroadcastProgram> broadcastPrograms = Public
							.getGson()
							.fromJson(
									reply.getReplyMsg()
											.toString(),
									new TypeToken<List<BroadcastProgram>>() {
									}.getType());

					if (broadcastPrograms != null
							&& !broadcastPrograms.isEmpty()) {
						for (BroadcastProgram broadcastProgram : broadcastPrograms) {
							broadcastProgram.setTime(Public.formatterTime.format(broadcastProgram.getStartTime()));
							liveProgramAdapters.get(dayIndex).datas
									.add(broadcastProgram);
						}
						liveProgramAdapters.get(dayIndex).notifyDataSetChanged();// 刷新适配器
						// Rebuilds the short list from today's playing program, up to five rows,
						// as in the other overload.
						if (dayIndex == today&&!liveProgramAdapters.isEmpty()) {
							int playing = getPlayingLiveProgram();
							for (int i = 0; i < 5&&playing<liveProgramAdapters
									.get(today).datas.size(); i++,playing++) {
								partProgramAdapter.datas.add(liveProgramAdapters
										.get(today).datas.get(playing));								
							}
							partProgramAdapter.notifyDataSetChanged();
						}
					}
				}
				for (OnRefreshListener onRefreshDayListener : onRefreshDayListeners) {
					onRefreshDayListener.refresh(dayIndex);
				}
				if (dayIndex == today&&onRefreshTodayListener!=null) {
					onRefreshTodayListener.refresh(today);
				}
			}
		});
	}
	
	
	/**
	 * The int must be a valid adapter index 0 to 6, since click handlers call
	 * liveProgramAdapters.get(week) and, for replays, get(week + 1).
	 */
	public void selectWeek(int week) {
		this.week = week;
	}
	public void selectWeek(String week) {
		this.weekTitle = week;
	}

	/**
	 * Walks today's list and keeps the last index whose start time has passed, stopping at the
	 * first future start, so the list is taken to be in start order. It returns 0 for an empty
	 * list or when nothing has started. With starts 08:00, 09:30, 11:00 and now 10:00 it returns
	 * 1.
	 */
	public int getPlayingLiveProgram() {
		int playing = 0;
		List<BroadcastProgram> broadcastPrograms = liveProgramAdapters.get(
				today).datas;
		for (int i = 0; i < broadcastPrograms.size(); i++) {
			BroadcastProgram broadcastProgram2 = broadcastPrograms.get(i);
			if (dateBeforeNow(broadcastProgram2.getStartTime())) {
				playing = i;
			} else {
				break;
			}
		}
		return playing;
	}
	
	/**
	 * Uses the device clock through new Date rather than Public.currentTimeMillis; getView
	 * compares this with getStartTime.
	 */
	private String getCurreSystemTime() {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		String  str=simpleDateFormat.format(date);
		return str;
	}

	/**
	 * Same yyyy-MM-dd pattern as getCurreSystemTime, so the two strings can be compared for a
	 * same-day check.
	 */
	private String  getStartTime(Date startTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String time=formatter.format(startTime);
		return time;
	}

	/**
	 * Strictly before the time from Public.currentTimeMillis; a start equal to now counts as not
	 * yet started.
	 */
	private boolean dateBeforeNow(Date startTime) {
		long currentTimeMillis = Public.currentTimeMillis();
		Date date = new Date(currentTimeMillis);
		if (startTime.before(date)) {
			return true;
		} else {
			return false;
		}
	}
//时间是否在回放
	/**若在回放时间内，则节目可点击
	 */
	private boolean inReplayTime(BroadcastProgram broadcastProgram) {
		// True when the time since the program's start is greater than the channel's replay time
		// taken as hours. Channel info comes from the player host when it is set, otherwise from
		// the LiveProgramActivity host. A replay time of 72 gives a limit of 259,200,000 ms.
		if (Public.currentTimeMillis()
				- broadcastProgram.getStartTime().getTime() > (activity != null ? activity
					.getVideoInfo().getChannelInfo().getReplayTime() : mactivity
					.getVideoInfo().getChannelInfo().getReplayTime())
					* 60 * 60 * 1000) {
			return true;
		}
		return false;
	}
//结束回放，切回直播
	public void endReplay() {
		// Mode is set first, then the host reloads clarity resources in mode 1; the player
		// restarts only when the returned URL differs from the one already playing.
		liveModel = LiveModel.live;
		activity.resetClarityResources(1, new ClarityAdapter.GetVideoUrlCallBack() {
			@Override
			public void callBack(String url) {
				if (!activity.getVideoPlayer().isPlayingDataSource(url)) {
					activity.resetData(url, 0);
				}
			}
		});
	}
//进入回放需要重新播放
	public void resetUrl(Date startPlayer, Date endPlayer,boolean fast) {
		// Enters replay by appending begin and end to the video URL. When endPlayer is null the
		// window is 7200 seconds from the start; otherwise duration is the gap in seconds. The
		// begin and end values are then cut back out of the URL: an end value ending in 20:15:30
		// leaves replayEnd as "20:15:30", and the same begin gives beginSecond 20*3600 + 15*60 +
		// 30 = 72930.
		liveModel=fast?LiveModel.fast_rewind:LiveModel.rewind;
		activity.resetClarityResources(2, null);
		String url = activity.getVideoInfo().getUrl();
		duration=2*60*60;
		if (endPlayer==null) {
			endPlayer=new Date(startPlayer.getTime()+duration*1000);
		}else {
			duration=(int)((endPlayer.getTime()-startPlayer.getTime())/1000);
		}
		url = getRePlayTime(url, startPlayer, endPlayer);
		// The begin value runs to the next ampersand; getRePlayTime always puts end after begin,
		// so one follows.
		int indexOf = url.indexOf("begin=");
		String begin = url.substring(indexOf+6, indexOf
				+ url.substring(indexOf).indexOf("&"));
		indexOf = url.indexOf("end=");
		replayEnd = null;
		// The end value may be the last parameter or be followed by others, so both cases are
		// handled.
		if (url.substring(indexOf).indexOf("&")>0) {
			replayEnd = url.substring(indexOf+4, indexOf
					+ url.substring(indexOf).indexOf("&"));
		}else {
			replayEnd = url.substring(indexOf+4);
		}
		// The format is yyyy-MM-dd-HH:mm:ss, so the text after the last dash is HH:mm:ss.
		begin=begin.substring(begin.lastIndexOf("-")+1);
		replayEnd=replayEnd.substring(replayEnd.lastIndexOf("-")+1);
		// Hours are characters 0 and 1, minutes 3 and 4, and seconds run from 6 on.
		beginSecond=Long.valueOf(begin.substring(0, 2))*60*60+Long.valueOf(begin.substring(3, 5))*60+Long.valueOf(begin.substring(6));
		activity.resetData(url, duration);
		// Cancels the previous counter so that only one task at a time advances currentSecond.
		if (mTimerTask!=null) {
			mTimerTask.cancel();
		}
		// A fast replay schedules no counter, and currentSecond keeps its previous value.
		if (!fast) {
			currentSecond=0;
			// Runs on the Timer thread once a second and counts only while the player is playing
			// and the user is not seeking, stopping at duration. Once the host is finishing it
			// cancels itself and the whole Timer, after which mTimer cannot schedule again.
			mTimerTask=new TimerTask() {
				public void run() {
					try {
						if (activity.isFinishing()) {
							cancel();
							mTimer.cancel();
							return;
						}
						if (activity.getVideoPlayer() != null
								&& !activity.getVideoPlayer().isUserSeeking()
								&& activity.getVideoPlayer().isPlaying()) {
							if (currentSecond <duration) {
								currentSecond++;
							}
						}
					} catch (Exception e) {
						Log.i("信息", Log.getStackTraceString(e));
					}
				}
			};
			mTimer.schedule(mTimerTask, 0, 1000);
		}
		
	}
//快进
	public void newPositionPlay() {
		// Moves the URL's begin time forward by currentSecond and restarts playback. The begin
		// value is taken as exactly 19 characters long, which is why the rebuilt URL resumes 19
		// characters after "begin=". A begin of 20:15:30 with currentSecond 90 becomes 20:17:00.
		// If parsing fails, a toast is shown, the URL is stored unchanged and playback still
		// restarts.
		String  url=activity.getVideoInfo().getUrl();
		int indexOf = url.indexOf("begin=");
		String begin = url.substring(indexOf+6, indexOf
				+ url.substring(indexOf).indexOf("&"));
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		try {
			Date parse = simpleDateFormat.parse(begin);
			parse=new Date(parse.getTime()+currentSecond*1000);
			url = url.substring(0, indexOf+6)+simpleDateFormat.format(parse)+url.substring(indexOf+6+19);
		} catch (ParseException e) {
			Toast.makeText(activity, "快进失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		activity.getVideoInfo().setUrl(url);
	    
		activity.getVideoPlayer().onReset(false);
	    activity.getVideoPlayer().onPlay();
	 
	}
//进入回放时需要对于时间的转换
	private String getRePlayTime(String url, Date startPlayer, Date endPlayer) {
		// Adds begin as the first query parameter, or as a further one when the URL already has a
		// query.
		if (url.indexOf("?")==-1) {
			url += "?begin=";
		}else {
			url += "&begin=";
		}
		// resetUrl cuts and newPositionPlay parses the values this pattern writes, so they depend
		// on it.
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		url+=simpleDateFormat.format(startPlayer);
		url += "&end="+simpleDateFormat.format(endPlayer);
		return url;
	}

	public int getToday() {
		return today;
	}

	/**
	 * Listeners are only added, never removed, and each one is called once per accepted day reply.
	 */
	public void addOnRefreshDayListener(OnRefreshListener onRefreshDayListener) {
		onRefreshDayListeners.add(onRefreshDayListener);
	}
	
	/**
	 * A single listener, called only for the reply for today's index.
	 */
	public void setOnRefreshTodayListener(OnRefreshListener onRefreshTodayListener) {
		this.onRefreshTodayListener=onRefreshTodayListener;
	}
	
	public interface OnRefreshListener {
		public void refresh(int day);
	}

	public LiveModel getLiveModel() {
		return liveModel;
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

	public void setCurrentSecond(int currentSecond) {
		this.currentSecond = currentSecond;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Clock time of the replay position: beginSecond plus currentSecond, minus one day when past
	 * 86400. For 86000 + 1000 = 87000 it gives "00:10:00"; exactly 86400 is not reduced and prints
	 * "24:00:00".
	 */
	public String getCurrentTime() {
		long progress=beginSecond+currentSecond;
		if (progress>24*60*60) {
			progress=progress-24*60*60;
		}
		String hour = String.format("%02d", progress / 3600);
		String min = String.format("%02d", progress%3600 / 60);
		String second = String.format("%02d", progress % 60);
		return hour+":"+min+":"+second;
	}

	/**
	 * position must be 0 to 6.
	 */
	public LiveProgramAdapter getLiveProgramAdapter(int position) {
		return liveProgramAdapters.get(position);
	}

	public LiveProgramAdapter getPartProgramAdapter() {
		return partProgramAdapter;
	}
	
	/**
	 * getItem returns the position rather than the program, so click code reads programs straight
	 * from datas. Rows keep their child views in a map stored as the view tag.
	 */
	public class LiveProgramAdapter extends BaseAdapter {
		private List<BroadcastProgram> datas = new ArrayList<BroadcastProgram>();
		
		public void clearDatas() {
			datas.clear();
		}
		@Override
		public int getCount() {
			return datas.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Type 17 binds against the LiveProgramActivity host in mactivity; otherwise against
			// the player host. The branches differ in state labels and in how the live row is
			// marked.
			if(Type==17){
				Map<String, View> map;
				// A recycled view is reused only when its tag holds the view map; otherwise a
				// fresh row is inflated and its children cached.
				if (convertView == null || (map = (Map<String, View>) convertView.getTag()) == null) {
					convertView = View.inflate(mactivity, R.layout.item_live_program, null);
					convertView.findViewById(R.id.padding).setPadding(20, 20, 20, 20);
					map = new HashMap<String, View>();
					TextView time = (TextView) convertView.findViewById(R.id.time);
					time.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
					map.put("time", time);
					TextView title = (TextView) convertView.findViewById(R.id.title);
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
					map.put("title", title);
					map.put("living", convertView.findViewById(R.id.living));
					TextView state = (TextView) convertView.findViewById(R.id.state);
					state.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
					map.put("state", state);
					map.put("divider", convertView.findViewById(R.id.divider));
					convertView.setTag(map);
				}
				final BroadcastProgram broadcastProgram = datas.get(position);
				// Hides the divider under the short list's last row.
				if (this == partProgramAdapter && datas.size() - 1 == position) {
					map.get("divider").setVisibility(View.INVISIBLE);
				}
				// Colors are reset on every bind because rows are recycled and earlier highlights
				// would otherwise stay.
				TextView time = (TextView) map.get("time");
				time.setTextColor(Color.rgb(126, 126, 126));
				time.setText(broadcastProgram.getTime());
				TextView title = (TextView) map.get("title");
				title.setTextColor(Color.rgb(126, 126, 126));
				title.setText(broadcastProgram.getProgramName());
				map.get("living").setVisibility(View.GONE);
				TextView state = (TextView) map.get("state");
				state.setVisibility(View.VISIBLE);
				state.setTextColor(Color.rgb(120, 79, 46));
				// replayTime holds the formatted start of the program being replayed; that row
				// reads as replaying if it has started, otherwise as live.
				if (replayTime != null
						&& replayTime.equals(Public.formatter.format(broadcastProgram.getStartTime()))) {
					if (dateBeforeNow(broadcastProgram.getStartTime())) {
						state.setText("回看中");
					} else {
						state.setText("直播中");
					}
				} else if (dateBeforeNow(broadcastProgram.getStartTime())) {
					state.setText("");
					if (mactivity.getVideoInfo().getChannelInfo() == null) {
						
					} else if (mactivity.getVideoInfo().getChannelInfo()
							.getReplayFlag() == 0 || !inReplayTime(broadcastProgram)) {
						// 该频道不支持回看，或不在回看时间内
						state.setVisibility(View.INVISIBLE);
					}
				} else {
					// A future program offers reservation, and shows reserved when the user is
					// logged in and ReserveManager has an entry for this section, channel and
					// formatted start.
					state.setText("预约");
					if (UserManager.getInstance().isLogin()) {
						ReserveManager reserveManager = ReserveManager
						.getInstance();
						if (reserveManager != null) {
							if (reserveManager.isReserved(mactivity.getVideoInfo().getSectionId(), broadcastProgram.getChannelId(),Public.formatter.format(broadcastProgram.getStartTime()))) {
								state.setText("已预约");
							}
						}
					}
				}
				// The marked row is the short list's first row or, on today's tab only, the row at
				// the playing index.
				if ((this == partProgramAdapter && position == 0)
						|| (week == today && getPlayingLiveProgram() == position)) {
					if (mactivity.getVideoInfo().getChannelInfo() != null) {
						map.get("living").setVisibility(View.VISIBLE);
						if (1 == mactivity.getVideoInfo().getChannelInfo().getReplayFlag()) {
							state.setText("从头看");
						}
					}else {
						// With no channel info the state is hidden unless the program's date
						// matches the device date and no replay is running; then the row is
						// colored and labeled live.
						state.setVisibility(View.GONE);
						if (replayTime == null) {
							String startTime = getStartTime(broadcastProgram
									.getStartTime());
							String currTime = getCurreSystemTime();
							if (startTime.contains(currTime)) {
								int redColor = mactivity.getResources().getColor(
										R.color.app_style);
								// Records one past the live row; onItemClickListener2 treats this
								// as the first reservable position on today's tab. A live row at
								// index 4 sets 5.
								livePosition=position+1;
								time.setTextColor(redColor);
								title.setTextColor(redColor);
								state.setTextColor(redColor);
								state.setText("直播中");
								state.setVisibility(View.VISIBLE);
							}
						}else {
							state.setText("预约");
						}
						// The row being replayed is labeled replaying and colored.
						if (replayTime != null
								&& replayTime
								.equals(Public.formatter.format(broadcastProgram
										.getStartTime()))) {
							state.setText("回看中");
							int redColor = mactivity.getResources().getColor(
									R.color.app_style);
							time.setTextColor(redColor);
							title.setTextColor(redColor);
						}
					}
				}
			}else{
				Map<String, View> map;
				// Player branch: same view caching as above, inflated against the player host.
				if (convertView == null || (map = (Map<String, View>) convertView.getTag()) == null) {
					convertView = View.inflate(activity, R.layout.item_live_program, null);
					convertView.findViewById(R.id.padding).setPadding(20, 20, 20, 20);
					map = new HashMap<String, View>();
					TextView time = (TextView) convertView.findViewById(R.id.time);
					time.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
					map.put("time", time);
					TextView title = (TextView) convertView.findViewById(R.id.title);
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
					map.put("title", title);
					map.put("living", convertView.findViewById(R.id.living));
					TextView state = (TextView) convertView.findViewById(R.id.state);
					state.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
					map.put("state", state);
					map.put("divider", convertView.findViewById(R.id.divider));
					convertView.setTag(map);
				}
				final BroadcastProgram broadcastProgram = datas.get(position);
				if (this == partProgramAdapter && datas.size() - 1 == position) {
					map.get("divider").setVisibility(View.INVISIBLE);
				}
				TextView time = (TextView) map.get("time");
				time.setTextColor(Color.rgb(126, 126, 126));
				time.setText(broadcastProgram.getTime());
				TextView title = (TextView) map.get("title");
				title.setTextColor(Color.rgb(126, 126, 126));
				title.setText(broadcastProgram.getProgramName());
				map.get("living").setVisibility(View.GONE);
				TextView state = (TextView) map.get("state");
				state.setVisibility(View.VISIBLE);
				state.setTextColor(Color.rgb(120, 79, 46));
				if (replayTime != null
						&& replayTime.equals(Public.formatter.format(broadcastProgram.getStartTime()))) {
					if (dateBeforeNow(broadcastProgram.getStartTime())) {
						state.setText("回看中");
					} else {
						state.setText("直播中");
					}
				} else if (dateBeforeNow(broadcastProgram.getStartTime())) {
					// A started program is labeled for replay and hidden when the channel has no
					// replay or inReplayTime is false.
					state.setText("回看");
					if (activity.getVideoInfo().getChannelInfo() == null) {
						
					} else if (activity.getVideoInfo().getChannelInfo()
							.getReplayFlag() == 0 || !inReplayTime(broadcastProgram)) {
						// 该频道不支持回看，或不在回看时间内
						state.setVisibility(View.INVISIBLE);
					}
				} else {
					state.setText("预约");
					if (UserManager.getInstance().isLogin()) {
						ReserveManager reserveManager = ReserveManager
						.getInstance();
						if (reserveManager != null) {
							if (reserveManager.isReserved(activity.getVideoInfo().getSectionId(), broadcastProgram.getChannelId(),Public.formatter.format(broadcastProgram.getStartTime()))) {
								state.setText("已预约");
							}
						}
					}
				}
				// In the player branch the marked row shows the live marker; it offers replay from
				// the start only when the channel's replay flag is 1, and otherwise hides the
				// state.
				if ((this == partProgramAdapter && position == 0)
						|| (week == today && getPlayingLiveProgram() == position)) {
					map.get("living").setVisibility(View.VISIBLE);
					if (activity.getVideoInfo().getChannelInfo() != null
							&& 1 == activity.getVideoInfo().getChannelInfo().getReplayFlag()) {
						state.setText("从头看");
					} else {
						state.setVisibility(View.GONE);
					}

					// The live row is colored only while no replay is running; during a replay the
					// replayed row gets the color instead.
					if (replayTime == null) {
						int redColor = activity.getResources().getColor(
								R.color.app_style);
						time.setTextColor(redColor);
						title.setTextColor(redColor);
					}
					if (replayTime != null
							&& replayTime
									.equals(Public.formatter.format(broadcastProgram
											.getStartTime()))) {
						state.setText("回看中");
						int redColor = activity.getResources().getColor(
								R.color.app_style);
						time.setTextColor(redColor);
						title.setTextColor(redColor);
					}
				}
			}

			return convertView;
		}

	}
	/**
	 * Set in getView's Type 17 branch to one past the live row; 0 until such a row is bound.
	 */
	private int livePosition;
	/**
	 * Result of saving a reservation: a toast, then both adapters are redrawn so their labels
	 * re-query ReserveManager.
	 */
	private final Listener<Boolean, Void> listener = new Listener<Boolean, Void>() {

	@Override
	public void onCallBack(Boolean success, Void param2) {
		if (success) {
			Toast.makeText(activity, "预约成功！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity, "预约失败！", Toast.LENGTH_LONG).show();
		}
		partProgramAdapter.notifyDataSetChanged();
		liveProgramAdapters.get(week).notifyDataSetChanged();
	}
	};
	/**
	 * Result of deleting a reservation, handled the same way as a save.
	 */
	private final Listener<Boolean, Void> deleteListener = new Listener<Boolean, Void>() {

	@Override
	public void onCallBack(Boolean success, Void param2) {
		if (success) {
			Toast.makeText(activity, "取消预约成功！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity, "取消预约失败！", Toast.LENGTH_LONG).show();
		}
		partProgramAdapter.notifyDataSetChanged();
		liveProgramAdapters.get(week).notifyDataSetChanged();
	}
	};
	/**
	 * Formatted start of the program chosen for replay, set by clickReplay; it stays null until
	 * the first replay, and endReplay leaves it set.
	 */
	private String replayTime;
	/**
	 * Clicks on the player host. A null parent means the short list; otherwise the current tab.
	 * Nothing happens without channel info. Started programs lead to replay and future ones toggle
	 * a reservation.
	 */
	public final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View v,
				final int position, long id) {
			if (activity.getVideoInfo().getChannelInfo() == null) {
				return;
			}
			final BroadcastProgram broadcastProgram;
			if (parent!=null) {
				broadcastProgram= liveProgramAdapters.get(week).datas.get(position);
			}else {
				broadcastProgram=partProgramAdapter.datas.get(position);
			}
			// Started programs are replay candidates; replay runs only when the flag is not 0 and
			// inReplayTime returns true.
			if (dateBeforeNow(broadcastProgram.getStartTime())) {
				if (activity.getVideoInfo().getChannelInfo().getReplayFlag() == 0) {
					Toast.makeText(activity, "该频道不支持回看！", Toast.LENGTH_SHORT).show();
				} else if (inReplayTime(broadcastProgram)) {
					final VideoInfo videoInfo = activity.getVideoInfo();
					// 收费频道需先确认订购
					if (1 == videoInfo.getChannelInfo().getFeeFlag()) {
						Serviceorder.getInstance().isPay(activity,
								videoInfo.getVideoId(), videoInfo.getVideoType(),
								true, new Listener<Boolean, Void>() {
									@Override
									public void onCallBack(Boolean success,
											Void param2) {
										if (success) {
											clickReplay(parent, position,
													broadcastProgram);
										}
									}
								});
					} else {
						clickReplay(parent, position, broadcastProgram);
					}
				}
			} else {
				UserInfo user = UserManager.getInstance().getLoginedUserInfo();
				// Without a logged-in user the login screen is opened instead of reserving.
				if (user == null) {
					Toast.makeText(activity, "请登录后使用预约功能", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(activity, MyLoginActivity.class);
					activity.startActivity(intent);
				} else {
					ReserveManager reserveManager = ReserveManager.getInstance();
					if (reserveManager != null) {
						int sectionId = activity.getVideoInfo().getSectionId();
						int channelid = activity.getVideoInfo().getVideoId();
						String reservetime = Public.formatter.format(broadcastProgram
								.getStartTime());
						// Toggles the reservation keyed by section, channel id and formatted
						// start, the same key getView checks.
						if (!reserveManager.isReserved(sectionId, channelid,
								reservetime)) {
							ReserveInfo reserveInfo = new ReserveInfo();
							reserveInfo.setCreatetime(Public.currentTimeMillis());
							reserveInfo.setReservecontent(broadcastProgram
									.getProgramName());
							reserveInfo.setReservetime(reservetime);
							reserveInfo.setUserid(user.getId());
							reserveInfo.setUserthirdid(String.valueOf(user
									.getThirdId()));
							reserveInfo.setChannelid(channelid);
							reserveInfo.setSectionid(sectionId);
							reserveInfo.setChannelname(activity.getVideoInfo()
									.getChannelInfo().getChannelName());
							reserveInfo.setChannelimg(activity.getVideoInfo()
									.getChannelInfo().getChannelLogo());
							reserveManager.saveReserve(activity, reserveInfo, user,
									listener);
						} else {
							reserveManager.delete(activity, sectionId, channelid,
									reservetime, deleteListener);
						}
					}
				}
			}
		}
	};
	//从头看
	private void clickReplay(View v, int position,
			BroadcastProgram broadcastProgram) {
			// From a tab, the replay ends at the next program's start, then at the next day's
			// first start, and with neither the end is left null for the two-hour default. The
			// playing row on today's tab plays from its start up to now. On tab 6 the last row
			// always takes the null case, since there is no tab 7.
			if (v != null) {
			if (week == today && getPlayingLiveProgram() == position) {
			endReplay();
			resetUrl(broadcastProgram.getStartTime(), new Date(
			Public.currentTimeMillis()), false);
			} else {
			if (position + 1 < liveProgramAdapters.get(week).datas.size()) {
			resetUrl(broadcastProgram.getStartTime(), liveProgramAdapters
			.get(week).datas.get(position + 1).getStartTime(),
			false);
			} else if (7!=(week+1)&&!liveProgramAdapters.get(week + 1).datas.isEmpty()) {
			resetUrl(broadcastProgram.getStartTime(), liveProgramAdapters
			.get(week + 1).datas.get(0).getStartTime(), false);
			} else {
			resetUrl(broadcastProgram.getStartTime(), null, false);
			}
			}
			} else {
			// Short-list row 0 is the playing program, so it replays from its start up to now;
			// other rows end at the next row's start or at the next day's first start.
			if (position == 0) {
			endReplay();
			resetUrl(broadcastProgram.getStartTime(), new Date(
			Public.currentTimeMillis()), false);
			} else {
			if (position + 1 < partProgramAdapter.datas.size()) {
			resetUrl(broadcastProgram.getStartTime(), partProgramAdapter.datas
			.get(position + 1).getStartTime(), false);
			} else if (7!=(week+1)&&!liveProgramAdapters.get(week + 1).datas.isEmpty()) {
			resetUrl(broadcastProgram.getStartTime(), liveProgramAdapters
			.get(week + 1).datas.get(0).getStartTime(), false);
			} else {
			resetUrl(broadcastProgram.getStartTime(), null, false);
			}
			}
			}
			// Set after the URL change so the redraws below mark the replayed row.
			replayTime = Public.formatter.format(broadcastProgram.getStartTime());
			partProgramAdapter.notifyDataSetChanged();
			liveProgramAdapters.get(week).notifyDataSetChanged();
			}
			/**
			 * Same as listener, but its toasts go to the LiveProgramActivity host.
			 */
			private final Listener<Boolean, Void> listener2 = new Listener<Boolean, Void>() {

				@Override
				public void onCallBack(Boolean success, Void param2) {
					if (success) {
						Toast.makeText(mactivity, "预约成功！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mactivity, "预约失败！", Toast.LENGTH_LONG).show();
					}
					partProgramAdapter.notifyDataSetChanged();
					liveProgramAdapters.get(week).notifyDataSetChanged();
				}
			};
			private final Listener<Boolean, Void> deleteListener2 = new Listener<Boolean, Void>() {

				@Override
				public void onCallBack(Boolean success, Void param2) {
					if (success) {
						Toast.makeText(mactivity, "取消预约成功！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mactivity, "取消预约失败！", Toast.LENGTH_LONG).show();
					}
					partProgramAdapter.notifyDataSetChanged();
					liveProgramAdapters.get(week).notifyDataSetChanged();
				}
			};
			/**
			 * LiveProgramActivity host; null when the object was built for the player.
			 */
			private LiveProgramActivity mactivity;
			/**
			 * Handles clicks on the LiveProgramActivity host and only toggles reservations. It
			 * needs videoInfo from getPrograms(LiveProgramActivity, int, VideoInfo) and weekTitle
			 * from selectWeek(String) first.
			 */
			public final AdapterView.OnItemClickListener onItemClickListener2 = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (videoInfo != null) {
				videoInfo.getChannelInfo();
			}
			
			final BroadcastProgram broadcastProgram;
			if (parent!=null) {
				broadcastProgram= liveProgramAdapters.get(week).datas.get(position);
			}else {
				broadcastProgram=partProgramAdapter.datas.get(position);
			}
			// On the today tab, rows at or after livePosition can be reserved; elsewhere, only
			// tabs after today. With today = 3, week 5 is reservable and week 2 is not.
			if (weekTitle.equals("今天") ? position>=livePosition : today<week) {
			UserInfo user = UserManager.getInstance().getLoginedUserInfo();
			if (user == null) {
			Toast.makeText(mactivity, "请登录后使用预约功能", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(mactivity, MyLoginActivity.class);
			mactivity.startActivity(intent);
			} else {
			ReserveManager reserveManager = ReserveManager.getInstance();
			if (reserveManager != null) {
			int sectionId = videoInfo.getSectionId();
			int channelId = videoInfo.getVideoId();
			String now_time = Public.formatter.format(broadcastProgram.getStartTime());
			if (!reserveManager.isReserved(sectionId,
			channelId, now_time)) {
			ReserveInfo reserveInfo = new ReserveInfo();
			reserveInfo.setCreatetime(Public.currentTimeMillis());
			reserveInfo.setReservecontent(broadcastProgram
			.getProgramName());
			reserveInfo.setReservetime(now_time);
			reserveInfo.setUserid(user.getId());
			reserveInfo.setUserthirdid(String.valueOf(user
			.getThirdId()));
			reserveInfo.setChannelid(channelId);
			reserveInfo.setSectionid(sectionId);
			// Name, logo and fee flag come from videoInfo's own fields rather than from channel
			// info.
			reserveInfo.setChannelname(videoInfo
			.getKeyProgramTitle());
			reserveInfo.setChannelimg(videoInfo
			.getLiveChangLog());
			reserveInfo.setFeeflag(videoInfo
			.getLiveFeeFlage());
			reserveManager.saveReserve(mactivity, reserveInfo, user,
			listener2);
			} else {
			reserveManager.delete(mactivity, sectionId,
			channelId, now_time, deleteListener2);
			}
			}
			}
			}
			}
			};
	
}
