/*
 * Shows a brief confirmation after a successful report: a centred label with an icon on a
 * translucent rounded rectangle sized from the screen width. It closes itself after 1.5 seconds
 * with the alpha_out exit animation. InformActivity.onDestroy starts it only when the report
 * succeeded.
 */
package smc.ng.activity.inform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class ResultDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dim amount of zero leaves whatever is behind this window undimmed.
        getWindow().setDimAmount(0);

        Drawable drawable = getResources().getDrawable(R.drawable.icon_result_dialog);
        // Bounds are taken from the drawable's own minimum size because setCompoundDrawables,
        // unlike its WithIntrinsicBounds variant, draws with whatever bounds the drawable already
        // has.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView text = new TextView(this);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        text.setTextColor(0xffffffff);
        text.setText("举报成功");
        text.setGravity(Gravity.CENTER);
        text.setCompoundDrawablePadding(10);
        text.setCompoundDrawables(drawable, null, null, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        text.setLayoutParams(lp);

        // The window is 35% of the screen width with a 2:1 ratio, so a 1080-pixel screen gives 378
        // by 189 pixels with 10 dp corners.
        int width = (int) (Public.getScreenWidthPixels(this) * 0.35);
        int height = width / 2;
        int radius = Public.dip2px(this, 10.0F);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // An alpha of 0x99 makes the rounded background translucent black.
        paint.setColor(0x99000000);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        RelativeLayout container = new RelativeLayout(this);
        container.setBackground(new BitmapDrawable(bitmap));
        container.addView(text);

        // The content view gets the same size as the bitmap, so the background covers it exactly.
        setContentView(container, new ViewGroup.LayoutParams(width, height));

        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                // Called right after finish() so that alpha_out replaces the default exit
                // transition.
                overridePendingTransition(0, R.anim.alpha_out);
            }
        }, 1500);
    }


}
