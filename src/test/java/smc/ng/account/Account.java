package smc.ng.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import androidx.test.platform.app.InstrumentationRegistry;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import cn.smssdk.SMSSDK;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.database.DBHelper;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;

/** What the account tests share: the my page, typing, the SMS code the stand-in logged. */
final class Account {

	private Account() {
	}

	/**
	 * A fresh app: no signed-in user and no account database of an earlier test (UserManager and
	 * DBHelper keep them in statics), no SMS listener of an earlier test's screens (SMSSDK keeps them in
	 * a static); the phone has its SD card in.
	 */
	static void signedOut() {
		ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
		ReflectionHelpers.<java.util.List<?>>getStaticField(SMSSDK.class, "handlers").clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * A QQ account signed in, as MyLoginActivity signs it in once QQ has authorised it (the sign-in
	 * stand-in never authorises, so the test hands over what QQ would).
	 */
	static void qqSignedIn(String openId, String nickName) {
		UserManager.getInstance().loginThird(RuntimeEnvironment.getApplication(), openId, "QQ", nickName, "", null);
		until(() -> UserManager.getInstance().isLogin());
	}

	/** A phone account signed in, as MyLoginActivity signs it in once the SMS code checks (a new phone registers). */
	static void phoneSignedIn(String phone) {
		UserManager.getInstance().verfiCodeToLogin(RuntimeEnvironment.getApplication(), phone, null);
		until(() -> UserManager.getInstance().isLogin());
	}

	/** MainActivity with its 5th tab (我的) chosen. */
	static MainActivity myPage() throws Exception {
		MainActivity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		AppRun.tap(host.getTabWidget().getChildTabViewAt(4));
		AppRun.settle();
		return main;
	}

	/** The login screen, as the my page's header opens it for a signed-out user. */
	static MyLoginActivity openLogin() throws Exception {
		MainActivity main = myPage();
		AppRun.tap(main.findViewById(R.id.user_parent));
		return AppRun.next(main);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The code in the last SMS the stand-in wrote to the log for this phone. */
	static String smsCode(String phone) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
			if (item.msg.contains(phone)) {
				code = item.msg.replaceAll(".*验证码是(\\d+).*", "$1");
			}
		}
		return code;
	}

	/** Lets replies arrive until the condition holds (an upload runs on its own threads). */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		do {
			AppRun.settle();
		} while (!done.getAsBoolean() && System.currentTimeMillis() < end);
	}

	/**
	 * Picks a new avatar as a user does: the avatar view opens PhotoActivity, "拍照" asks the camera,
	 * which saves a photo where it was told, then the crop screen's "下一步" brings the originator back.
	 */
	static PhotoTailorActivity avatarByCamera(Activity originator, View avatar) throws Exception {
		AppRun.tap(avatar);
		PhotoActivity photo = AppRun.next(originator);
		AppRun.tap(photo.findViewById(R.id.btn_photograph));
		Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
		File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().setColor(Color.ORANGE);
		img.getGraphics().fillRect(0, 0, 400, 300);
		ImageIO.write(img, "jpg", out);
		shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, null);
		PhotoTailorActivity tailor = AppRun.next(photo);
		until(() -> ((android.widget.ImageView) tailor.findViewById(R.id.drawing_board)).getDrawable() != null);
		AppRun.tap(tailor.findViewById(R.id.btn_next));
		Intent back = shadowOf(tailor).getNextStartedActivity();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(originator, back);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return tailor;
	}
}
