/*
 * Runs PicPaint and the app.common helpers against real sockets. An HttpServer on the loopback
 * address answers every path with a fixed body and records the paths asked, while the version
 * tests start PicPaint and wait for the preferences its check writes. One test launches a separate
 * JVM running a server from its source file and compares the promo images it serves with what
 * lands on external storage. The rest call AppUtils, DownloadLauncher and TcpClient directly and
 * check files, paths and handler callbacks.
 */
package hk.dorlalia.oqg8j;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import app.common.AppUtils;
import app.common.DownloadLauncher;
import app.common.TcpClient;
import app.download.PromoInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkTest {

	/**
	 * Thread-safe because the server's handler threads add to it while the test thread waits and
	 * reads.
	 */
	private final List<String> asked = new CopyOnWriteArrayList<String>();

	/** Serves every path with the given body on this machine, noting what was asked. */
	private HttpServer serve(int port, String body) throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress; a backlog of 0
		// takes the default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			// The length is the string's char count, which equals its byte count only for ASCII
			// bodies like those used here.
			exchange.sendResponseHeaders(200, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
		return server;
	}

	private static PicPaint start() {
		return Host.open(PicPaint.class, new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void versionCheckKeepsCurrentFlagsWhenThisVersionIsNewest() throws Exception {
		Host.prefs().edit().putBoolean("currentVersion", false).commit();
		// The version tests listen on fixed port 8091, where PicPaint's check must arrive; with
		// this reply the check must set currentVersion back to true.
		HttpServer server = serve(8091, "3 1\n");
		try {
			start();
			Host.waitFor(() -> Host.prefs().getBoolean("currentVersion", false));
			// Exactly one request, for /check/ followed by the package name.
			assertEquals(Arrays.asList("/check/hk.dorlalia.oqg8j"), asked);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void versionCheckMarksAnOutdatedVersionAndCountsItsStarts() throws Exception {
		HttpServer server = serve(8091, "5 1\n");
		try {
			start();
			Host.waitFor(() -> !Host.prefs().getBoolean("currentVersion", true));
			// The first start after this reply leaves shownUpdate at 0; the second start raises it
			// to 1.
			assertEquals(0, Host.prefs().getInt("shownUpdate", 0));
			start();
			Host.waitFor(() -> Host.prefs().getInt("shownUpdate", 0) == 1);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void versionBelowOldestAllowedIsKilledAndNextStartShowsOnlyTheCheckDialog() throws Exception {
		HttpServer server = serve(8091, "5 4\n");
		try {
			start();
			Host.waitFor(() -> Host.prefs().getBoolean("killVersion", false));
		} finally {
			server.stop(0);
		}
		// Clears whatever the first start launched so the next assertion sees only the new start's
		// activities.
		shadowOf(Host.app()).clearNextStartedActivities();
		PicPaint next = start();
		// With killVersion set, the next start launches no activity and shows only the 'Version
		// expired' dialog, even with the server stopped.
		assertNull(shadowOf(next).getNextStartedActivity());
		assertEquals("Version expired", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void startDownloadsEachPromoImageFromTheStandInServer() throws Exception {
		// Runs the server's single source file in a child JVM from the current Java home, with its
		// error output merged into the stream read below.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java")
				.redirectErrorStream(true).start();
		try {
			// Blocks until the server prints its first line, so it is listening before PicPaint
			// starts.
			assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().startsWith("stand-in server"));
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			start();
			File folder = new File(Environment.getExternalStorageDirectory(), "hk.dorlalia.oqg8j.promo");
			File[] images = new File("stubs/server/promo").listFiles();
			assertTrue(images.length > 0);
			// Downloads run in the background, so the test waits until every image's copy under
			// hk.dorlalia.oqg8j.promo has its full length, then compares bytes.
			Host.waitFor(() -> Arrays.stream(images).allMatch(image -> new File(folder, image.getName()).length() == image.length()));
			for (File image : images) {
				assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(folder, image.getName()).toPath()));
			}
		} finally {
			// destroy followed by waitFor makes sure the child JVM has exited before the next
			// test.
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void promoImageNameLeavingItsFolderIsSkipped() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every path gets the 3-byte body 'img', so a finished download is 3 bytes long.
		HttpServer server = serve(0, "img");
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			// The '..' URL would name a path outside the promo folder; it must be skipped without
			// even being requested, so only /ok.png appears in asked.
			DownloadLauncher.start(new PromoInfo("promo", Arrays.asList(base + "/..", base + "/ok.png")));
			File ok = new File(Environment.getExternalStorageDirectory(), "promo/ok.png");
			Host.waitFor(() -> ok.length() == 3);
			assertEquals(Arrays.asList("/ok.png"), asked);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void deviceIdIsKeptInPreferencesAndItsMirrorFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		String id = AppUtils.getDeviceId(activity);
		// The id is 32 characters long and the same on a second call.
		assertEquals(32, id.length());
		assertEquals(id, AppUtils.getDeviceId(activity));
		File mirror = new File(Environment.getExternalStorageDirectory(), "Android/security");
		assertEquals(id, new String(Files.readAllBytes(mirror.toPath())));
		// After the 'x' preferences are cleared, the same id still comes back, matching the copy
		// in Android/security.
		activity.getSharedPreferences("x", 0).edit().clear().commit();
		assertEquals(id, AppUtils.getDeviceId(activity));
	}

	@Test
	public void externalDirStaysInsideMountedStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A name climbing out with '..' gives an empty string; a plain name gives its absolute
		// path under external storage and the folder is created; with storage removed, even a
		// plain name gives an empty string.
		assertEquals("", AppUtils.getExternalDir("../outside"));
		File inside = new File(Environment.getExternalStorageDirectory(), "inside");
		assertEquals(inside.getAbsolutePath(), AppUtils.getExternalDir("inside"));
		assertTrue(inside.isDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", AppUtils.getExternalDir("inside"));
	}

	@Test
	public void scaleBitmapLeavesFactorZeroAlone() {
		Bitmap bitmap = Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888);
		// Factor 0 hands back the very same bitmap; factor 2 doubles the width from 10 to 20.
		assertSame(bitmap, AppUtils.scaleBitmap(bitmap, 0));
		assertEquals(20, AppUtils.scaleBitmap(bitmap, 2).getWidth());
	}

	@Test
	public void tcpClientReportsRefusedConnectionToItsHandler() {
		final List<Throwable> caught = new CopyOnWriteArrayList<Throwable>();
		// With the connection refused, run has reported exactly one exception to the handler by
		// the time it returns.
		new TcpClient("localhost", "hello", new IoHandlerAdapter() {
			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				caught.add(cause);
			}
		}).run();
		assertEquals(1, caught.size());
	}
}
