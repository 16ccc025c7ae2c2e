/*
 * Serves the result tabs of the search screen as a PagerAdapter over ResultFragment views and
 * links a tab indicator to the pager. search() hides the keyboard, rebuilds the fragment list for
 * the new keyword, sets completeCount to the number of fragments and shows a loading dialog. Each
 * fragment calls onResultComplete() once per reply, and the reply that brings the count to zero
 * reveals the result panel and dismisses the dialog. Because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged rebuilds all pages from the current list.
 */
package smc.ng.activity.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

/**
 * 
 * description:搜索结果的pager适配器
 * <p></p>
 */
public class ResultPagerAdapter extends PagerAdapter
{
	private View resultPanel;
	private TextView nodata;
	private ViewPager viewPager;
	private TabPageIndicator indicator;

	private String keyword;
	private ArrayList<ResultFragment> fragments;
	private QLAsyncImage asyncImage;
	/**
	 * Number of replies still outstanding for the current search; it starts at the number of
	 * fragments.
	 */
	private int completeCount;
	private Activity activity;
	/**
	 * Tab titles. search() uses only the first two, and ResultFragment checks the name "用户" to
	 * decide whether a click opens a user page.
	 */
	private String[] names = new String[] { "自媒体", "用户", "精选" };
	private AlertDialog loadding;
	private int contentType;
	private boolean isLiveOrDemand;

	ResultPagerAdapter(Activity activity, boolean isLiveOrDemand,int contentType,
			View resultPanel)
	{
		this.activity = activity;
		this.asyncImage = new QLAsyncImage(activity);
		fragments = new ArrayList<ResultFragment>();
		this.contentType = contentType;
		this.resultPanel = resultPanel;
		this.isLiveOrDemand = isLiveOrDemand;
		viewPager = (ViewPager) resultPanel.findViewById(R.id.view_pager);
		viewPager.setAdapter(this);

		int screenWidthPixels = Public.getScreenWidthPixels(activity);// 屏幕宽度
		indicator = (TabPageIndicator) resultPanel.findViewById(R.id.indicator);
		// Indicator height and margin scale with screen width; for example, a 750 px screen gives
		// an 80 px height and a 41 px margin.
		indicator.getLayoutParams().height = (int) (screenWidthPixels / 9.375);
		indicator.setTextConfig(Public.textSize_30px, true);
		indicator.setMargin(screenWidthPixels / 18);
		indicator.setVisibility(View.VISIBLE);
		indicator.setViewPager(viewPager);

		// A live or demand search has a single tab, so the indicator and its divider are hidden.
		if (isLiveOrDemand)
		{
			indicator.setVisibility(View.GONE);
			resultPanel.findViewById(R.id.divider).setVisibility(View.GONE);
		}

		nodata = (TextView) resultPanel.findViewById(R.id.nodata);
		nodata.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		nodata.setText("无符合条件的内容");

	}

	public void search(String keyword)
	{
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		this.keyword = keyword;

		// Old page views are removed before the fragment list is replaced, so pages from the
		// previous keyword do not stay in the pager.
		viewPager.removeAllViews();
		indicator.notifyDataSetChanged();
		indicator.setCurrentItem(0);

		if (!fragments.isEmpty())
		{
			fragments.clear();
		}
		if (isLiveOrDemand)
		{
			fragments.add(new ResultFragment(ResultPagerAdapter.this, names[0],
					"ori", isLiveOrDemand, contentType));
		}
		else
		{
			fragments.add(new ResultFragment(ResultPagerAdapter.this, names[0],
					"ori", isLiveOrDemand, contentType));
			fragments.add(new ResultFragment(ResultPagerAdapter.this, names[1],
					"user", isLiveOrDemand, contentType));
		}
		// Each fragment reply lowers this count in onResultComplete.
		completeCount = fragments.size();

		notifyDataSetChanged();
		
		// Cancelling the loading dialog closes the whole activity.
		loadding = Public.showLoading(activity, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				activity.finish();			}
		});
	}

	/**
	 * Shows the fragment's own no-data label in place of its list; the tab itself stays, unlike
	 * with removeTab.
	 */
	public void empty(ResultFragment fragment)
	{
		viewPager.removeAllViews();
		fragment.nodata.setVisibility(View.VISIBLE);
		fragment.listView.setVisibility(View.GONE);
		notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		indicator.setCurrentItem(0);

	}

	/**
	 * 移除标题为name的结果页
	 */
	void removeTab(String name)
	{
		// Iterates backwards so that removing an entry does not skip the next one; every fragment
		// with a matching name is removed.
		for (int i = fragments.size() - 1; i >= 0; i--)
		{
			if (fragments.get(i).getName().equals(name))
			{
				fragments.remove(i);
			}
		}
		viewPager.removeAllViews();
		notifyDataSetChanged();
		indicator.notifyDataSetChanged();
	}

	/**
	 * 每个结果页请求完成时调用，全部完成后显示结果并关闭加载框
	 */
	void onResultComplete()
	{
		completeCount--;
		if (completeCount == 0)
		{
			// The adapter-level no-data label appears only when no tabs are left, for example
			// after removeTab has dropped them all.
			if (fragments.size() == 0)
			{
				nodata.setVisibility(View.VISIBLE);
			}
			resultPanel.setVisibility(View.VISIBLE);
			indicator.notifyDataSetChanged();
			loadding.dismiss();
			// Cleared once dismissed; a new search() creates a fresh dialog.
			loadding = null;
		}
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Returns an empty title when the indicator asks for a position beyond the current list.
		return position < fragments.size() ? fragments.get(position).getName()
				: "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		container.addView(fragments.get(position).getContentView());
		return fragments.get(position).getContentView();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The position may already be gone from the list after removeTab or a new search, so
		// removal is skipped in that case.
		if (position < fragments.size())
		{
			container.removeView(fragments.get(position).getContentView());
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public int getItemPosition(Object object)
	{
		return PagerAdapter.POSITION_NONE;
	}

	public Context getContext()
	{
		return activity;
	}

	public QLAsyncImage getAsyncImage()
	{
		return asyncImage;
	}

	String getKeyword()
	{
		return keyword;
	}

}
