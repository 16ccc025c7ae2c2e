/*
 * Once given an ActTitleHandler, wraps any content in a vertical layout with the handler's title
 * bar on top; with no handler, content is set unchanged. The handler must be set before
 * setContentView is called.
 */
package org.ql.activity.customtitle;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.ng.tiyuhui.ActTitleHandler;

/**
 * 可带自定义标题栏的 Activity：设置了 ActTitleHandler 时，内容上方加上它的标题栏
 */
public class ActActivity extends Activity {

	private ActTitleHandler absHandler;

	public void setAbsHandler(ActTitleHandler handler) {
		this.absHandler = handler;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating here sends layout ids through the view overload, so they get the title bar
		// too.
		setContentView(View.inflate(this, layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		if (absHandler == null) {
			super.setContentView(view);
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(absHandler.createTitle(this));
		// The content fills the height left below the title bar.
		root.addView(view, new LinearLayout.LayoutParams(-1, 0, 1));
		super.setContentView(root);
	}
}
