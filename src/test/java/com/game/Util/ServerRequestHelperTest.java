/*
 * Checks the request helper against a local game server run by GameHost under Robolectric. Each
 * test starts a server on the main or standby port with a private key and fires a request with an
 * Answer collector. It then pumps the main looper until an answer or an error arrives. The tests
 * cover order signing, the fall-back to the standby domain and its switch, posts to a given server
 * url, the enterprise check, key checking, domain replacement and plugin key selection.
 */
package com.game.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import com.game.framework.GameHost;
import com.game.framework.IAPWrapper;
import com.game.framework.Wrapper;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestHelperTest {
	@Rule
	public final GameHost game = new GameHost();

	/** Keeps the one answer a request gets. */
	private static class Answer implements SdkHttpListener {
		String response;
		boolean error;

		@Override
		public void onResponse(String response) {
			this.response = response;
		}

		@Override
		public void onError() {
			error = true;
		}

		/**
		 * Pumps the main looper until either callback fires. null means onError; otherwise the
		 * body is parsed as JSON.
		 */
		JSONObject await() throws Exception {
			GameHost.idleUntil(() -> response != null || error);
			return error ? null : new JSONObject(response);
		}
	}

	/**
	 * Restarts the server with the given key and port, then requests an order for one complete
	 * product with a user and plugin id.
	 */
	private JSONObject order(String privateKeyOfServer, int port) throws Exception {
		game.startServer(port, privateKeyOfServer);
		Hashtable<String, String> orderInfo = GameHost.product("gem_10", "Gems", "1", "1");
		orderInfo.put("uid", "u1");
		orderInfo.put("plugin_id", "11");
		Answer answer = new Answer();
		ServerRequestHelper.requestOrder(game.activity, orderInfo, answer);
		return answer.await();
	}

	@Test
	public void requestOrderIsSignedWithThePrivateKey() throws Exception {
		JSONObject answer = order(GameHost.PRIVATE_KEY, GameHost.PORT);
		assertEquals("ok", answer.getString("status"));
		assertEquals("gem_10", answer.getJSONObject("data").getString("channel_product_id"));
		// A server holding a different key answers fail, so the order's signature depends on the
		// key.
		assertEquals("fail", order("another-private-key", GameHost.PORT).getString("status"));
	}

	@Test
	public void failedOrderServerSwitchesToTheStandbyDomain() throws Exception {
		String notifyUrl = "http://pay.game.example/notify";
		assertEquals("off", ServerRequestHelper.getSwitchStatus());
		assertEquals(notifyUrl, IAPWrapper.replaceNotifyURL(getClass(), notifyUrl));

		// Only the standby port listens, so the first attempt fails. The retry on the standby
		// domain then succeeds and leaves the switch on.
		JSONObject answer = order(GameHost.PRIVATE_KEY, GameHost.STANDBY_PORT);
		assertEquals("ok", answer.getString("status"));
		assertEquals("on", ServerRequestHelper.getSwitchStatus());
		assertEquals("http://127.0.0.1:18182/notify", IAPWrapper.replaceNotifyURL(getClass(), notifyUrl));

		// Only the main port listens now. With the switch already on, OrderResponseListener hands
		// the failure straight on instead of retrying.
		game.startServer(GameHost.PORT, GameHost.PRIVATE_KEY);
		Answer none = new Answer();
		ServerRequestHelper.requestOrder(game.activity, ServerRequestHelper.savedParams, none);
		assertNull(none.await());
	}

	@Test
	public void orderFailsWhenTheStandbyDomainFailsToo() throws Exception {
		Answer answer = new Answer();
		// No server is started, so every attempt fails. The switch stays off because
		// ServerListListener saves it only after an ok answer.
		ServerRequestHelper.requestOrder(game.activity, GameHost.product("gem_10", "Gems", "1", "1"), answer);
		assertNull(answer.await());
		assertEquals("off", ServerRequestHelper.getSwitchStatus());
	}

	@Test
	public void postServerRequestGoesToTheGivenServerUrl() throws Exception {
		game.startServer(GameHost.PORT, GameHost.PRIVATE_KEY);
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("server_url", "http://127.0.0.1:" + GameHost.PORT + "/api/extend");
		info.put("score", "42");
		Answer answer = new Answer();
		ServerRequestHelper.postServerRequest(game.activity, info, answer);
		JSONObject data = answer.await().getJSONObject("data");
		assertEquals("42", data.getString("score"));
		// server_url picks the target and is left out of the posted fields.
		assertFalse(data.has("server_url"));
	}

	@Test
	public void requestEnterpriseServerSendsTheChannelKeys() throws Exception {
		game.startServer(GameHost.PORT, GameHost.PRIVATE_KEY);
		Answer answer = new Answer();
		ServerRequestHelper.requestEnterpriseServer(game.activity, answer);
		JSONObject data = answer.await().getJSONObject("data");
		assertEquals("lenovo-uapi-key", data.getString("uapi_key"));
		assertEquals(GameHost.PRIVATE_KEY, data.getString("private_key"));
	}

	@Test
	public void checkPrivateKeyLetsTheRightKeyThrough() {
		// Passes only if checkPrivateKey throws nothing for the key in channel_info.
		ServerRequestHelper.checkPrivateKey(Wrapper.getChannelInfo().get("privateKey"));
	}

	@Test
	public void replaceDomainAndSelectSdkKey() {
		// The scheme becomes https and the host becomes the given domain without its trailing
		// slash; the path and query are kept.
		assertEquals("https://standby.example:8080/api/order?x=1",
				ServerRequestHelper.replaceDomain("http://pay.example/api/order?x=1", "standby.example:8080/"));
		Hashtable<String, Hashtable<String, String>> plugins = Wrapper.getPluginInfo();
		Hashtable<String, String> other = new Hashtable<String, String>();
		other.put("idPlugin", "09");
		plugins.put("Other", other);
		Vector<String> keys = new Vector<String>();
		keys.add("UserLenovo");
		keys.add("Other");
		// The entry added with idPlugin 09 wins over the first key.
		assertEquals("Other", ServerRequestHelper.selectSdkKey(keys, plugins));
	}
}
