/*
 * Runs a full-screen, dimmed editor for a barrage message. It inflates a portrait or landscape
 * layout into a KeyboardLayout and prefills the input from the "draft" extra. The user can pick a
 * text color from a grid built from a color resource array, one of four display positions and one
 * of three sizes. Each choice is held as an int index in a field. Each click handler compares the
 * tapped view's position or tag with that field, restores the old view's look, highlights the new
 * one and stores the new index. Cancel and close hand the current text back under "draft" with
 * RESULT_CODE and finish.
 */
package smc.ng.activity.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ng.custom.view.BarrageTextColor;
import com.ng.custom.view.KeyboardLayout;

import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

/**
 * 弹幕编辑
 */
public class BarrageEditActivity extends Activity {
	/**
	 * Result code passed to setResult when cancel or close finishes the activity; the typed text
	 * rides along in the "draft" extra.
	 */
	public static final int RESULT_CODE = 12;
	/** 键盘布局 */
	private KeyboardLayout keyboardLayout;
	/** 输入框 */
	private EditText editText;
	/** 文字颜色列表 */
	private GridView gridView;
	/** 文字显示位置 */
	private TextView textLocationRandom, textLocationTop, textLocationMiddle, textLocationBottom;
	/** 文字大小 */
	private TextView textSizeBig, textSizeMiddle, textSizeSmall;
	/** 取消/发送按钮 */
	private TextView btnCancel, btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The KeyboardLayout is the content root, and initView inflates the chosen orientation
		// layout directly into it.
		keyboardLayout = new KeyboardLayout(this);
		setContentView(keyboardLayout);
		//窗口满屏
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Removing the decor view padding, together with MATCH_PARENT width and height, lets the
		// content cover the whole window instead of sitting inside the default dialog margins.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		//弹窗变暗
		getWindow().getAttributes().dimAmount = 0.8f;
		// Null when the caller passed no "draft" extra; initView prefills the input only when this
		// is non-null and non-empty.
		editTextContent = this.getIntent().getStringExtra("draft");
		// 默认选中第一个文字颜色
		textColor = 0;
		// 文字显示位置为随机
		textLocation = 0;
		// 文字字号为中号
		textSize = 1;
		// 应用风格色
		appStyleColor = getResources().getColor(R.color.app_style);
		// Called after the selection defaults are assigned because the grid adapter and the click
		// handlers compare against textColor, textLocation and textSize from the first tap.
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// 文字大小
		float textSizeFloat = Public.getTextSize(this, 0.045f);
		View rootView;
		// 根据屏幕方向设置布局
		if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
			// Only the portrait layout gets a cancel button set up here; the landscape branch
			// inflates its layout and looks up no btn_cancel.
			rootView = View.inflate(this, R.layout.activity_video_player_portrait_barrage, keyboardLayout);
			btnCancel = (TextView)rootView.findViewById(R.id.btn_cancel);
			btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
			btnCancel.setText("取消");
			btnCancel.setOnClickListener(onClickListener);
		} else {
			rootView = View.inflate(this, R.layout.activity_video_player_landscape_barrage, keyboardLayout);
		}
		// 输入框
		editText = (EditText)rootView.findViewById(R.id.edit_text);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		editText.setHint("说点儿什么吧");
		// These padding values are raw pixels, not dp, so the inset varies with screen density.
		editText.setPadding(20, 10, 20, 10);
		editText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down closes the activity with a fade-out animation and no setResult
				// call, so the draft is not handed back this way; returning false leaves the key
				// event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					finish();
					overridePendingTransition(0, R.anim.alpha_out);
				}
				return false;
			}
		});
		if (null != editTextContent && !editTextContent.isEmpty()) {
			editText.setText(editTextContent);
		}
		// 选择文字颜色
		TextView textColorText = (TextView)rootView.findViewById(R.id.text_color_text);
		textColorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		textColorText.setText("文字颜色");
		textColorAdapter = new TextColorAdapter();
		gridView = (GridView)rootView.findViewById(R.id.color_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the already selected color does nothing. Otherwise the old cell's marker
				// is set to unselected and the tapped cell's to selected. For example, tapping
				// position 3 while 0 is selected unmarks grid child 0, marks the tapped view and
				// stores 3.
				if (position != textColor) {
					View preView = gridView.getChildAt(textColor);
					View colorCheckView = preView.findViewById(R.id.color);
					colorCheckView.setBackgroundResource(R.drawable.img_barrage_text_color_unselected);
					colorCheckView = view.findViewById(R.id.color);
					colorCheckView.setBackgroundResource(R.drawable.img_barrage_text_color_selected);
					textColor = position;
				}
			}
		});
		gridView.setAdapter(textColorAdapter);
		// 选择文字显示位置
		TextView textLocationText = (TextView)rootView.findViewById(R.id.text_location_text);
		textLocationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		textLocationText.setText("显示位置");
		textLocationRandom = (TextView)rootView.findViewById(R.id.text_location_random);
		textLocationRandom.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		textLocationRandom.setText("随机");
		textLocationRandom.setOnClickListener(textLocationClickListener);
		// Tags 0 to 3 equal the textLocation codes, and the location listener parses the tag to
		// spot a tap on the current choice.
		textLocationRandom.setTag(0);
		textLocationTop = (TextView)rootView.findViewById(R.id.text_location_top);
		textLocationTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		textLocationTop.setText("顶部");
		textLocationTop.setOnClickListener(textLocationClickListener);
		textLocationTop.setTag(1);
		textLocationMiddle = (TextView)rootView.findViewById(R.id.text_location_middle);
		textLocationMiddle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		textLocationMiddle.setText("中间");
		textLocationMiddle.setOnClickListener(textLocationClickListener);
		textLocationMiddle.setTag(2);
		textLocationBottom = (TextView)rootView.findViewById(R.id.text_location_bottom);
		textLocationBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		textLocationBottom.setText("底部");
		textLocationBottom.setOnClickListener(textLocationClickListener);
		textLocationBottom.setTag(3);
		// 选择文字大小
		TextView textSizeText = (TextView)rootView.findViewById(R.id.text_size_text);
		textSizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		textSizeText.setText("字号大小");
		textSizeBig = (TextView)rootView.findViewById(R.id.text_size_big);
		textSizeBig.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		textSizeBig.setText("大");
		textSizeBig.setOnClickListener(textSizeClickListener);
		// Tags 0 to 2 equal the textSize codes (0 big, 1 middle, 2 small) read back by
		// textSizeClickListener.
		textSizeBig.setTag(0);
		textSizeMiddle = (TextView)rootView.findViewById(R.id.text_size_middle);
		textSizeMiddle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		textSizeMiddle.setText("中");
		textSizeMiddle.setOnClickListener(textSizeClickListener);
		textSizeMiddle.setTag(1);
		textSizeSmall = (TextView)rootView.findViewById(R.id.text_size_small);
		textSizeSmall.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		textSizeSmall.setText("小");
		textSizeSmall.setOnClickListener(textSizeClickListener);
		textSizeSmall.setTag(2);
		// 发送按钮
		btnSend = (TextView)rootView.findViewById(R.id.btn_send);
		btnSend.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFloat);
		btnSend.setText("发送");
		btnSend.setOnClickListener(onClickListener);
	}

	/**
	 * Cancel and close both put the current input text into the "draft" extra, set RESULT_CODE and
	 * finish, so the text is returned even when the editor is dismissed.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_cancel:
				case R.id.btn_close:
					Intent intent = new Intent();
					intent.putExtra("draft", editText.getText().toString());
					setResult(RESULT_CODE, intent);
					finish();
					break;
			}
		}
	};

	/**
	 * 文字颜色
	 *
	 */
	private TextColorAdapter textColorAdapter;
	/**
	 * Color values are copied once from the barrage_colors typed array. getItem and getItemId both
	 * return the position, so a grid position is the color index kept in textColor.
	 */
	private class TextColorAdapter extends BaseAdapter {
		private ArrayList<Integer> textColors;
		public TextColorAdapter() {
			textColors = new ArrayList<Integer>();
			TypedArray colors = getResources().obtainTypedArray(R.array.barrage_colors);
			int length = colors.length();
			for (int i=0; i<length; i++) {
				// An entry that is not a color reads as 0, and the list keeps one entry per array
				// element so indices stay aligned with positions.
				textColors.add(colors.getColor(i, 0));
			}
			// The TypedArray is recycled only after every color has been copied into the list,
			// since it must not be read after recycle.
			colors.recycle();
		}
		@Override
		public int getCount() {
			return textColors.size();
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
			View view = convertView;
			// The color and the initial selected marker are applied only when a new item view is
			// inflated. Position 0 starts with the selected background, matching the default
			// textColor of 0.
			if (null == view) {
				view = View.inflate(BarrageEditActivity.this, R.layout.item_barrage_send_text_color, null);
				BarrageTextColor color = (BarrageTextColor)view.findViewById(R.id.color);
				color.setTextColor(textColors.get(position));
				if (0 == position) {
					color.setBackgroundResource(R.drawable.img_barrage_text_color_selected);
				}
			}
			return view;
		}
	}

	private View.OnClickListener textLocationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The Integer tag set in initView is read back through toString and parseInt. A tap on
			// the current position does nothing, so the styling is never reset and reapplied on
			// the same view.
			int tag = Integer.parseInt(v.getTag().toString());
			if (tag != textLocation) {
				Drawable drawable = null;
				// 恢复之前选中View的样式
				switch (textLocation) {
					case 0:
						textLocationRandom.setTextColor(0xFFFFFFFF);
						drawable = getResources().getDrawable(R.drawable.img_barrage_location_random_default);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						textLocationRandom.setCompoundDrawables(drawable, null, null, null);
						break;
					case 1:
						textLocationTop.setTextColor(0xFFFFFFFF);
						drawable = getResources().getDrawable(R.drawable.img_barrage_location_top_default);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						textLocationTop.setCompoundDrawables(drawable, null, null, null);
						break;
					case 2:
						textLocationMiddle.setTextColor(0xFFFFFFFF);
						drawable = getResources().getDrawable(R.drawable.img_barrage_location_middle_default);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						textLocationMiddle.setCompoundDrawables(drawable, null, null, null);
						break;
					case 3:
						textLocationBottom.setTextColor(0xFFFFFFFF);
						drawable = getResources().getDrawable(R.drawable.img_barrage_location_bottom_default);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						textLocationBottom.setCompoundDrawables(drawable, null, null, null);
						break;
				}
				// 设置新选中View的样式
				switch (v.getId()) {
					case R.id.text_location_random:
						textLocationRandom.setTextColor(appStyleColor);
						drawable = getResources().getDrawable(R.drawable.img_barrage_location_random_press);
						textLocation = 0;
						break;
					case R.id.text_location_top:
						textLocationTop.setTextColor(appStyleColor);
						drawable = getResources().getDrawable(R.drawable.img_barrage_location_top_press);
						textLocation = 1;
						break;
					case R.id.text_location_middle:
						textLocationMiddle.setTextColor(appStyleColor);
						drawable = getResources().getDrawable(R.drawable.img_barrage_location_middle_press);
						textLocation = 2;
						break;
					case R.id.text_location_bottom:
						textLocationBottom.setTextColor(appStyleColor);
						drawable = getResources().getDrawable(R.drawable.img_barrage_location_bottom_press);
						textLocation = 3;
						break;
				}
				// The drawable now holds the pressed icon from the second switch.
				// setCompoundDrawables uses the bounds already set on the drawable, so without
				// setBounds the icon would not be drawn at its minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView)v).setCompoundDrawables(drawable, null, null, null);
			}
		}
	};

	private View.OnClickListener textSizeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = Integer.parseInt(v.getTag().toString());
			// Same pattern as the location handler, but only the text color marks the selection
			// here. For example, tapping small while middle is selected whitens textSizeMiddle,
			// colors textSizeSmall and sets textSize to 2.
			if (tag != textSize) {
				// 恢复之前选中View的样式
				switch (textSize) {
					case 0:
						textSizeBig.setTextColor(0xFFFFFFFF);
						break;
					case 1:
						textSizeMiddle.setTextColor(0xFFFFFFFF);
						break;
					case 2:
						textSizeSmall.setTextColor(0xFFFFFFFF);
						break;
				}
				// 设置新选中View的样式
				switch (v.getId()) {
					case R.id.text_size_big:
						textSizeBig.setTextColor(appStyleColor);
						textSize = 0;
						break;
					case R.id.text_size_middle:
						textSizeMiddle.setTextColor(appStyleColor);
						textSize = 1;
						break;
					case R.id.text_size_small:
						textSizeSmall.setTextColor(appStyleColor);
						textSize = 2;
						break;
				}
			}
		}
	};

	/**
	 * 应用风格色
	 */
	private int appStyleColor;
	/**
	 * 选中的文字颜色在列表中的位置
	 */
	private int textColor;
	/**
	 * 文字显示位置，0：随机，1：顶部，2：中间，3：底部
	 */
	private int textLocation;
	/**
	 * 文字大小，0：大，1：中，2：小
	 */
	private int textSize;
	/**
	 * 输入框初始内容
	 */
	private String editTextContent;
}
