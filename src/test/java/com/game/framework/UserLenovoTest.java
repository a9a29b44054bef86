/*
 * Tests the user plugin against the GameHost server and the SDK's preset answers, reading result
 * codes in arrival order. initedUser expects code 0 on creation, and loggedInUser adds a login
 * through the server that must report code 2. The tests cover the app id and key, login success
 * and failure, exit, real-name registration with the anti-addiction check, and the plugin's
 * reported facts.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.lsf.gamesdk.LenovoGameApi;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLenovoTest {
	@Rule
	public final GameHost game = new GameHost();

	private UserLenovo initedUser() {
		UserLenovo user = new UserLenovo(game.activity);
		assertEquals(0, game.next());
		assertEquals("init success", game.msg);
		return user;
	}

	private UserLenovo loggedInUser() {
		game.startServer(GameHost.PORT, GameHost.PRIVATE_KEY);
		UserLenovo user = initedUser();
		user.login();
		assertEquals(2, game.next());
		return user;
	}

	@Test
	public void initReadsTheManifestAppIdAndFailsWithoutAppKey() {
		initedUser();
		assertEquals("lenovo-open-1001", LenovoWrapper.getInstance().getAppId());
		assertEquals("lenovo-app-key", LenovoWrapper.getInstance().getAppKey());

		// release clears the shared wrapper so that initSDK runs again with the changed params.
		// Without IfForceRegister the flag comes out true.
		LenovoWrapper.release();
		Hashtable<String, String> params = PluginHelper.getParamsInfo();
		params.remove("IfForceRegister");
		assertTrue(LenovoWrapper.getInstance().initSDK(game.activity, params, null));
		assertTrue(LenovoWrapper.getInstance().isIfForceRegister());

		LenovoWrapper.release();
		// Without the app key entry, initSDK returns false.
		params.remove("LenovoAppKey");
		assertFalse(LenovoWrapper.getInstance().initSDK(game.activity, params, null));
	}

	@Test
	public void loginGetsTheUidFromTheGameServer() throws Exception {
		UserLenovo user = loggedInUser();
		assertEquals("hero", new JSONObject(game.msg).getString("role"));
		assertTrue(user.isLogined());
		assertEquals(12, user.getUserID().length());
	}

	@Test
	public void loginFailsWhenTheServerRefusesOrCannotBeReached() {
		// No server is running, so login fails with code 5 and the user stays logged out.
		UserLenovo user = initedUser();
		user.login();
		assertEquals(5, game.next());
		assertFalse(user.isLogined());

		game.startServer(GameHost.PORT, GameHost.PRIVATE_KEY);
		final String[] failure = new String[1];
		// An empty token reaches the server, which refuses it. The failure carries code 5 and the
		// server's error text.
		LenovoWrapper.getInstance().getAccessToken("", new ILoginCallback() {
			@Override
			public void onSuccessed(int code, String info) {
				failure[0] = "success";
			}

			@Override
			public void onFailed(int code, String info) {
				failure[0] = code + " " + info;
			}
		});
		GameHost.idleUntil(() -> failure[0] != null);
		assertEquals("5 error_no=1error=lpsust missing", failure[0]);
	}

	@Test
	public void exitReportsCode12() {
		UserLenovo user = initedUser();
		user.exit();
		assertEquals(12, game.next());
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void realNameRegisterThenAntiAddictionQuery() throws Exception {
		UserLenovo user = loggedInUser();
		// Before any registration nothing is recorded for this login token, so the check gives
		// result 0.
		user.antiAddictionQuery();
		assertEquals(13, game.next());
		assertEquals("0", new JSONObject(game.msg).getString("result"));

		// Each chosen answer is used once. 0-0 gives result 1, 12-1 gives result 2, and the next
		// call, with no answer chosen, reports cancel.
		LenovoGameApi.setNextRealAuthAnswer("0-0");
		user.realNameRegister();
		assertEquals(14, game.next());
		JSONObject registered = new JSONObject(game.msg);
		assertEquals("success", registered.getString("status"));
		assertEquals("1", registered.getString("result"));
		assertEquals("0-0", registered.getString("msg"));

		// After registering, the record for the same login token is found, so the check gives
		// result 1.
		user.antiAddictionQuery();
		assertEquals(13, game.next());
		assertEquals("1", new JSONObject(game.msg).getString("result"));

		LenovoGameApi.setNextRealAuthAnswer("12-1");
		user.realNameRegister();
		assertEquals(14, game.next());
		assertEquals("2", new JSONObject(game.msg).getString("result"));

		user.realNameRegister();
		assertEquals(14, game.next());
		assertEquals("cancel", new JSONObject(game.msg).getString("status"));
	}

	@Test
	public void pluginFacts() {
		UserLenovo user = initedUser();
		assertEquals("11", user.getPluginId());
		assertEquals("2.2.3_2.6.5", user.getPluginVersion());
		assertEquals("2.6.5", user.getSDKVersion());
		assertTrue(user.isSupportFunction("realNameRegister"));
		assertFalse(user.isSupportFunction("payForProduct"));
	}
}
