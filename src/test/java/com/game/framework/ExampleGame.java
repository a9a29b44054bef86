package com.game.framework;

import com.lenovo.lsf.gamesdk.LenovoGameApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example game: run it with `mvn -q test -Dtest=ExampleGame`. It starts the game's server
 * stand-in, creates both Lenovo plugins and prints every result that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	@Rule
	public final GameHost game = new GameHost();

	private void print(String job) {
		int code = game.next();
		System.out.println(job + ": code " + code + ", " + game.msg);
	}

	@Test
	public void play() {
		game.startServer(GameHost.PORT, GameHost.PRIVATE_KEY);
		UserLenovo user = new UserLenovo(game.activity);
		IAPOnlineLenovo iap = new IAPOnlineLenovo(game.activity);
		print("init");
		System.out.println("plugin " + user.getPluginId() + ", version " + user.getPluginVersion() + ", SDK " + user.getSDKVersion());
		user.login();
		print("login");
		System.out.println("user id " + user.getUserID() + ", logged in " + user.isLogined());
		LenovoGameApi.setNextRealAuthAnswer("0-1");
		user.realNameRegister();
		print("realNameRegister");
		user.antiAddictionQuery();
		print("antiAddictionQuery");
		iap.payForProduct(GameHost.product("gem_10", "Gems", "1.5", "2"));
		print("payForProduct");
		System.out.println("order id " + iap.getOrderId());
		user.exit();
		print("exit");
	}
}
