/*
 * Every test resets the billing stub, starts a local HTTP server on a free port, and builds an
 * AppActivity whose verify URL points at it. The handler parses each POST body into posts and
 * answers with the current reply, so a test sets the server's verdict by assigning reply. /moved
 * answers with a 302 to the verify path. Results are read from the dialogs, from the game calls
 * drained through GameShadows, from DataProvider, and from what the stub still holds.
 */
package com.ky.framework.billing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.ky.jellyboom2.AppActivity;
import com.ky.jellyboom2.GameShadows;
import com.ky.jellyboom2.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Buys through the game's entry on a started AppActivity, against a verify server of the test's own. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ky.jellyboom2", shadows = { GameShadows.Ads.class, GameShadows.App.class })
public class AppActivityPurchaseTest {
	private HttpServer server;
	private String base;
	// Filled on the server's handler thread and read on the test thread, hence the synchronized
	// list and the volatile reply.
	private final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<>());
	private volatile String reply = "{\"errorCode\":0}";
	private AppActivity activity;

	@Before
	public void startVerifyServer() throws Exception {
		// The stub's paid items and held purchases are static and would carry over between tests.
		// Its order counter and signing key are not reset.
		BillingClient.reset();
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/main/Verify.php", exchange -> {
			try {
				assertEquals("POST", exchange.getRequestMethod());
				posts.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
			} catch (Throwable e) {
				// A wrong method or an unparsable body records null, so checks on that post fail
				// later, and the reply is still sent.
				posts.add(null);
			}
			byte[] body = reply.getBytes(UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/moved", exchange -> {
			exchange.getResponseHeaders().add("Location", base + "/main/Verify.php");
			// A length of -1 sends no body. The verify call reaches the handler only by following
			// this redirect.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopVerifyServer() {
		server.stop(0);
	}

	private void start(String verifyUrl) throws InterruptedException {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
		// Set before setup, because setup runs onCreate, where billing starts and any purchase
		// still held is handled at once; the second start in the refusal test relies on this.
		controller.get().VERIFY_URL_DEFAULT = verifyUrl;
		activity = controller.setup().get();
		// Discards game calls made during startup, such as the ads helper's video-ready notice.
		GameShadows.takeCalls(activity);
	}

	/** Buys as the game does; returns the verifying dialog, or null when none showed. */
	private Dialog buy(String sku, String payload) {
		// Inside buyItem the stub answers at once, and runOnUiThread runs immediately on the main
		// thread, so any verifying dialog is already showing when buyItem returns. A latest dialog
		// unchanged from before means none opened.
		Dialog before = ShadowDialog.getLatestDialog();
		PurchaseActivity.buyItem(sku, payload);
		Dialog loading = ShadowDialog.getLatestDialog();
		return loading == before ? null : loading;
	}

	private void awaitVerified(Dialog loading) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper so
		// results posted back to it can run and close the dialog.
		for (int i = 0; i < 1000 && loading.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(loading.isShowing());
	}

	private List<String[]> held() {
		return new BillingClient("", null).queryPurchases();
	}

	private String alertMessage() {
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// valueOf turns a null message into the text "null", so the comparison fails rather than
		// throwing.
		return String.valueOf(alert.getMessage());
	}

	@Test
	public void paidItemIsVerifiedDeliveredRecordedAndConsumed() throws Exception {
		start(base + "/main/Verify.php");
		BillingClient.setPaid("gems");
		Dialog loading = buy("gems", "level-3");
		assertTrue(loading.isShowing());
		assertEquals(activity.getString(R.string.purchase_verifying_tip),
				shadowOf((ProgressDialog) loading).getMessage().toString());
		awaitVerified(loading);

		JSONObject post = posts.get(0);
		assertEquals("com.ky.jellyboom2", post.getString("packageName"));
		// signedData and signature carry the original JSON and its signature. Parsing signedData
		// again recovers the order id the stub generated.
		Purchase sent = new Purchase(post.getString("signedData"), post.getString("signature"));
		assertEquals("gems", sent.getSku());
		// The game first gets the sku, order id and payload, then the raw JSON and signature, both
		// on GLThread.
		assertEquals(List.of("GLThread: bought gems " + sent.getOrderId() + " level-3",
				"GLThread: deal " + sent.getOriginalJson() + " " + sent.getSignature()),
				GameShadows.takeCalls(activity));
		// An accepted purchase has its order recorded and is consumed, so the store holds nothing.
		assertTrue(DataProvider.getDP().isExist(sent.getOrderId()));
		assertTrue(held().isEmpty());
	}

	@Test
	public void refusedPurchaseIsKeptUntilItsOrderIsKnownThenConsumedAtStart() throws Exception {
		start(base + "/main/Verify.php");
		BillingClient.setPaid("gems");
		reply = "{\"errorCode\":1}";
		awaitVerified(buy("gems", ""));
		assertEquals(List.of(), GameShadows.takeCalls(activity));
		// ProgressDialog is an AlertDialog, so the latest alert still being the progress dialog
		// shows that a refusal opens no error alert.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		String orderId = new Purchase(held().get(0)[0], held().get(0)[1]).getOrderId();
		assertFalse(DataProvider.getDP().isExist(orderId));

		// an earlier run recorded the order but stopped before consuming it
		DataProvider.getDP().add(orderId);
		// The new activity replays the held purchase at start. Its order is already known, so it
		// is consumed with no second POST and nothing sent to the game.
		start(base + "/main/Verify.php");
		assertEquals(1, posts.size());
		assertTrue(held().isEmpty());
		assertEquals(List.of(), GameShadows.takeCalls(activity));
	}

	@Test
	public void unreachableServerOrBrokenReplyAlertsAndDeliversNothing() throws Exception {
		int closedPort;
		// Closing the socket frees a port that was just bound, so connecting to it will most
		// likely be refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		start("http://127.0.0.1:" + closedPort + "/main/Verify.php");
		BillingClient.setPaid("gems");
		awaitVerified(buy("gems", ""));
		assertEquals(activity.getString(R.string.purchase_verify_error_message), alertMessage());

		Dialog firstAlert = ShadowAlertDialog.getLatestAlertDialog();
		activity.VERIFY_URL_DEFAULT = base + "/main/Verify.php";
		reply = "not json";
		awaitVerified(buy("gems", ""));
		assertNotSame(firstAlert, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.purchase_verify_error_message), alertMessage());
		assertEquals(List.of(), GameShadows.takeCalls(activity));
		// Neither failure consumed its purchase, so both buys are still held.
		assertEquals(2, held().size());
	}

	@Test
	public void redirectedVerifyIsFollowed() throws Exception {
		start(base + "/moved");
		BillingClient.setPaid("gems");
		awaitVerified(buy("gems", "p"));
		// The POST reached the handler through the 302, and the purchase was delivered and
		// consumed.
		assertEquals("gems", new Purchase(posts.get(0).getString("signedData"), "").getSku());
		assertTrue(GameShadows.takeCalls(activity).get(0).startsWith("GLThread: bought gems"));
		assertTrue(held().isEmpty());
	}

	@Test
	public void unpaidItemDeliversNothing() throws Exception {
		start(base + "/main/Verify.php");
		// The stub answers USER_CANCELED for an item not set as paid, so no dialog, POST, held
		// purchase or game call follows.
		assertNull(buy("coins", ""));
		assertTrue(posts.isEmpty());
		assertTrue(held().isEmpty());
		assertEquals(List.of(), GameShadows.takeCalls(activity));
	}
}
