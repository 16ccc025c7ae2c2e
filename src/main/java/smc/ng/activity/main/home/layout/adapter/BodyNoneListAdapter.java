/*
 * Fills up to five caller-supplied slots, each made of an image, a name and a synopsis view, from
 * the shared item list instead of producing rows. Callers register slots in order with addView,
 * supply items with setInfos, then call notifyDataSetChanged to copy item i into slot i.
 */
package smc.ng.activity.main.home.layout.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;

public class BodyNoneListAdapter extends LayoutAdapter {
	private ArrayList<ImageView> imgs;
	private ArrayList<TextView> names;
	private ArrayList<TextView> synopsies;

	public BodyNoneListAdapter(Context context, QLAsyncImage asyncImage) {
		super(context, asyncImage);
		imgs = new ArrayList<ImageView>();
		names = new ArrayList<TextView>();
		synopsies = new ArrayList<TextView>();
	}

	/**
	 * Reports no rows, so an AdapterView attached to it would display nothing; the content appears
	 * only in the registered slots.
	 */
	@Override
	public int getCount() {
		return 0;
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
		return convertView;
	}

	public void addView(View parent, ImageView img, TextView name, TextView synopsis) {
		// The slot index is the number of slots registered before this one, so the first call gets
		// 0.
		final int index = imgs.size();
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lookup happens at click time, so items set by a later setInfos call are
				// used; a slot past the end of the items does nothing when clicked.
				if (index < infos.size()) {
					SectionContentInfo info = infos.get(index);
					PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId(), info.getVisitPath());
				}
			}

		});
		imgs.add(img);
		names.add(name);
		synopsies.add(synopsis);
	}

	@Override
	public void notifyDataSetChanged() {
		// With three items only slots 0 to 2 are filled, and any further slots keep their earlier
		// content.
		int size = Math.min(infos.size(), 5);
		for (int i = 0; i < size; i++) {
			SectionContentInfo info = infos.get(i);
			final ImageView imageView = imgs.get(i);
			String url = Public._addParamsToImageUrl(info.getCover(), Public.coverWidth, 0);
			asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
			names.get(i).setText(info.getShowName());
			synopsies.get(i).setText(info.getDescription());
		}
	}
}
