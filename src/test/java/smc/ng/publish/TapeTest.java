/*
 * Tests the recording screen end to end with a fake microphone: microphone installs an AudioRecord
 * source that yields a sine tone at real-time pace, open reaches TapeActivity from the publish
 * chooser with storage and permission in place, and hold keeps the record button pressed for a
 * wall-clock time. The long test records, waits for the MP3, decodes it in rms to confirm the tone
 * survived encoding, then fills in the edit screen and checks what the stub server stored. The
 * short test checks the minimum length and the two-tap delete. quiet clears the source after each
 * test.
 */
package smc.ng.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ng.custom.view.gridview.TableView;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.activity.main.publish.PublishActivity;
import smc.ng.activity.tape.TapeActivity;
import smc.ng.stub.StubServer;
import smc.ng.stub.StubStore;
import smc.ng.yuetv.a.R;

/** record audio in the tape screen, encode it to MP3 and publish it through the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class TapeTest {

	/**
	 * Runs once for the class, so both tests share the server started by this call.
	 */
	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** The microphone hears a tone, 8000 samples a second, as a phone's would deliver them. */
	private static void microphone() {
		// Sample i of each read is 3000·sin(i/3), with i restarting at 0 on every call; a sine of
		// peak 3000 has an RMS of 3000/√2 ≈ 2121, the value the encoding test expects.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					buffer[offset + i] = (short) (3000 * Math.sin(i / 3.0));
				}
				try {
					// size samples at 8000 a second last size/8000 s, which is size/8 ms; for
					// example 1600 samples sleep 200 ms. Integer division makes any read under 8
					// samples return at once.
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					// An interrupt during the sleep reports 0 samples for that read, although the
					// buffer was already filled.
					return 0;
				}
				return size;
			}
		});
	}

	/**
	 * Runs after each test so the tone that open installs stays set only for that test.
	 */
	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	private static void hold(View button, long millis) throws InterruptedException {
		// obtain takes downTime, eventTime, action, x, y and metaState; DOWN is at time 0 and UP
		// at time millis, both at (0,0), and the real sleep between them lets the recording thread
		// read from the source.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(millis);
		button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
		Thread.sleep(300); // the recording thread closes its segment
	}

	private static TapeActivity open() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The source is set before the tape screen opens, so any AudioRecord the screen creates
		// reads the tone.
		microphone();
		PublishActivity chooser = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class));
		// Cell 2 of the publish chooser leads to the tape screen, which AppRun.next returns.
		AppRun.tap(PublishVideoTest.cell((TableView) chooser.findViewById(R.id.list), 2));
		return AppRun.next(chooser);
	}

	@Test
	public void recordedAudioIsEncodedToMp3AndPublished() throws Exception {
		// Only this test signs in; the other never gets past the length check.
		Owner.signIn(RuntimeEnvironment.getApplication());
		TapeActivity tape = open();
		// 3300 ms is above the 3-second minimum that the short test's toast names.
		hold(tape.findViewById(R.id.btn_tape), 3300);
		AppRun.tap(tape.findViewById(R.id.btn_publish));
		assertEquals("开始转换音频，请稍后！", ShadowToast.getTextOfLatestToast());
		Intent next = null;
		// Conversion is not finished when its toast appears, so this polls up to 100 rounds of
		// AppRun.settle for the activity the tape screen starts; if none comes, next stays null
		// and the assertNotNull fails.
		for (int i = 0; i < 100 && next == null; i++) {
			AppRun.settle();
			next = shadowOf(tape).getNextStartedActivity();
		}
		assertNotNull("the MP3 is handed on", next);
		String mp3 = next.getStringExtra(MediaSelfEditActivity.KEY_PATH);
		assertTrue(mp3.endsWith(".mp3") && new File(mp3).length() > 0);
		double loudness = rms(mp3);
		// The bounds bracket the tone's ≈2121; silence or a garbled stream falls outside them.
		assertTrue("the tone (rms about 2100), not noise: " + loudness, loudness > 1000 && loudness < 3000);

		// The edit screen starts from the very intent the tape screen sent, so its KEY_PATH is the
		// MP3 checked above.
		MediaSelfEditActivity edit = AppRun.start(next);
		((EditText) edit.findViewById(R.id.title_edit)).setText("雨声");
		AppRun.tap(edit.findViewById(R.id.btn_action));
		// An audio has no cover at first, so the first publish only gives this toast; a camera
		// cover and classify cell 1 are then set before the second try.
		assertEquals("an audio has no frame to take a cover from", "封面不能为空！", ShadowToast.getTextOfLatestToast());
		ImgTxtTest.coverFromCamera(edit, edit.findViewById(R.id.btn_edit_cover));
		AppRun.tap(PublishVideoTest.cell((TableView) edit.findViewById(R.id.classify_list), 1));
		AppRun.tap(edit.findViewById(R.id.btn_action));
		Intent home = null;
		// The same polling as above; if no screen starts, home stays null and getComponent throws
		// NullPointerException.
		for (int i = 0; i < 100 && home == null; i++) {
			AppRun.settle();
			home = shadowOf(edit).getNextStartedActivity();
		}
		assertEquals(MediaSelfHomeActivity.class.getName(), home.getComponent().getClassName());
		JsonObject saved = PublishVideoTest.saved("雨声");
		assertEquals(2, StubStore.num(saved, "type"));
		// The file the server stored under the record's media path must be exactly as long as the
		// local MP3.
		assertEquals(new File(mp3).length(), new File(StubServer.store.root, StubStore.str(saved, "media")).length());
	}

	/** The root mean square of the MP3's samples, as a player would decode them. */
	private static double rms(String mp3) throws Exception {
		File wav = File.createTempFile("tape", ".wav");
		// jump3r's command-line entry point is run with --decode to write the MP3 out as a WAV
		// temp file.
		new de.sciss.jump3r.Main().run(new String[] {"--decode", mp3, wav.getPath()});
		byte[] data = java.nio.file.Files.readAllBytes(wav.toPath());
		// The first 44 bytes are skipped as the size of a canonical WAV header; the rest is read
		// as 16-bit little-endian samples.
		java.nio.ByteBuffer samples = java.nio.ByteBuffer.wrap(data, 44, data.length - 44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		double sum = 0;
		int n = 0;
		// The loop stops once fewer than 2 bytes remain; with no samples n stays 0, so 0/0 gives
		// NaN, which fails both bounds in the caller.
		for (; samples.remaining() >= 2; n++) {
			double s = samples.getShort();
			sum += s * s;
		}
		return Math.sqrt(sum / n);
	}

	@Test
	public void tooShortARecordingIsNotPublishedAndDeleteTakesTwoTaps() throws Exception {
		TapeActivity tape = open();
		// Publishing with nothing recorded gives the minimum-length toast, and so does a 1000 ms
		// recording, which is still under 3 s.
		AppRun.tap(tape.findViewById(R.id.btn_publish));
		assertEquals("请录制最短3秒的音频", ShadowToast.getTextOfLatestToast());
		hold(tape.findViewById(R.id.btn_tape), 1000);
		AppRun.tap(tape.findViewById(R.id.btn_publish));
		assertEquals("请录制最短3秒的音频", ShadowToast.getTextOfLatestToast());
		AppRun.tap(tape.findViewById(R.id.btn_audition)); // plays the second to its end

		AppRun.tap(tape.findViewById(R.id.btn_delete));
		// After the first delete tap the audition button is still VISIBLE; only the second tap
		// removes the segment and makes it INVISIBLE.
		assertEquals(View.VISIBLE, tape.findViewById(R.id.btn_audition).getVisibility());
		AppRun.tap(tape.findViewById(R.id.btn_delete));
		assertEquals("the only segment is gone", View.INVISIBLE, tape.findViewById(R.id.btn_audition).getVisibility());
	}
}
