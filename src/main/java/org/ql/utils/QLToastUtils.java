/*
 * Shows a short toast with the given text in one call.
 */
package org.ql.utils;

import android.content.Context;
import android.widget.Toast;

public class QLToastUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
