/*
 * Drives the payment plugin end to end under Robolectric and reads result codes from GameHost in
 * order. Before each test the shared wrapper is released and a fresh plugin is created, and its
 * init must report code 5. The tests cover a successful payment, unpaid, cancelled and
 * invalid-product outcomes, a server with a different key, and no network.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lenovo.lsf.gamesdk.LenovoGameApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPOnlineLenovoTest {
	@Rule
	public final GameHost game = new GameHost();
	private IAPOnlineLenovo iap;

	@Before
	public void createPlugin() {
		LenovoWrapper.release();
		iap = new IAPOnlineLenovo(game.activity);
		assertEquals(5, game.next());
		assertEquals("init success", game.msg);
	}

	@Test
	public void payLogsInFirstAndPaysTheServersOrder() {
		game.startServer(GameHost.PORT, GameHost.PRIVATE_KEY);
		LenovoGameApi.setNextPayResult(LenovoGameApi.PAY_SUCCESS);
		iap.payForProduct(GameHost.product("gem_10", "Gems", "1.5", "2"));
		assertEquals(0, game.next());
		assertTrue(LenovoWrapper.getInstance().isLogined());
		// A price of 1.5 times a count of 2 appears as 300 in the request, so the amount is sent
		// in hundredths.
		assertTrue(game.msg, game.msg.contains("waresid=gem_10&exorderno=" + iap.getOrderId() + "&price=300&"));
		assertTrue(game.msg, game.msg.endsWith("notifyurl=http://pay.game.example/v5/LenovoPayNotice/lenovoPayNotice/"));
	}

	@Test
	public void payEndsUnpaidCancelledOrRefused() {
		game.startServer(GameHost.PORT, GameHost.PRIVATE_KEY);
		iap.payForProduct(GameHost.product("gem_10", "Gems", "1", "1"));
		assertEquals(1, game.next());

		LenovoGameApi.setNextPayResult(LenovoGameApi.PAY_CANCEL);
		iap.payForProduct(GameHost.product("gem_10", "Gems", "1", "1"));
		assertEquals(2, game.next());

		// An empty Product_Price makes the order info invalid, which is reported as code 4.
		iap.payForProduct(GameHost.product("gem_10", "Gems", "", "1"));
		assertEquals(4, game.next());

		game.startServer(GameHost.PORT, "another-private-key");
		iap.payForProduct(GameHost.product("gem_10", "Gems", "1", "1"));
		assertEquals(1, game.next());
		assertEquals("getPayOrderId faild", game.msg);
	}

	@Test
	public void payWithoutNetworkReportsCode3() {
		ConnectivityManager manager = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes networkReachable false, so the payment stops with code 3.
		shadowOf(manager).setActiveNetworkInfo(null);
		iap.payForProduct(GameHost.product("gem_10", "Gems", "1", "1"));
		assertEquals(3, game.next());
	}
}
