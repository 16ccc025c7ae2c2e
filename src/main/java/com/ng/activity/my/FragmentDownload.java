/*
 * Shows the user's offline content in one list with two tabs: videos tracked by a download
 * service, and pictures saved in a local image folder. The fragment starts the download service
 * once. It binds to the service on each resume to get the service's manager and two task lists,
 * and unbinds on pause. Manager callbacks pass through a handler that only redraws the list. One
 * adapter serves both tabs and branches on showVideoSection for the count, the row objects and the
 * row views. Selection flags live on the row objects, edit mode is recomputed from them after
 * taps, slides and deletes, and decoded thumbnails sit in a soft-reference map that onDestroy
 * recycles.
 */
package com.ng.activity.my;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.downloader.core.DownloadManager;
import smc.ng.data.downloader.core.DownloadService;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.core.UpdateListener;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import android.app.AlertDialog;
import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.debug.QLLog;

import smc.ng.data.Publics;
import smc.ng.yuetv.a.R;

/**
 * List fragment for downloaded videos and saved pictures; it is also the list's item-click
 * listener, and it implements delete and notifyDataSetChanged for the base fragment.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class FragmentDownload extends BaseFragment implements
        AdapterView.OnItemClickListener {
    /**
     * Used only as the log tag for the QLLog and Log calls in this class.
     */
    private final String tag = FragmentDownload.class.getSimpleName();

    private View contentView;

    private ListView listView;

    private TextView videoSection, imageSection;

    /**
     * Every adapter method branches on this flag, so the row objects change type with it:
     * Downloader rows while it is true, ImageContent rows while it is false.
     */
    private boolean showVideoSection;

    /**
     * Starts as an empty list so the video tab can be counted and drawn before the service
     * connects; onServiceConnected then replaces both lists with the manager's lists. The adapter
     * shows all downloading rows first, then the completed rows.
     */
    private ArrayList<Downloader> downloadingTaskes = new ArrayList<Downloader>();
    
    private ArrayList< Downloader> completedTaskes = new ArrayList< Downloader>();

    // 定义文件下载管理器
    protected DownloadManager downloadMgr = null;
    
    /**
     * Clears edit mode and then sets it again at the first selected row of the current tab, so
     * checkboxes stay visible only while something in that tab is selected. The final redraw swaps
     * the status icons and checkboxes to match.
     */
    private void updateEditStatus(){
        setEditStatus(false);
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            if(showVideoSection){
                Downloader item = (Downloader) adapter.getItem(i);
                if (item.isSelect()) {
                    setEditStatus(true);
                    break;
                }
            }else{
                ImageContent item = (ImageContent) adapter.getItem(i);
                if (item.select) {
                    setEditStatus(true);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by both tab labels: the view id picks the tab and its tint. Edit mode is then
     * recomputed, because the selection flags of the other tab's rows were left untouched while it
     * was hidden.
     */
    private View.OnClickListener switchSection = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_section:
                    showVideoSection = true;
                    videoSection.setTextColor(getResources().getColor(R.color.main_color));
                    imageSection.setTextColor(getResources().getColor(R.color.text_color_black));
                    break;
                case R.id.image_section:
                    showVideoSection = false;
                    imageSection.setTextColor(getResources().getColor(R.color.main_color));
                    videoSection.setTextColor(getResources().getColor(R.color.text_color_black));
                    break;
            }
            adapter.notifyDataSetChanged();
            updateEditStatus();
        }
    };
    /**
     * The no-argument constructor ties this handler to the looper of the thread that constructs
     * the fragment, so listener callbacks redraw the list on that thread. Messages 0 and 1 are
     * handled the same way, and the file name in obj is not read.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns each manager callback into a handler message instead of touching the adapter directly.
     * It is registered when the service connects and removed in onStop.
     */
    private final UpdateListener fdListener = new UpdateListener() {
        public void notifyUpdate(String filename) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = filename;
            handler.sendMessage(msg);
        }

        public void notifyTaskCompleted(String filename) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = filename;
            handler.sendMessage(msg);
        }
    };

    /**
     * Serves both tabs from one adapter; every method checks showVideoSection, so a tab switch
     * needs only a redraw.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Besides returning the size, each call shows or hides the empty-state placeholder and
            // sets its message for the current tab, so the placeholder follows the list on every
            // redraw.
            int size;
            String message = "";
            if (showVideoSection) {
                size = downloadingTaskes.size() + completedTaskes.size();; 
                if (size < 0) {
                    size = 0;
                }
                
                QLLog.v(tag, "size=" + size);
                message = "您还没有下载的视频！";
            } else {
                // imageContents exists only after onCreateView, so this branch must not run before
                // the view is built.
                size = imageContents.size();
                message = "您还没有下载的图片！";
            }
            if (size < 1) {
                contentView.findViewById(R.id.nodata).setVisibility(
                        View.VISIBLE);
                ((ImageView) contentView.findViewById(R.id.nodataImage))
                        .setImageResource(R.drawable.nodata_download);
                TextView tvMsg = (TextView) contentView
                        .findViewById(R.id.nodateText);
                tvMsg.setText(message);
            } else {
                contentView.findViewById(R.id.nodata).setVisibility(View.GONE);
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            Object o;
            if (showVideoSection) {
            int downloadingSize = downloadingTaskes.size();
            int completedSize = completedTaskes.size();
            
            QLLog.v(tag, "position=" + position);
            QLLog.v(tag, "downloadingSize=" + downloadingSize);
            QLLog.v(tag, "completedSize=" + completedSize);
            
            // Maps one index range onto two lists: with 3 downloading and 2 completed, position 2
            // is downloadingTaskes[2] and position 4 is completedTaskes[4 - 3] =
            // completedTaskes[1].
            if (position < downloadingSize) {
                o = downloadingTaskes.get(position);
            } else {
                o = completedTaskes.get(position - downloadingSize);
            }
            } else {
                o = imageContents.get(position);
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both tabs inflate the same row layout and use the same holder type, so a recycled
            // row from either tab can be reused by the other.
            return showVideoSection ? getVideoSectionView(position,
                    convertView, parent) : getImageSectionView(position,
                    convertView, parent);
        }

        // Caches the row's child views so a recycled row is not searched again; it is stored as
        // the row view's tag.
        class ViewHolder {
            ImageView icon;
            TextView name, length, speed;
            ProgressBar progressBar;
            ImageView status, checkbox;
        }

        private View getVideoSectionView(int position, View convertView,
                                         ViewGroup parent) {
            View view = convertView;

            ViewHolder holder = null;
            // A recycled view without a holder tag is not reused, and a fresh row is inflated in
            // its place.
            if (view == null
                    || (holder = (ViewHolder) view.getTag()) == null) {
                holder = new ViewHolder();
                view = View
                        .inflate(getActivity(), R.layout.downloader_list_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.progressBar = (ProgressBar) view
                        .findViewById(R.id.progressBar);
                holder.length = (TextView) view.findViewById(R.id.length);
                holder.speed = (TextView) view.findViewById(R.id.speed);
                holder.status = (ImageView) view.findViewById(R.id.status);
                holder.checkbox = (ImageView) view.findViewById(R.id.checkbox);

                view.setTag(holder);
                // Text sizes follow the screen width: on a 1080 px wide screen the name is 43.2 px
                // and length and speed are 36 px.
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.getScreenWidthPixels(getActivity()) / 25.0f);
                holder.length.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.getScreenWidthPixels(getActivity()) / 30.0f);
                holder.speed.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.getScreenWidthPixels(getActivity()) / 30.0f);
            }

            Downloader item = (Downloader) getItem(position);
            if (item != null) {
                // The icon's tag holds the file name of the picture it shows. When a recycled row
                // is bound to the same file again, the decode is skipped and the bitmap already in
                // the icon stays.
                if (!(holder.icon.getTag() != null && item
                        .getFileName().equals(
                                holder.icon.getTag().toString()))) {
                    // The placeholder goes in first so a recycled row never keeps another video's
                    // picture when this one has no cached or readable thumbnail.
                    holder.icon.setImageResource(R.drawable.nodata_channel);
                    holder.icon.setTag(item.getFileName());
                    ImageCacheContent content = null;
                    // The soft reference may have been cleared by the garbage collector; a null
                    // get() falls through to decoding from disk.
                    if (imageCache.containsKey(item.getFileName())
                            && (content = imageCache.get(item
                            .getFileName()).get()) != null) {
                        holder.icon.setImageBitmap(content.bitmap);
                    } else {
                        // The thumbnail has the same file name as the video and sits under
                        // video/image in the app's sdcard path; delete() removes the thumbnail
                        // from the same place.
                        File file = new File(Publics.getAppSdcardPath()
                                + "/video/image", item.getFileName());
                        if (file != null && file.exists()) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // Bounds-only decoding fills outWidth and outHeight without allocating
                            // pixels, so the sample size can be chosen first.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

                            // Samples by the ratio of image width to icon width, rounded half up:
                            // a 1920 px wide image in a 200 px icon gives 9.6, so inSampleSize is
                            // 10. BitmapFactory treats results of 1 or less as no downsampling.
                            if (holder.icon.getHeight() > 0) {
                                opts.inSampleSize = new BigDecimal(
                                        String.valueOf((double) opts.outWidth
                                                / holder.icon.getWidth()))
                                        .setScale(0, BigDecimal.ROUND_HALF_UP)
                                        .intValue();
                            } else {
                                // Before layout the icon has no size, so a quarter-and-a-bit of
                                // the screen width is assumed: on a 1080 px screen the target is
                                // 240 px, and a 1920 px image gives inSampleSize 8.
                                opts.inSampleSize = new BigDecimal(
                                        String.valueOf(
                                                opts.outWidth
                                                        / (Public.getScreenWidthPixels(getActivity()) / 4.5)))
                                        .setScale(0,
                                                BigDecimal.ROUND_HALF_UP)
                                        .intValue();
                            }
                            // Must be turned off again, or the second decode would return no
                            // bitmap.
                            opts.inJustDecodeBounds = false;

                            final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                            if (bitmap != null) {
                                ImageCacheContent newContent = new ImageCacheContent(
                                        bitmap, file.lastModified(), opts.outWidth,
                                        opts.outHeight);
                                // The map is keyed by the video's file name; picture rows key it
                                // by the picture's file name.
                                imageCache.put(item.getFileName(), new SoftReference<ImageCacheContent>(newContent));
                                holder.icon.setImageBitmap(bitmap);
                            }
                        }
                    }
                }

                holder.name.setText(item.getLabel());

                // Finished rows hide the bar and the speed text; the bar is made invisible rather
                // than gone, so it still holds its space in the row.
                if (item.isFinished()) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.speed.setVisibility(View.GONE);
                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // With an unknown or zero total size the bar is reset to 0, because a recycled
                    // row may still show another item's progress.
                    if (item.getSize() <= 0) {
                        holder.progressBar.setProgress(0);
                    } else {
                        if (item.getCurLength() >= 0) {
                            // Progress is the truncated percentage: 3,000 of 12,000 gives 0.25, so
                            // the bar shows 25.
                            double temp = Integer.valueOf(item
                                    .getCurLength()).doubleValue()
                                    / item.getSize();
                            int progress = (int) (temp * 100);
                            holder.progressBar.setProgress(progress);
                        }
                    }
                    holder.speed.setVisibility(View.VISIBLE);
                    // Picks the status text by download state; states 1 and 2 share one label, and
                    // state 5 shows the downloader's connection message.
                    switch (item.getState()) {
                        case 0:
                            holder.speed.setText("等待中");
                            break;
                        case 1:
                        case 2:
                            holder.speed.setText("下载中");
                            break;
                        case 3:
                            holder.speed.setText("暂停");
                            break;
                        case 4:
                            holder.speed.setText("");
                            break;
                        case 5:
                            holder.speed.setText(item.getConnMessage());
                            break;
                        default:
                            break;
                    }
                }

                // Shows downloaded size over total size; only in state 2 is the current speed
                // appended, formatted by showFileSize as a per-second value.
                if (item.getSize() > 0) {
                    holder.length.setText(QLFileUtil
                            .FormetFileSize(item.getCurLength()) + "/"
                            + QLFileUtil.FormetFileSize(item.getSize()));
                    if (item.getState() == 2) {
                        holder.length.append("\t\t"
                                + showFileSize(item.getSpeed()) + "/S");
                    }
                } else {
                    holder.length.setText("未知大小");
                }

                // Positions are stored on the status icon and checkbox at every bind, because
                // holders are reused across positions; the click listener reads them back.
                holder.status.setTag(Integer.valueOf(position));
                // Edit mode swaps the per-row status icon for the checkbox.
                holder.status.setVisibility(getEditStatus() ? View.GONE
                        : View.VISIBLE);
                holder.status.setOnClickListener(click);
                holder.checkbox
                        .setVisibility(getEditStatus() ? View.VISIBLE
                                : View.GONE);
                holder.checkbox.setTag(Integer.valueOf(position));
                holder.checkbox.setOnClickListener(click);
                holder.checkbox
                        .setImageResource(item.isSelect() ? R.drawable.my_checkbox_on
                                : R.drawable.my_checkbox_off);
            }

            return view;
        }

        private View getImageSectionView(int position, View convertView,
                                         ViewGroup parent) {
            View view = convertView;

            ViewHolder holder = null;
            if (view == null
                    || (holder = (ViewHolder) view.getTag()) == null) {
                holder = new ViewHolder();
                view = View
                        .inflate(getActivity(), R.layout.downloader_list_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.progressBar = (ProgressBar) view
                        .findViewById(R.id.progressBar);
                holder.length = (TextView) view.findViewById(R.id.length);
                holder.speed = (TextView) view.findViewById(R.id.speed);
                holder.status = (ImageView) view.findViewById(R.id.status);
                holder.checkbox = (ImageView) view.findViewById(R.id.checkbox);

                view.setTag(holder);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.getScreenWidthPixels(getActivity()) / 25.0f);
                holder.length.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.getScreenWidthPixels(getActivity()) / 30.0f);
                holder.speed.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.getScreenWidthPixels(getActivity()) / 30.0f);
            }

            // Picture rows never show a progress bar, even when the recycled row came from the
            // video tab.
            holder.progressBar.setVisibility(View.GONE);
            // Reads the list directly, which matches the image branch of getItem.
            ImageContent item = imageContents.get(position);

            holder.name.setText(item.imageName);
            holder.speed.setVisibility(View.VISIBLE);

            if (holder.icon.getTag() == null
                    || !item.filePath
                    .equals(holder.icon.getTag().toString())) {
                // These defaults stay when the file is missing or fails to decode; a successful
                // load replaces them below. A redraw of the same picture keeps its texts.
                holder.length.setText("图片无法打开");
                holder.speed.setText("");
                holder.icon.setImageResource(R.drawable.nodata_channel);
                holder.icon.setTag(item.filePath);
                
                ImageCacheContent content = null;
                if (imageCache.containsKey(item.filePath)
                        && (content = imageCache.get(item.filePath)
                                .get()) != null) {
                    
                    // A cache hit restores the picture's dimension label and its modification time
                    // along with the bitmap.
                    holder.icon.setImageBitmap(content.bitmap);
                    
                    holder.length.setText(content.size);
                    holder.speed.setText(Public.formatterCH.format(new Date(content.lastModified)));
                    
                } else {
                    // Pictures are looked up by file name in the same folder that onResume scans
                    // and delete() removes from.
                    File file = new File(Public.LOCAL_IMAGE_FOLDER,
                            item.filePath);
                    if (file != null && file.exists()) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(),
                                opts);

                        // Same two-step sampling as the video rows: bounds first, then a rounded
                        // width ratio against the icon or against the screen width / 4.5.
                        if (holder.icon.getHeight() > 0) {
                            opts.inSampleSize = new BigDecimal(
                                    String.valueOf((double) opts.outWidth
                                            / holder.icon.getWidth()))
                                    .setScale(0,
                                            BigDecimal.ROUND_HALF_UP)
                                    .intValue();
                        } else {
                            opts.inSampleSize = new BigDecimal(
                                    String.valueOf(opts.outWidth
                                            / (Public.getScreenWidthPixels(getActivity()) / 4.5)))
                                    .setScale(0,
                                            BigDecimal.ROUND_HALF_UP)
                                    .intValue();
                        }
                        opts.inJustDecodeBounds = false;

                        final Bitmap bitmap = BitmapFactory.decodeFile(
                                file.getAbsolutePath(), opts);
                        if (bitmap != null) {
                            ImageCacheContent newContent = new ImageCacheContent(
                                    bitmap, file.lastModified(),
                                    opts.outWidth, opts.outHeight);
                            imageCache
                                    .put(item.filePath,
                                            new SoftReference<ImageCacheContent>(
                                                    newContent));
                            holder.icon.setImageBitmap(bitmap);
                            
                            // The dimension label comes from the sizes BitmapFactory wrote into
                            // opts during the full decode.
                            holder.length.setText(newContent.size);
                            holder.speed.setText(Public.formatterCH.format(new Date(newContent.lastModified)));
                        }
                    }
                }
            }

            // Re-tagged on every bind so a tap on a reused row reports the row's current position.
            holder.status.setTag(Integer.valueOf(position));
            holder.status
                    .setVisibility(getEditStatus() ? View.GONE
                            : View.VISIBLE);
            holder.status.setOnClickListener(click);
            holder.checkbox.setVisibility(getEditStatus() ? View.VISIBLE
                    : View.GONE);
            holder.checkbox.setTag(Integer.valueOf(position));
            holder.checkbox.setOnClickListener(click);
            holder.checkbox
                    .setImageResource(item.select ? R.drawable.my_checkbox_on
                            : R.drawable.my_checkbox_off);

            return view;
        }

        // Handles taps on the per-row status icon and checkbox; both views carry their row
        // position as their tag.
        private final View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is always an Integer set in getView, so unboxing it here cannot meet a
                // value of another type.
                int position = (Integer) v.getTag();
                int id = v.getId();

                QLLog.v(tag, "position = " + position);

                Object item = getItem(position);
                if (item != null) {
                    switch (id) {
                        case R.id.status:
                            // Tapping a row's status icon enters edit mode with that row already
                            // selected.
                            setEditStatus(true);
                            setSelect(item, true);
                            notifyDataSetChanged();
                            break;
                        case R.id.checkbox:
                            // Edit mode is cleared and then set again at the first selected row.
                            // Unchecking the last selected row therefore leaves edit mode, which
                            // hides every checkbox.
                            setEditStatus(false);
                            setSelect(item, !isSelect(item));

                            int size = getCount();
                            for (int i = 0; i < size; i++) {
                                if (isSelect(getItem(i))) {
                                    setEditStatus(true);
                                    break;
                                }
                            }
                            notifyDataSetChanged();
                            break;

                        default:
                            break;
                    }
                }
            }
        };

        // 视频行是 Downloader，图片行是 ImageContent
        private boolean isSelect(Object item) {
            return item instanceof Downloader ? ((Downloader) item).isSelect() : ((ImageContent) item).select;
        }

        // The row's class picks which selection flag is set: the Downloader setter for video rows,
        // the select field for picture rows.
        private void setSelect(Object item, boolean select) {
            if (item instanceof Downloader) {
                ((Downloader) item).setSelect(select);
            } else {
                ((ImageContent) item).select = select;
            }
        }
    };

    // 在系统中绑定服务监听器
    private final ServiceConnection serviceConn = new ServiceConnection() {
        // Only logs; downloadMgr and both task lists keep whatever they last held.
        public void onServiceDisconnected(ComponentName name) {
            QLLog.i(tag, "Service disconnected!");
        }

        // Order matters: the listener is registered before the lists are taken, and the redraw
        // runs last so the first frame already shows the manager's lists.
        public void onServiceConnected(ComponentName name, IBinder service) {
            QLLog.i(tag, "Service connected!");
            downloadMgr = ((DownloadService.DownloadBinder) service)
                    .getDownloadManager4Video();
            downloadMgr.addListener(fdListener);
            downloadingTaskes = downloadMgr.getResourceList();
            completedTaskes = downloadMgr.getCompletedList();
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Filled by the folder scan in onResume and shrunk by delete(); index i here is row i of the
     * picture tab.
     */
    private List<ImageContent> imageContents;
    /**
     * One map serves both tabs: video rows use the video file name as the key and picture rows use
     * the picture's file name. Entries are never removed, only recycled in onDestroy.
     */
    private Map<String, SoftReference<ImageCacheContent>> imageCache;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getParent().startService(new Intent(getActivity().getParent(), DownloadService.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        contentView = inflater.inflate(R.layout.downloader_fragment, null);
        
        videoSection = (TextView) contentView
                .findViewById(R.id.video_section);
        videoSection.setText("视频");
        videoSection.setOnClickListener(switchSection);
        
        imageSection = (TextView) contentView
                .findViewById(R.id.image_section);
        imageSection.setText("图片");
        imageSection.setOnClickListener(switchSection);
        
        // Selects the video tab before imageContents exists. This works only because the video
        // branch of getCount never reads that list; selecting the picture tab here instead would
        // read it while it is still null.
        videoSection.performClick();
        
        imageContents = new ArrayList<FragmentDownload.ImageContent>();
        imageCache = new HashMap<String, SoftReference<ImageCacheContent>>();
        
        listView = (ListView) contentView.findViewById(R.id.listview);        
        TextView memorySize = (TextView) contentView.findViewById(R.id.memorySize);        
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        
        // Storage figures are read once, when the view is built, and are not refreshed afterwards.
        long totalSize = QLFileUtil
                .getTotalExternalMemorySize();
        long availableSize = QLFileUtil
                .getAvailableExternalMemorySize();
        memorySize.setText("总内存："
                + Formatter.formatFileSize(getActivity(),
                        totalSize)
                + "\t\t\t剩余内存："
                + Formatter.formatFileSize(getActivity(),
                        availableSize));
        
        initSlideView();

        return contentView;
    }

    /**
     * Lets a finger drag along a side strip select rows. Touch coordinates on the strip are passed
     * to the list's pointToPosition, so the strip and the list are expected to line up vertically.
     */
    private void initSlideView() {
        slideView = (View) contentView.findViewById(R.id.slide_select);
        slideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // pointToPosition returns a negative value off any row, and such points are
                // ignored by the bounds checks below.
                int count = adapter.getCount();
                switch (event.getAction()) {
                    // A touch down toggles the row under the finger and recomputes edit mode at
                    // once.
                    case MotionEvent.ACTION_DOWN:
                        point = listView.pointToPosition((int) event.getX(),
                                (int) event.getY());
                        if (point >= 0 && point < count) {
                            if(showVideoSection){
                                Downloader item = (Downloader) adapter.getItem(point);
                                item.setSelect(!item.isSelect() ? true : false);
                            }else{
                                ImageContent item = (ImageContent) adapter.getItem(point);
                                item.select = !item.select ? true : false;
                            }
                            updateEditStatus();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // A move toggles a row only when the finger enters a new one; the point !=
                        // oldPoint check stops a row from flipping on every move event while the
                        // finger stays on it.
                        if ((point = listView.pointToPosition(x, y)) >= 0
                                && point < count && point != oldPoint) {
                            if(showVideoSection){
                                Downloader item = (Downloader) adapter.getItem(point);
                                item.setSelect(!item.isSelect());
                            }else{
                                ImageContent item = (ImageContent) adapter.getItem(point);
                                item.select = !item.select;
                            }
                        }
                        int firstVisibleItemPosition = listView
                                .getFirstVisiblePosition();

                        // Within 40 px of the strip's top, the list scrolls up by one row and the
                        // row that becomes first visible is toggled: with first visible row 5,
                        // setSelection(4) runs and row 4 flips.
                        if (y < 40) {
                            if (point > 0 && firstVisibleItemPosition > 0) {
                                listView.setSelection(--firstVisibleItemPosition);
                                if (showVideoSection) {
                                    Downloader item = (Downloader) adapter.getItem(firstVisibleItemPosition);
                                    item.setSelect(!item.isSelect() ? true : false);
                                } else {
                                    ImageContent item = (ImageContent) adapter.getItem(firstVisibleItemPosition);
                                    item.select = !item.select ? true : false;
                                }
                            }
                        } else {
                            // Within 40 px of the bottom, and not on the last row, the list moves
                            // its first visible row down by one and toggles the row at that new
                            // index.
                            if (y > slideView.getHeight() - 40 && point >= 0
                                    && point < count && point < count - 1) {
                                listView.setSelection(++firstVisibleItemPosition);
                                if (showVideoSection) {
                                    Downloader item = (Downloader) adapter
                                            .getItem(firstVisibleItemPosition);
                                    item.setSelect(!item.isSelect() ? true
                                            : false);
                                } else {
                                    ImageContent item = (ImageContent) adapter
                                            .getItem(firstVisibleItemPosition);
                                    item.select = !item.select ? true : false;
                                }
                            }
                        }
                        
                        updateEditStatus();
                        
                        break;
                }
                
                // Updated after every event, including the touch down, so a move that starts on
                // the touched row does not toggle it a second time.
                oldPoint = point;
                
                // Consuming every event keeps the strip receiving the whole gesture.
                return true;
            }
        });
    }
    
    /**
     * Both thresholds are in kilobytes: 1024 K makes one M, and 1024 × 1024 K makes one G.
     */
    private static final double MB = 1024;
    private static final double GB = 1024 * 1024;

    /**
     * Takes a size in kilobytes: 512 gives "512K", 2048 gives 2048 / 1024 = "2.0M", and 3,145,728
     * gives "3.0G".
     */
    public static String showFileSize(long l) {
        String size;
        if (l < MB) {
            size = l + "K";
        } else if (l < GB) {
            size = String.format("%.1f", (l / MB)) + "M";
        } else {
            size = String.format("%.1f", (l / GB)) + "G";
        }
        return size;
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onResume() {
        // Binding happens on every resume and is matched by the unbind in onPause.
        // BIND_AUTO_CREATE would create the service if the start in onCreate had not.
        getActivity().getParent().bindService(
                new Intent(getActivity().getParent(), DownloadService.class),
                serviceConn, Context.BIND_AUTO_CREATE);
        File imageFolder = new File(Public.LOCAL_IMAGE_FOLDER);
        if(imageFolder != null && imageFolder.exists()){
            imageContents.clear();
            // list() is used as a visitor: accept always returns false, so the returned array is
            // empty and the matching names are collected inside the callback. endsWith is
            // case-sensitive, so only lowercase .png and .jpg names are taken.
            imageFolder.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if(filename.endsWith(".png") || filename.endsWith(".jpg")){
                        imageContents.add(new ImageContent(filename));
                    }
                    return false;
                }
            });
        }
        super.onResume();
    }

    @Override
    public void onPause() {
    	// Unbinds through the same parent context that bound the service in onResume.
    	getActivity().getParent().unbindService(serviceConn);
        super.onPause();
    }
    
    @Override
    public void onStop() {
        // downloadMgr is null until the service first connects, hence the check before the
        // listener is removed.
        super.onStop();
        if (downloadMgr != null)
            downloadMgr.removeListener(fdListener);
    }

    @Override
    public void onDestroy() {
        // Recycles every cached bitmap still reachable through its soft reference; entries already
        // cleared by the collector are skipped.
        if (imageCache != null && imageCache.size() > 0) {
            Iterator<Map.Entry<String, SoftReference<ImageCacheContent>>> iterators = imageCache.entrySet()
            .iterator();
            while (iterators.hasNext()) {
                ImageCacheContent content = iterators.next().getValue().get();
                if (content == null) {
                    continue;
                }
                Bitmap bitmap = content.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    Log.i("信息", "释放下载图片缓存区资源");
                    bitmap.recycle();
                }
            }
            System.gc();
        }
        super.onDestroy();
    }

    /**
     * In edit mode a tap toggles the row like its checkbox. Otherwise, a video row is played or
     * paused or resumed, and a picture row opens the gallery.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (getEditStatus()) {
            Object item = adapter.getItem(position);
            // Edit mode is cleared and set again at the first selected row, as in the checkbox
            // handler, so deselecting the last row leaves edit mode.
            setEditStatus(false);
            if (item instanceof Downloader) {
                ((Downloader) item).setSelect(!((Downloader) item)
                        .isSelect());
            } else {
                ((ImageContent) item).select = !((ImageContent) item).select ? true
                        : false;
            }
            int size = adapter.getCount();
            for (int i = 0; i < size; i++) {
                item = adapter.getItem(i);
                boolean status;
                if (item instanceof Downloader) {
                    status = ((Downloader) item).isSelect();
                } else {
                    status = ((ImageContent) item).select;
                }
                if (status) {
                    setEditStatus(true);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            if (showVideoSection) {
                Downloader item = (Downloader) adapter.getItem(position);
                if (!getEditStatus()) {
                    // Finished downloads play from their directory and file name, with the label
                    // as the title.
                    if (item.isFinished()) {
                        PlayerManager.playSimpleVideo(getActivity(),
                                new File(item.getFileDirectory(),
                                        item.getFileName()).getAbsolutePath(), item.getLabel());
                    } else {
                        // States 0 to 2 are paused on tap, states 3 and 5 are resumed, and state 4
                        // plays the file with its file name as the title.
                        switch (item.getState()) {
                            case 0:
                            case 1:
                            case 2:
                                downloadMgr
                                        .pauseResouseDownload(item);
                                adapter.notifyDataSetChanged();
                                break;
                            case 3:
                            case 5:
                                // 暂停后继续下载
                                downloadMgr
                                        .resumeResourceDownload(item);
                                adapter.notifyDataSetChanged();
                                break;
                            case 4:
                                PlayerManager.playSimpleVideo(getActivity(),
                                        new File(item.getFileDirectory(),
                                                item.getFileName())
                                                .getAbsolutePath(),
                                        item.getFileName());
                                break;
                        }
                    }
                }
            } else {
                // Puts a "guide" extra on the host activity's intent before the gallery opens at
                // position + 1.
                getActivity().getIntent().putExtra(
                        "guide", "我的 缓存");
                PlayerManager.playGallery(getActivity(), position + 1);
            }
        }
    }

    /**
     * Asks for confirmation, then deletes every selected row of the current tab.
     */
    @Override
    public void delete() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        alert.setTitle("温馨提示");
        alert.setMessage("是否确定删除？");
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shows the host activity's dialog 1, then posts the work to a handler on this
                // same thread. The 500 ms delay lets the dialog draw before the loop runs; the
                // dialog is removed once the loop ends.
                getActivity().showDialog(1);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Walks from the last row to the first, so removing a picture from
                        // imageContents never shifts a row that has not been visited yet.
                        for (int i = adapter.getCount() - 1; i >= 0; i--) {
                            if (showVideoSection) {
                                Downloader item = ((Downloader) adapter
                                        .getItem(i));
                                if (item.isSelect()) {
                                    // 已下载完成的
                                    if (item.isFinished()) {
                                        // Finished items are removed through deleteCompleted and
                                        // unfinished ones through deleteResouseDownload; the
                                        // thumbnail and the video file are then deleted from disk.
                                        downloadMgr
                                                .deleteCompleted(item);
                                    } else {// 正在下载的
                                        downloadMgr
                                                .deleteResouseDownload(item);
                                    }
                                    // A SecurityException from either file is logged, and the loop
                                    // goes on with the next row.
                                    try {
                                        File file = new File(Publics
                                                .getAppSdcardPath()
                                                + "/video/image", item
                                                .getFileName());
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                        file = new File(item
                                                .getFileDirectory(), item
                                                .getFileName());
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                    } catch (SecurityException e) {
                                    	Log.i("信息", "com.ng.activity.my.FaramentDownload Exception : " + Log.getStackTraceString(e));
                                    }
                                }
                            } else {
                                ImageContent item = (ImageContent) adapter
                                        .getItem(i);
                                if (item.select) {
                                    File file = new File(
                                            Public.LOCAL_IMAGE_FOLDER,
                                            item.filePath);
                                    // A picture is removed from the list only if its file existed
                                    // and delete() was called.
                                    if (file != null && file.exists()) {
                                        file.delete();
                                        imageContents.remove(item);
                                    }
                                }
                            }
                        }
                        // Edit mode is cleared after every delete, whatever selections remain.
                        setEditStatus(false);
                        adapter.notifyDataSetChanged();
                        getActivity().removeDialog(1);
                    }
                }, 500);
            }
        });
        alert.setNegativeButton("取消", null);
        alert.show();
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * One row of the picture tab: the file name inside the local image folder, a display name and
     * its selection flag.
     */
    private class ImageContent {
        private String filePath;
        private String imageName;
        private boolean select;

        public ImageContent(String filePath) {
            this.filePath = filePath;
            // The display name drops the last extension, so "beach.jpg" gives "beach". A name
            // without a dot would make substring throw, but onResume passes only names ending in
            // .png or .jpg.
            this.imageName = filePath
                    .substring(0, filePath.lastIndexOf("."));
        }
    }

    /**
     * Holds a decoded bitmap together with the texts a picture row shows for it: the file's
     * modification time and a label built from the decoded width and height, for example 480 and
     * 270 give the label prefix plus "480 x 270".
     */
    private class ImageCacheContent {
        private Bitmap bitmap;
        private long lastModified;
        private String size;

        public ImageCacheContent(Bitmap bitmap, long lastModified,
                                 int width, int height) {
            this.bitmap = bitmap;
            this.lastModified = lastModified;
            this.size = "尺寸:" + width + " x " + height;
        }
    }
}
