/*
 * Backs the album's video grid with a list of AlbumItem, drawing each cell with a cover, a name
 * and either an edit or a delete icon. A delete flag set by the activity switches every cell to
 * delete icons; deletePosition toggles a position in deleteList and redraws only the tapped icon,
 * getDeleteIds joins the selected positions, and delete removes them from the data and leaves
 * delete mode. Selections are stored as positions in the current list.
 */
package smc.ng.activity.main.mediaself.home.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.yuetv.a.R;

/**
 * 视频列表
 */
public class VideoAdapter extends BaseAdapter
{
	/** 上下文对象 */
	private Context context;
	/** 图片加载 */
	private QLAsyncImage asyncImage;
	/** 数据源 */
	private List<AlbumItem> datas;
	/** 视频图片宽度 */
	private int imgWidth;
	/** 是否删除模式 */
	private boolean delete;
	/** 删除列表 */
	private ArrayList<Integer> deleteList;

	/**
	 * 构造函数
	 * @param context 上下文对象
	 * @param asyncImage 加载图片
	 */
	public VideoAdapter(Context context, QLAsyncImage asyncImage)
	{
		this.context = context;
		this.asyncImage = asyncImage;
		// Covers are requested at half the screen width, for example 540 pixels on a 1080-pixel
		// screen.
		imgWidth = Public.getScreenWidthPixels(context) / 2;
		datas = new ArrayList<AlbumItem>();
		deleteList = new ArrayList<Integer>();
	}

	/** 设置数据源 */
	public void setDatas(List<AlbumItem> datas)
	{
		// The given list is stored by reference and replaces the old one; selected positions are
		// not cleared.
		this.datas = datas;
		notifyDataSetChanged();
	}

	public boolean isDelete()
	{
		return delete;
	}

	/** 设置删除模式 */
	public void setDelete(boolean delete)
	{
		// Redrawing is needed because every visible cell switches between edit and delete icons.
		this.delete = delete;
		notifyDataSetChanged();
	}

	/** 获取要删除的位置集合，逗号分隔 */
	public String getDeleteIds()
	{
		// Null, not an empty string, signals that nothing is selected.
		if (deleteList.isEmpty()) return null;

		StringBuilder sb = new StringBuilder();
		for (int i : deleteList)
		{
			sb.append(i + ",");
		}
		// Positions are joined in selection order, so [3, 0, 5] gives "3,0,5" once the trailing
		// comma is cut.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	/** 删除数据 */
	public void delete()
	{
		// 从大到小排序
		Collections.sort(deleteList, new Comparator<Integer>()
		{
			@Override
			public int compare(Integer i1, Integer i2)
			{
				// Sorts in descending order; positions are never negative, so the subtraction
				// cannot overflow.
				return i2 - i1;
			}
		});
		// 删除
		for (int i : deleteList)
		{
			// Removing the highest index first keeps lower indices valid: for [0, 3, 5], removing
			// 0 first would shift items 3 and 5 down by one. The int loop variable makes this a
			// removal by index.
			datas.remove(i);
		}
		// 全部清空
		deleteList.clear();
		// Leaves delete mode and redraws with no selections.
		delete = false;
		notifyDataSetChanged();
	}

	/** 删除指定位置 */
	public void deletePosition(int position, ImageView button)
	{
		// 已选中，从待删除集合中移除
		if (deleteList.contains(position))
		{
			button.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
			button.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
			// Casting to Integer removes the value itself, not the element at that index.
			deleteList.remove((Integer) position);
		}
		// 未删除，添加到待删除集合中
		else
		{
			// The selected look is drawn at once on the tapped icon, without redrawing the whole
			// grid.
			button.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
			button.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
			deleteList.add(position);
		}
	}

	// ============================================================
	// 实现

	@Override
	public int getCount()
	{
		return datas.size();
	}

	/**
	 * Recycled cells carry their child views in a tag map, so text sizes and margins are set only
	 * when a cell is inflated. Even positions get 20 pixels of left and 10 of right padding, odd
	 * ones the reverse.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HashMap<String, View> holder = null;
		if (convertView != null)
		{
			holder = (HashMap<String, View>) convertView.getTag();
		}
		// 没有可复用的控件时新建
		if (holder == null)
		{
			convertView = View.inflate(context, R.layout.item_media_self_home_video_host_album,
					null);
			/** 编辑图标 */
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) convertView.findViewById(R.id.btn_edit_icon)
					.getLayoutParams();
			// Margins are raw pixels.
			lp.setMargins(15, 0, 10, 0);
			// 编辑文字
			TextView btnEditText = (TextView) convertView.findViewById(R.id.btn_edit_text);
			btnEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			btnEditText.setText("编辑");
			lp = (LinearLayout.LayoutParams) btnEditText.getLayoutParams();
			lp.rightMargin = 15;
			// 视频名称
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			RelativeLayout.LayoutParams nameLp = (RelativeLayout.LayoutParams) name.getLayoutParams();
			nameLp.topMargin = 10;

			holder = new HashMap<String, View>();
			holder.put("videoPoster", convertView.findViewById(R.id.video_poster));
			holder.put("btnDelete", convertView.findViewById(R.id.btn_delete));
			holder.put("btnEdit", convertView.findViewById(R.id.btn_edit));
			holder.put("name", name);
			convertView.setTag(holder);
		}
		// 左右间距
		if (position % 2 == 0)
			convertView.setPadding(20, 30, 10, 0);
		else
			convertView.setPadding(10, 30, 20, 0);
		final AlbumItem item = datas.get(position);
		final ImageView poster = (ImageView) holder.get("videoPoster");
		final String imageUrl = Public._addParamsToImageUrl(item.getCover(), imgWidth, 0);
		// Tagging the poster with its URL lets the callback below ignore images that arrive after
		// the cell was reused for another item.
		poster.setTag(imageUrl);
		Bitmap bitmap = asyncImage.loadImage(imageUrl, new QLAsyncImage.ImageCallback()
		{
			@Override
			public void imageLoaded(Bitmap imageBitmap, String loadedUrl)
			{
				if (imageBitmap != null)
				{
					// The bitmap is applied only if it belongs to the URL of the cell's current bind.
					if (loadedUrl.equals(poster.getTag()))
					{
						poster.setImageBitmap(imageBitmap);
					}
				}
			}
		});
		if (bitmap == null)
		{
			// When loadImage returns null, a placeholder shows until the callback sets the bitmap.
			poster.setImageResource(R.drawable.img_nodata_loading_small);
		}
		((TextView) holder.get("name")).setText(item.getName());

		ImageView btnDelete = (ImageView) holder.get("btnDelete");
		View btnEdit = holder.get("btnEdit");
		btnEdit.setOnClickListener(editClickListener);
		// 显示，删除按钮，隐藏，编辑按钮
		if (delete)
		{
			// Selection icons are reset from deleteList on every bind, because a recycled cell may
			// still show another position's state.
			if (deleteList.contains(position))
			{
				btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
				btnDelete
						.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
			}
			else
			{
				btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
				btnDelete
						.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
			}
			btnDelete.setVisibility(View.VISIBLE);
			btnEdit.setVisibility(View.INVISIBLE);
		}
		// 显示，编辑按钮，隐藏，删除按钮
		else
		{
			btnDelete.setVisibility(View.INVISIBLE);
			btnEdit.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public AlbumItem getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id.
		return position;
	}

	// ============================================================
	// 监听

	/** 编辑监听 */
	private View.OnClickListener editClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Opens the edit screen; the intent carries no extras.
			Intent intent = new Intent(context, MediaSelfEditActivity.class);
			context.startActivity(intent);
		}
	};
}
