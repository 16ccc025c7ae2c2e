/*
 * Runs drag-to-reorder inside a GridView. onTouchEvent starts a drag after the long-press timeout
 * or, in immediately mode, once the finger passes the touch slop. startDrag snapshots the item
 * into a bitmap, hides the original and cancels the grid's own click handling. moveDrag asks the
 * sort listener to move data as the finger crosses draggable cells. dispatchDraw paints the bitmap
 * under the finger, and stopDrag restores everything. dragPosition alone tells whether a drag is
 * active.
 */
package com.ng.custom.view.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.HashSet;

/**
 * 可拖动排序的GridView：长按条目（或setImmediately(true)后直接拖动）开始拖动，
 * 经过其它条目时回调OnSortChangeListener交换数据；固定位置的条目不能拖动也不能被占用
 */
public class DragGridView extends GridView {

	public interface OnSortChangeListener {
		/** 把from位置的数据移到to位置 */
		void change(ListAdapter adapter, int from, int to);

		void notifyDataSetChanged(ListAdapter adapter);
	}

	public interface OnDragStatusChangeListener {
		/**
		 * @param dragStart true 开始拖动，false 结束拖动
		 */
		boolean change(ListAdapter adapter, boolean dragStart);
	}

	private HashSet<Integer> fixedPositions = new HashSet<Integer>();
	private boolean immediately;
	private OnSortChangeListener onSortChangeListener;
	private OnDragStatusChangeListener onDragStatusChangeListener;

	private int touchSlop;
	private float downX, downY, touchX, touchY;
	/**
	 * Adapter position under the finger at ACTION_DOWN, read later by the long-press runnable;
	 * INVALID_POSITION when the press missed every item.
	 */
	private int downPosition = INVALID_POSITION;
	/** 正在拖动的位置，INVALID_POSITION表示没有拖动 */
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	/** 手指相对被拖条目左上角的偏移 */
	private float offsetX, offsetY;
	private View hiddenView;
	private Paint dragPaint;

	/**
	 * Fires only for a steady press: it is removed when the finger passes the slop or lifts.
	 */
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			startDrag(downPosition);
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dragPaint = new Paint();
		dragPaint.setAlpha(200);
	}

	public void setFixedPostions(int... positions) {
		fixedPositions.clear();
		for (int position : positions) {
			fixedPositions.add(position);
		}
	}

	public boolean isFixedPostions(int position) {
		return fixedPositions.contains(position);
	}

	/** true 不需长按，按下移动即开始拖动（编辑状态） */
	public void setImmediately(boolean immediately) {
		this.immediately = immediately;
	}

	public void setOnSortChangeListener(OnSortChangeListener listener) {
		this.onSortChangeListener = listener;
	}

	public void setOnDragStatusChangeListener(OnDragStatusChangeListener listener) {
		this.onDragStatusChangeListener = listener;
	}

	private boolean canDrag(int position) {
		return position != INVALID_POSITION && !isFixedPostions(position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = touchX;
			downY = touchY;
			downPosition = pointToPosition((int) downX, (int) downY);
			if (!immediately && canDrag(downPosition)) {
				postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragPosition != INVALID_POSITION) {
				moveDrag();
				return true;
			}
			// Either axis beyond touchSlop counts as a move. Example: slop 16, dx 20 and dy 0
			// cancel the long press.
			if (Math.abs(touchX - downX) > touchSlop || Math.abs(touchY - downY) > touchSlop) {
				removeCallbacks(longPressRunnable);
				if (immediately && canDrag(downPosition)) {
					startDrag(downPosition);
					moveDrag();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPressRunnable);
			if (dragPosition != INVALID_POSITION) {
				stopDrag();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(int position) {
		// getChildAt takes an index among visible children, so the position is offset by the first
		// visible one. An off-screen position gives null, and a zero size would make createBitmap
		// throw, so no drag starts.
		View child = getChildAt(position - getFirstVisiblePosition());
		if (child == null || child.getWidth() == 0 || child.getHeight() == 0) {
			return;
		}
		// 取消GridView自身的点击/长按
		long now = SystemClock.uptimeMillis();
		// A synthetic ACTION_CANCEL clears the grid's pressed state and pending click or
		// long-click. It is recycled at once because it came from the pool.
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, touchX, touchY, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
		getParent().requestDisallowInterceptTouchEvent(true);

		dragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
		child.draw(new Canvas(dragBitmap));
		// Keeps the grab point fixed. Example: child left 100 and finger at 130 give offsetX 30,
		// so the bitmap is drawn at touchX minus 30.
		offsetX = touchX - child.getLeft();
		offsetY = touchY - child.getTop();
		// Must be set before hideDragView, which reads it to find the child to hide.
		dragPosition = position;
		hideDragView();
		if (onDragStatusChangeListener != null) {
			onDragStatusChangeListener.change(getAdapter(), true);
		}
		invalidate();
	}

	private void moveDrag() {
		int position = pointToPosition((int) touchX, (int) touchY);
		// Fixed cells and gaps are skipped. After the data moves, dragPosition follows the finger.
		// Example: dragging 2 over 5 moves 2 to 5, and tracking then continues from 5.
		if (canDrag(position) && position != dragPosition && onSortChangeListener != null) {
			onSortChangeListener.change(getAdapter(), dragPosition, position);
			dragPosition = position;
			onSortChangeListener.notifyDataSetChanged(getAdapter());
		}
		invalidate();
	}

	private void stopDrag() {
		dragPosition = INVALID_POSITION;
		if (hiddenView != null) {
			hiddenView.setVisibility(View.VISIBLE);
			hiddenView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		if (onDragStatusChangeListener != null) {
			onDragStatusChangeListener.change(getAdapter(), false);
		}
		invalidate();
	}

	/** 拖动中，原位置的条目隐藏 */
	private void hideDragView() {
		// After a data change a different child may hold the dragged position, so the old hidden
		// view is shown again before the new one is hidden.
		View view = dragPosition == INVALID_POSITION ? null : getChildAt(dragPosition - getFirstVisiblePosition());
		if (view != hiddenView) {
			if (hiddenView != null) {
				hiddenView.setVisibility(View.VISIBLE);
			}
			hiddenView = view;
		}
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Each layout pass may bind the dragged position to another child, so hiding is redone
		// afterwards.
		if (dragPosition != INVALID_POSITION) {
			hideDragView();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the copy floats on top.
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}
}
