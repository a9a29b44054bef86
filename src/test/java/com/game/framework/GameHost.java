package com.game.framework;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import gameserver.GameServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the game's part, as the example game and the tests need it: an Activity handed to
 * PluginWrapper, the native login info, and one listener on UserWrapper and IAPWrapper that keeps
 * every result in order. As a rule it stops the server it started.
 */
public class GameHost extends ExternalResource implements ResultListener {
	public static final int PORT = 18181;
	public static final int STANDBY_PORT = 18182;
	public static final String PRIVATE_KEY = "lenovo-private-key";

	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> mCodes = new ArrayList<Integer>();
	private final List<String> mMsgs = new ArrayList<String>();
	private int mTaken = 0;
	private GameServer mServer = null;
	public String msg;

	public GameHost() {
		PluginWrapper.init(activity);
		Hashtable<String, String> loginInfo = new Hashtable<String, String>();
		loginInfo.put("server_url", "http://127.0.0.1:" + PORT + "/api/login");
		loginInfo.put("server_id", "1");
		loginInfo.put("role", "hero");
		UserWrapper.setNativeLoginInfo(loginInfo);
		UserWrapper.setListener(this);
		IAPWrapper.setListener(this);
	}

	/** Starts the game's server stand-in in place of the one running, if any. */
	public void startServer(int port, String privateKey) {
		after();
		try {
			mServer = new GameServer(port, privateKey);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void after() {
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
	}

	@Override
	public void onResult(int code, String msg) {
		mCodes.add(code);
		mMsgs.add(msg);
	}

	/** The next result, once the main looper has delivered it; its message goes to msg. */
	public int next() {
		idleUntil(() -> mCodes.size() > mTaken);
		msg = mMsgs.get(mTaken);
		return mCodes.get(mTaken++);
	}

	/** Runs the main looper until done holds, for ten seconds at the most. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue("no answer in time", done.getAsBoolean());
	}

	public static Hashtable<String, String> product(String id, String name, String price, String count) {
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Id", id);
		product.put("Product_Name", name);
		product.put("Product_Price", price);
		product.put("Product_Count", count);
		return product;
	}
}
