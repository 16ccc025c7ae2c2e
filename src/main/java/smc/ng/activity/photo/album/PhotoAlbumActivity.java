/*
 * Screen for choosing a photo from the device's media store: a grid shows photo paths, and a
 * sliding drawer lists folders that filter them. On creation it sizes the header, grid margin and
 * drawer from screen dimensions and wires both adapters to one NativeImageLoader. It then starts a
 * background thread that queries internal images and, when external storage is mounted, external
 * JPEG and PNG images. Paths are grouped by parent directory name with a summary folder placed
 * first, and the results reach the adapters on the UI thread. Tapping a photo opens
 * PhotoTailorActivity with the chosen path and the caller's crop settings.
 */
package smc.ng.activity.photo.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ng.custom.util.image.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class PhotoAlbumActivity extends Activity {
    private FolderAdapter folderAdapter;
    private PhotoAdapter photoAdapter;
    private ListView folderList;
    private SlidingDrawer slidingDrawer;
    private View btnClose;
    private NativeImageLoader imageLoader;
    /**
     * Index of the folder last tapped in the drawer, read when the drawer finishes closing; 0
     * means the summary entry.
     */
    private int position;
    /**
     * Shared by the back button, which ends the screen, and the close button, which animates the
     * drawer shut.
     */
    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_close:
                    slidingDrawer.animateClose();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new NativeImageLoader(this);
        setContentView(R.layout.activity_photo_album);
        // E.g. a screen 1080 px wide gives 108 px, which is reused for the header height, the
        // grid's bottom margin and the btn_file height.
        int h = Public.getScreenWidthPixels(this) / 10;//按照屏幕（宽）的十分之一显示图册top与底部选择
        View top = findViewById(R.id.top);
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) top.getLayoutParams();
        llp.height = h;
        TextView textView = (TextView) top.findViewById(R.id.btn_back);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        textView.setText("取消");
        textView.setOnClickListener(OnClickListener);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        rlp.leftMargin = 20;
        textView = (TextView) top.findViewById(R.id.title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        textView.setText("相册");
        GridView gridView = (GridView) findViewById(R.id.photo_list);
        gridView.setHorizontalSpacing(20);
        gridView.setVerticalSpacing(20);
        photoAdapter = new PhotoAdapter(this, imageLoader);
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoTailorActivity.class);
                intent.putExtra("photo_path", photoAdapter.getItem(position));
                // The originator string and crop proportion are passed through from this screen's
                // own intent; a missing proportion is forwarded as -1.
                intent.putExtra("originator", getIntent().getStringExtra("originator"));
                intent.putExtra("tailor_proportion", getIntent().getDoubleExtra("tailor_proportion",-1));
                startActivity(intent);
            }
        });
        rlp = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        // The bottom margin of h matches the height given to btn_file further down.
        rlp.bottomMargin = h;
        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(OnClickListener);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                btnClose.setVisibility(View.VISIBLE);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                // The disabled state marks a close triggered by a folder tap rather than by the
                // close button or a drag. Only in that case is the grid reloaded: position 0 shows
                // every folder's paths, and any other position shows the chosen folder's paths.
                // The drawer is then re-enabled.
                if (!slidingDrawer.isEnabled()) {
                    if (position == 0)
                        photoAdapter.setPaths(folderAdapter.getAllPath());
                    else
                        photoAdapter.setPaths(folderAdapter.getItem(position).getPaths());
                    slidingDrawer.setEnabled(true);
                }
                btnClose.setVisibility(View.INVISIBLE);
            }
        });
        // Drawer height is 80% of the screen height, e.g. 1920 px gives 1536 px.
        slidingDrawer.getLayoutParams().height = (int) (Public.getScreenHeightPixels(this) * 0.8);
        textView = (TextView) findViewById(R.id.btn_file);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        textView.setText("相册管理器");
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) textView.getLayoutParams();
        lllp.height = h;
        folderList = (ListView) findViewById(R.id.folder_list);
        folderAdapter = new FolderAdapter(this, imageLoader);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is stored and the drawer disabled here; the animated close finishes
                // afterwards, so the close listener sees the disabled flag and applies the
                // selection.
                PhotoAlbumActivity.this.position = position;
                slidingDrawer.animateClose();
                slidingDrawer.setEnabled(false);
            }
        });
        // Media queries run off the UI thread. One map collects folder name to paths across both
        // stores, so folders with the same directory name in internal and external storage merge
        // into one entry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
                String[] ary = new String[]{"image/jpeg", "image/png"};
                // _data keeps the last path the query returned; the external query overwrites it
                // when storage is mounted.
                String _data = pigeonhole(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "mime_type=? or mime_type=?", ary, map);
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    _data = pigeonhole(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "mime_type=? or mime_type=?", ary, map);
                }
                final ArrayList<PhotoFolder> list = new ArrayList<PhotoFolder>();
                ArrayList<String> paths = new ArrayList<String>();
                // The summary entry at index 0 holds only that single path, which serves as its
                // cover image; FolderAdapter.getAllPath skips it.
                paths.add(_data);
                list.add(new PhotoFolder(null, paths));
                int all_size = 0;
                Iterator<Map.Entry<String, ArrayList<String>>> entries = map.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, ArrayList<String>> entry = entries.next();
                    // Each folder label gets its file count, e.g. Camera with 12 files becomes
                    // Camera(12). The counts are summed for the summary label.
                    all_size += entry.getValue().size();
                    list.add(new PhotoFolder(entry.getKey() + "(" + entry.getValue().size() + ")", entry.getValue()));
                }
                list.get(0).setFolderName("所有图片(" + all_size + ")");
                // Adapter updates are posted to the list's view so that they run on the UI thread;
                // the grid starts out showing all paths.
                folderList.post(new Runnable() {
                    @Override
                    public void run() {
                        folderAdapter.setPhotoFolders(list);
                        photoAdapter.setPaths(folderAdapter.getAllPath());
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // The loader is shared by both adapters, so it is recycled once here, before the activity
        // is torn down.
        imageLoader.recycle();
        super.onDestroy();
    }

    private String pigeonhole(Uri uri, String selection, String[] selectionArgs, HashMap<String, ArrayList<String>> map) {
        // Rows come newest first by date added; all columns are requested, but only DATA is read.
        Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " desc");
        String path = null;
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String _data = cursor.getString(columnIndex);
            path = _data;
            File file = new File(_data);
            // Files of zero length, including files that no longer exist, are left out of the map
            // but still count as the returned last path.
            if (file.length() > 0) {
                // Grouping uses only the parent directory's name, so different directories with
                // the same name share one list.
                String parent = file.getParentFile().getName();
                if (map.containsKey(parent))
                    map.get(parent).add(_data);
                else {
                    ArrayList<String> paths = new ArrayList<String>();
                    paths.add(_data);
                    map.put(parent, paths);
                }
            }
        }
        cursor.close();
        // Returns the DATA value of the last row, which under the descending sort is the oldest
        // image, or null when no rows matched.
        return path;
    }
}
