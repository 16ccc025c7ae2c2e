/*
 * Tests UploadService directly through Robolectric's service controller rather than through the
 * app's screens. upload writes bytes to the cache dir, wraps them in an UploadInfo, starts the
 * service with it, then polls the task database until the newest task reaches sendType 3. Two
 * tests compare the stub server's copy of the file with what was sent, one starting from nothing
 * on the server and one from a partial file already there. The third destroys a service and checks
 * that a running-count request gets no reply.
 */
package smc.ng.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.data.upload.core.UploadInfo;
import smc.ng.data.upload.core.UploadService;
import smc.ng.data.upload.core.db.DBBusiness;
import smc.ng.stub.StubServer;

/** the background upload queue: the service (declared, started by intent) saves the task and sends the file by FTP. */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {

	/**
	 * Runs once for the class, so all tests share the server started by this call.
	 */
	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/**
	 * Byte i is i·7 cut to 8 bits, for example byte 40 is 280 → 24; since 7 and 256 share no
	 * factor the pattern repeats only every 256 bytes, so data written at a shifted offset would
	 * not match.
	 */
	private static byte[] clip() {
		byte[] bytes = new byte[100000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		return bytes;
	}

	/** Queues one file and waits until the task reports its data step (sendType 3) or time runs out. */
	private static List<UploadInfo> upload(String name, byte[] bytes) throws Exception {
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(local.toPath(), bytes);
		UploadInfo info = new UploadInfo();
		info.setTitle(name);
		info.setUploadDirectoyPath("video/queue");
		info.setLocalVideoFilePath(local.getAbsolutePath());
		info.setVideoFileName(name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadService.class);
		intent.putExtra("host", "upload.example");
		intent.putExtra("name", "uploader");
		intent.putExtra("pwd", "secret");
		intent.putExtra(UploadService.EXTRA_ADD_UPLOADINFO, info);
		// The service is created and given one start command (flags 0, startId 1) directly, with
		// no screen involved.
		Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
		List<UploadInfo> saved = DBBusiness.getAllData(RuntimeEnvironment.getApplication());
		// Polls the newest saved task every 100 ms for up to 100 rounds, about ten seconds, and
		// returns the list whether or not sendType reached 3, so callers assert on it; an empty
		// table makes get(-1) throw.
		for (int i = 0; i < 100 && saved.get(saved.size() - 1).sendType != 3; i++) {
			Thread.sleep(100);
			saved = DBBusiness.getAllData(RuntimeEnvironment.getApplication());
		}
		return saved;
	}

	@Test
	public void queuedFileIsSavedAndSentByFtp() throws Exception {
		List<UploadInfo> saved = upload("queued.mp4", clip());
		UploadInfo task = saved.get(saved.size() - 1);
		assertEquals("queued.mp4", task.getTitle());
		assertEquals(3, task.sendType);
		// The progress total equals the full 100000 bytes of the clip.
		assertEquals(100000, task.sumProgree);
		// The server's copy sits under the task's upload directory and file name in the stub
		// store.
		assertArrayEquals(clip(), Files.readAllBytes(new File(StubServer.store.root, "video/queue/queued.mp4").toPath()));
	}

	@Test
	public void anInterruptedUploadResumesFromWhatTheServerHas() throws Exception {
		File half = new File(StubServer.store.root, "video/queue/resumed.mp4");
		half.getParentFile().mkdirs();
		Files.write(half.toPath(), new byte[40000]); // what an earlier session left there
		upload("resumed.mp4", clip());
		byte[] expected = clip();
		// The first 40000 bytes stay the zeros the server already held, and the rest must be the
		// clip from byte 40000 on; a resend from byte 0 would overwrite those zeros and fail the
		// comparison.
		Arrays.fill(expected, 0, 40000, (byte) 0);
		assertArrayEquals("only the missing part is sent", expected, Files.readAllBytes(half.toPath()));
	}

	@Test
	public void aStoppedQueueNoLongerAnswersTheRunningCount() {
		// The service is created and destroyed without any start command.
		Robolectric.buildService(UploadService.class).create().destroy();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UploadService.ACTION_UPLOAD_COUNT_RUN));
		// Idling the main looper delivers the broadcast to any receivers still registered before
		// the sent intents are checked.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertNotEquals(UploadService.ACTION_REPLY_COUNT_RUN, sent.getAction());
		}
	}
}
