/*
 * Serves recommendation files from a temporary folder and checks what the activity makes of them.
 * onCreate starts infoTask, and the handler polls with refreshTask until the fetch ends. A good
 * reply replaces currentAppId and downloadedIcon, while any failure leaves the bundled id and icon
 * in place. The last test presses Back and tries each button of the exit dialog.
 */
package com.dm.ants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dm.ant.R;
import com.dm.host.PromoServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8, the recommendation fetch from onCreate, and J7, the exit dialog on Back. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationTest extends AppTestBase {

	/**
	 * The id the activity keeps when no fetched recommendation replaces it.
	 */
	private static final String BUNDLED_ID = "com.dm.DragonTreasure";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PromoServer server;

	@Before
	public void serveFolder() throws IOException {
		// PromoServer serves this folder's files to the app's fetches, which reach it through the
		// HTTP proxy settings.
		server = new PromoServer(folder.getRoot().toPath()).useAsProxy();
	}

	@After
	public void closeServer() {
		server.close();
	}

	private Path typeList() throws IOException {
		return Files.createDirectories(folder.getRoot().toPath().resolve("gamepopularize/typelist"));
	}

	private static String infoXml(String id) {
		return "<apps><item><apptitle>Game</apptitle><appid>" + id
				+ "</appid><appmore>More</appmore></item></apps>";
	}

	/**
	 * Produces a blank 48×48 PNG. Its width is what shows that the fetched icon was the one used.
	 */
	private static byte[] icon() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB), "png", png);
		return png.toByteArray();
	}

	/**
	 * Writes the pair of files a fetch for this type reads: info<type>.xml naming the id, and
	 * icon<type>.png.
	 */
	private void offer(int type, String id) throws IOException {
		Files.writeString(typeList().resolve("info" + type + ".xml"), infoXml(id));
		Files.write(typeList().resolve("icon" + type + ".png"), icon());
	}

	/** Lets each fetch finish and idles the main looper until the poll has ended. */
	private static void awaitFetch(FloatingViewActivity activity) throws Exception {
		// Each round waits up to ten seconds for infoTask, then advances the main looper one
		// second so a pending refreshTask runs. The 20 rounds bound the wait, and the assertion
		// below fails if the poll is still running.
		for (int i = 0; i < 20 && activity.handler.hasCallbacks(activity.refreshTask); i++) {
			activity.infoTask.get(10, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertFalse("the poll has ended", activity.handler.hasCallbacks(activity.refreshTask));
	}

	private static Dialog pressBack(FloatingViewActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowDialog.getLatestDialog();
	}

	private static String openedPage(FloatingViewActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getData().toString();
	}

	@Test
	public void fetchedRecommendationReplacesTheBundledOne() throws Exception {
		offer(0, "com.example.Game");
		FloatingViewActivity activity = launch();
		awaitFetch(activity);
		assertEquals("com.example.Game", activity.currentAppId);
		assertEquals(48, activity.downloadedIcon.getWidth());
	}

	@Test
	public void recordedIdIsRetriedOnceWithAnotherType() throws Exception {
		// A preference keyed by the app id marks that id as already taken, so type 0's offer is
		// passed over and a type from 1 to 10 is fetched instead. Each offered id names its own
		// type, so currentAppId must match appIndex.
		prefs().edit().putBoolean("com.example.Game", true).commit();
		offer(0, "com.example.Game");
		for (int type = 1; type <= 10; type++)
			offer(type, "com.example.Type" + type);
		FloatingViewActivity activity = launch();
		awaitFetch(activity);
		assertTrue(activity.appIndex >= 1 && activity.appIndex <= 10);
		assertEquals("com.example.Type" + activity.appIndex, activity.currentAppId);
	}

	@Test
	public void failedFetchesKeepTheBundledRecommendation() throws Exception {
		// no info0.xml on the server
		assertKeepsBundled();
		// an XML without an item
		Files.writeString(typeList().resolve("info0.xml"), "<apps></apps>");
		// An XML file with no item also counts as a failure, even when an icon is present.
		Files.write(typeList().resolve("icon0.png"), icon());
		assertKeepsBundled();
		// an icon sent without a Content-Length
		byte[] xml = infoXml("com.example.Game").getBytes(StandardCharsets.UTF_8);
		byte[] png = icon();
		// Port 0 gives a free loopback port. sendResponseHeaders(200, 0) makes the JDK server send
		// a chunked body with no Content-Length. Paths ending in .xml get the XML, and every other
		// path gets the PNG.
		HttpServer chunked = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		chunked.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().endsWith(".xml") ? xml : png;
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		chunked.start();
		// Pointing http.proxyPort at this server sends the next launch's requests here. stop(0) in
		// the finally block frees the port even when the assertion fails.
		System.setProperty("http.proxyPort", String.valueOf(chunked.getAddress().getPort()));
		try {
			assertKeepsBundled();
		} finally {
			chunked.stop(0);
		}
	}

	private static void assertKeepsBundled() throws Exception {
		FloatingViewActivity activity = launch();
		awaitFetch(activity);
		// -1 is the task's failure result. The icon is compared by identity with the private
		// recommendIcon.
		assertEquals(-1, activity.infoTask.getResult());
		assertEquals(BUNDLED_ID, activity.currentAppId);
		assertSame(field(activity, "recommendIcon"), activity.downloadedIcon);
	}

	@Test
	public void exitDialogRecommendsDownloadsExitsAndCancels() throws Exception {
		offer(0, "com.example.Game");
		FloatingViewActivity activity = launch();
		awaitFetch(activity);

		Dialog exit = pressBack(activity);
		Bitmap shown = ((BitmapDrawable) ((ImageView) exit.findViewById(R.id.recommendIcon))
				.getDrawable()).getBitmap();
		// The exit dialog shows the very bitmap that was downloaded.
		assertSame(activity.downloadedIcon, shown);
		exit.findViewById(R.id.download).performClick();
		assertFalse(exit.isShowing());
		// The first download records the id in preferences and opens its page without a toast. The
		// second finds the record, shows a toast, and still opens the page.
		assertTrue(prefs().contains("com.example.Game"));
		assertEquals("market://details?id=com.example.Game", openedPage(activity));
		assertNull(ShadowToast.getTextOfLatestToast());

		pressBack(activity).findViewById(R.id.download).performClick();
		assertEquals("You have downloaded this game !", ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.example.Game", openedPage(activity));

		Dialog cancelled = pressBack(activity);
		cancelled.findViewById(R.id.cancel).performClick();
		assertFalse(cancelled.isShowing());
		// Cancel only closes the dialog, while exit closes it and also finishes the activity.
		assertFalse(activity.isFinishing());

		Dialog exited = pressBack(activity);
		exited.findViewById(R.id.exit).performClick();
		assertFalse(exited.isShowing());
		assertTrue(activity.isFinishing());
	}
}
