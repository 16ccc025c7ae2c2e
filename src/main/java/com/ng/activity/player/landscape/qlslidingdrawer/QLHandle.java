/*
 * Wraps one handle TextView with a selected and an unselected background and switches the text
 * color and background between them. setShape builds both drawables for the handle's place in the
 * column, top, middle or bottom, and must run before Select or unSelect, which only read the
 * cached map; before that the map is empty and a switch would clear the background.
 */
package com.ng.activity.player.landscape.qlslidingdrawer;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ng.data.Public;

import java.util.HashMap;
import java.util.Map;

import org.ql.view.shape.Corners;
import org.ql.view.shape.Shape;
import org.ql.view.shape.Stroke;

import smc.ng.yuetv.a.R;

public class QLHandle {

	private enum State {
		unSelect, select
	}

	public enum Location {
		top, middle, bottom
	}

	private TextView view;
	private State state;
	private Map<State, Drawable> backgrounds;

	public QLHandle(TextView view) {
		this.view = view;
		state = State.unSelect;
		backgrounds = new HashMap<State, Drawable>(2);
	}

	/**
	 * Unselected is a solid fill with a rounded outer corner at top and bottom; selected resets
	 * the shape and draws a 1dp left stroke, plus the corner outline and top or bottom stroke at
	 * the ends. The view starts on the unselected drawable.
	 */
	public void setShape(Location location) {
		// 设置背景
		Resources res = view.getContext().getResources();
		int color = res.getColor(R.color.transparent_white);
		float strokeWidth = Public.dip2px(view.getContext(), 1);
		float cornerRadius = Public.dip2px(view.getContext(), 12);
		Shape shape = new Shape(view);
		shape.setSolidColor(res.getColor(R.color.transparent_black));
		if (Location.top == location) {
			shape.addCorners(Corners.TYPE.topLeftRadius, cornerRadius);
			backgrounds.put(State.unSelect, new BitmapDrawable(res, shape
					.draw()));
			shape.reset();
			shape.addStroke(Stroke.TYPE.left, color, strokeWidth);
			shape.addCorners(Corners.TYPE.topLeftRadius, cornerRadius, color,
					strokeWidth);
			shape.addStroke(Stroke.TYPE.top, color, strokeWidth);
			backgrounds.put(State.select, new BitmapDrawable(res, shape.draw()));
		} else if (Location.middle == location) {
			backgrounds.put(State.unSelect, new BitmapDrawable(res, shape
					.draw()));
			shape.reset();
			shape.addStroke(Stroke.TYPE.left, color, strokeWidth);
			backgrounds.put(State.select, new BitmapDrawable(res, shape.draw()));
		} else {
			shape.addCorners(Corners.TYPE.bottomLeftRadius, cornerRadius);
			backgrounds.put(State.unSelect, new BitmapDrawable(res, shape
					.draw()));
			shape.reset();
			shape.addStroke(Stroke.TYPE.left, color, strokeWidth);
			shape.addCorners(Corners.TYPE.bottomLeftRadius, cornerRadius, color,
					strokeWidth);
			shape.addStroke(Stroke.TYPE.bottom, color, strokeWidth);
			backgrounds.put(State.select, new BitmapDrawable(res, shape.draw()));
		}
		view.setBackgroundDrawable(backgrounds.get(State.unSelect));
	}

	/**
	 * Acts only on a change of state, so repeated calls do nothing; unSelect mirrors it.
	 */
	public void Select() {
		if (State.unSelect == state) {
			state = State.select;
			view.setTextColor(0xFFFFFFFF);
			view.setBackgroundDrawable(backgrounds.get(state));
		}
	}

	public void unSelect() {
		if (State.select == state) {
			state = State.unSelect;
			view.setTextColor(view.getResources().getColor(
					R.color.transparent_white));
			view.setBackgroundDrawable(backgrounds.get(state));
		}
	}

	public View getView() {
		return view;
	}
}
