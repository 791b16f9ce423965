package com.renralia.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.AppTopActivity;
import com.renralia.joshige.baktn.AttentionActivity;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.stub.server.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host of the README's start command (Robolectric stands in for the device): starts the game server stand-in, runs
 * the app from its launcher intent (App, LogoActivity first) and acts as a new user (grants the permissions, agrees
 * to the terms, taps Game Start), printing each screen and what it shows, up to the page the game screen loads.
 * As the WebView engine it fetches each page a WebView loads, tells the WebViewClient, and passes on the tapped link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppLaunch {
	public static void main(String[] args) throws Exception {
		String[][] defaults = {{"jdk.net.hosts.file", "stubs/hosts"}, {"javax.net.ssl.trustStore", "stubs/server/truststore.p12"},
				{"javax.net.ssl.trustStorePassword", "changeit"}, {"robolectric.usePreinstrumentedJars", "false"}};
		for (String[] d : defaults) if (System.getProperty(d[0]) == null) System.setProperty(d[0], d[1]);
		GameServer.start(18080, Integer.getInteger("stub.httpsPort", 443));
		Result result = JUnitCore.runClasses(AppLaunch.class);
		result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
		GameServer.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private ActivityController<? extends Activity> current;
	private String shown = "";
	private int ticks;
	private final Map<WebView, String> pages = new HashMap<>();
	private Object handledRequest;
	private boolean gameLoaded;

	@Test
	public void launch() throws Exception {
		// as on the device, Retrofit finds Dalvik and answers on the main thread (else it calls back on OkHttp's thread)
		String vm = System.getProperty("java.vm.name");
		System.setProperty("java.vm.name", "Dalvik");
		Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
		System.setProperty("java.vm.name", vm);
		// as a device knows each sound file's length, so that a screen can resume the players that the previous one holds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Application app = RuntimeEnvironment.getApplication();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		long end = System.currentTimeMillis() + 120_000;
		while (!gameLoaded) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no game page within 120 s; last screen: " + shown);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) open(next);
			else step(current.get());
		}
		System.out.println("== the game screen has loaded its page");
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		ComponentName c = intent.getComponent();
		if (c == null || !c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) System.out.println("   (leaves the app: " + intent + ")");
			return;
		}
		// as on a device: pause the current screen, create, start and resume the next one, then stop the previous one
		ActivityController<? extends Activity> previous = current;
		if (previous != null) previous.pause();
		System.out.println("== screen " + c.getShortClassName());
		current = Robolectric.buildActivity((Class<Activity>) Class.forName(c.getClassName()), intent).setup();
		ticks = 0;
		if (previous != null) {
			previous.stop();
			if (previous.get().isFinishing()) previous.destroy();
		}
	}

	/** Prints what the screen shows when it changes, and does what a new user would do on it. */
	private void step(Activity a) throws Exception {
		ticks++;
		StringBuilder s = new StringBuilder();
		describe(a.getWindow().getDecorView(), s);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.getOwnerActivity() != a) d = null;
		if (d != null && d.isShowing()) describe(d.getWindow().getDecorView(), s.append("| dialog: "));
		if (!s.toString().equals(shown)) System.out.println("   shows: " + (shown = s.toString()));
		if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
			if (!(a instanceof AttentionActivity)) throw new AssertionError("stopped at a dialog on " + a.getLocalClassName());
			System.out.println("   > taps OK");
			((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		if (request != null && request != handledRequest) {
			handledRequest = request;
			System.out.println("   > grants " + String.join(", ", request.requestedPermissions));
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			int[] granted = new int[request.requestedPermissions.length];
			java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
		if (ticks == 20 && a instanceof AttentionActivity) tap(a.findViewById(R.id.pop_permission));
		if (ticks == 20 && a instanceof AppTopActivity) tap(a.findViewById(R.id.game_start_images));
		View video = a.findViewById(R.id.videoView);
		if (ticks == 20 && video instanceof VideoView) {
			System.out.println("   > the movie plays to its end");
			shadowOf((VideoView) video).getOnCompletionListener().onCompletion(null);
		}
		loadPages(a, a.getWindow().getDecorView());
	}

	private void tap(View v) {
		System.out.println("   > taps " + v.getResources().getResourceEntryName(v.getId()));
		v.performClick();
	}

	/** The WebView engine's part: fetch a newly loaded URL, report start/finish to the client, tap the agree link. */
	private void loadPages(Activity a, View v) throws Exception {
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) loadPages(a, ((ViewGroup) v).getChildAt(i));
		if (!(v instanceof WebView)) return;
		WebView web = (WebView) v;
		String url = shadowOf(web).getLastLoadedUrl();
		// A URL is fetched once per WebView, and only when it differs from the last one; a real
		// WebView loads again when the same URL is loaded again.
		if (url == null || url.equals(pages.get(web))) return;
		pages.put(web, url);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) con.setRequestProperty("Cookie", cookie);
		con.setRequestProperty("User-Agent", web.getSettings().getUserAgentString());
		String html = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("   page " + url + " (" + con.getResponseCode() + "): " + html.replaceAll("<title>.*?</title>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Unlike a real WebView, both callbacks come together after the whole body is read, the
		// favicon is null, no script runs, and Set-Cookie answers are not stored in CookieManager.
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		Matcher agree = Pattern.compile("href=\"(" + a.getString(R.string.app_controll) + "://agreement/[^\"]*)\">([^<]*)").matcher(html);
		// Only the first agreement link is followed, as a tap.
		if (agree.find()) {
			System.out.println("   > taps \"" + agree.group(2) + "\" (" + agree.group(1) + ")");
			client.shouldOverrideUrlLoading(web, agree.group(1));
		}
		if (a instanceof WebviewActivity) gameLoaded = true;
	}

	private static void describe(View v, StringBuilder s) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append('"').append(((TextView) v).getText()).append("\" ");
		else if ((v instanceof ImageView || v.isClickable()) && v.getId() > 0 && v.getId() >>> 24 == 0x7f)
			s.append('[').append(v.getResources().getResourceEntryName(v.getId())).append("] ");
		if (v instanceof WebView) s.append("web(").append(shadowOf((WebView) v).getLastLoadedUrl()).append(") ");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), s);
	}
}
