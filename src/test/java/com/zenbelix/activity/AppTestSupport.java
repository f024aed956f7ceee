package com.zenbelix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** Shared test plumbing: the portal stand-in in-process, the network state, and waiting for replies. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the portal stand-in with fresh data on a free port and points the app's HTTP at it. */
	public static PortalServer startPortal() {
		try {
			PortalServer portal = new PortalServer(PortalServer.DEFAULT_DATA);
			int port = portal.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			return portal;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void stopPortal(PortalServer portal) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		portal.stop();
	}

	/** Points the app's HTTP at a server that answers every request with the status and an empty body; stop it after. */
	public static HttpServer replyAll(int status) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				exchange.sendResponseHeaders(status, -1);
				exchange.close();
			});
			server.start();
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds or 10 s pass; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/** Drags the list down from its top far enough to release a pull-to-refresh. */
	public static void pull(ListView list) {
		touch(list, MotionEvent.ACTION_DOWN, 5);
		for (int y = 40; y <= 800; y += 40) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 800);
	}

	private static void touch(ListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
	}

	/** null: offline; else the type (ConnectivityManager.TYPE_WIFI / TYPE_MOBILE) of a connected network. */
	@SuppressWarnings("deprecation")
	public static void setNetwork(Integer type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}
}
