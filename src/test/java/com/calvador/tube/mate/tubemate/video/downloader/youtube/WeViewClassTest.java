/*
 * Drives the WeViewClass activity under Robolectric and checks how its first web view (webV1)
 * feeds a second preview view (webV2), the Down and but1 buttons, the back key, downloads and
 * saved state. Each test starts from a freshly set-up activity. It then moves webV1 by pushing
 * history entries or firing its client's onPageFinished, and reads results back through
 * ShadowWebView, shown toasts, started intents and the shadow DownloadManager. The URL fields are
 * derived from the page loaded at start-up, so every expected URL follows whatever start page the
 * activity chooses.
 */
package com.calvador.tube.mate.tubemate.video.downloader.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WeViewClassTest {

	ActivityController<WeViewClass> controller;
	WeViewClass activity;
	String start;
	String home;
	String video;

	@Before
	public void start() {
		// setup() runs create, start and resume, so start-up toasts and the first load have
		// already happened before any test body runs.
		controller = Robolectric.buildActivity(WeViewClass.class).setup();
		activity = controller.get();
		start = shadow(R.id.webV1).getLastLoadedUrl();
		home = start.replace("://www.", "://m.");
		video = home + "watch?v=ID";
	}

	WebView web(int id) {
		return activity.findViewById(id);
	}

	ShadowWebView shadow(int id) {
		return shadowOf(web(id));
	}

	/**
	 * Passes start as the URL, whatever page webV1 currently holds in its history.
	 */
	void finishPage() {
		shadow(R.id.webV1).getWebViewClient().onPageFinished(web(R.id.webV1), start);
	}

	String ss(String url) {
		return "https://www.ss" + url.split("://m.")[1];
	}

	/**
	 * Sends only an ACTION_DOWN at (1,1) with no matching ACTION_UP. The main looper is then
	 * advanced 1200 ms, so work the activity posted with a delay up to that long runs before the
	 * caller asserts.
	 */
	void touch() {
		long now = SystemClock.uptimeMillis();
		web(R.id.webV1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
	}

	int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Calls onKeyDown directly, so no view sees the key event first.
	 */
	void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startLoadsStartPageThenItsPreview() {
		assertTrue(showedToast(" .. loading ...") && showedToast(" ..please wait.."));
		assertTrue(start.startsWith("https://www."));
		assertEquals(View.VISIBLE, visibility(R.id.Down));
		assertEquals(View.INVISIBLE, visibility(R.id.webV2));

		finishPage();

		// Only the host prefix changes here, since start has no "://m." for ss to split on.
		String preview = start.replace("://www.", "://www.ss");
		assertEquals(preview, activity.urlWeb2);
		assertEquals(preview, shadow(R.id.webV2).getLastLoadedUrl());
	}

	@Test
	public void touchLoadsVideoPreviewOnce() {
		finishPage();
		String preview = activity.urlWeb2;
		// On the start page a touch must not reload the preview.
		touch();
		assertEquals(preview, shadow(R.id.webV2).getLastLoadedUrl());

		shadow(R.id.webV1).pushEntryToHistory(video);
		touch();
		assertEquals(ss(video), activity.urlWeb2);
		assertEquals(ss(video), shadow(R.id.webV2).getLastLoadedUrl());

		WebViewClient client = shadow(R.id.webV2).getWebViewClient();
		touch();
		// A repeated touch on the same video page must leave the webV2 client instance unchanged.
		assertSame(client, shadow(R.id.webV2).getWebViewClient());
	}

	@Test
	public void downButtonOpensPreviewOnlyOnVideoPage() {
		finishPage();
		String preview = activity.urlWeb2;
		// Home is not a watch page, so Down must warn and leave the preview hidden and unreloaded.
		shadow(R.id.webV1).pushEntryToHistory(home);
		activity.findViewById(R.id.Down).performClick();
		assertTrue(showedToast(" Choose Video Frist"));
		assertEquals(View.INVISIBLE, visibility(R.id.webV2));
		assertEquals(preview, shadow(R.id.webV2).getLastLoadedUrl());

		shadow(R.id.webV1).pushEntryToHistory(video);
		activity.findViewById(R.id.Down).performClick();
		assertEquals(ss(video), shadow(R.id.webV2).getLastLoadedUrl());
		assertEquals(View.VISIBLE, visibility(R.id.webV2));
		assertEquals(View.VISIBLE, visibility(R.id.but1));
		assertEquals(View.INVISIBLE, visibility(R.id.Down));
	}

	@Test
	public void downButtonShowsPreviewAlreadyLoadedByTouch() {
		finishPage();
		shadow(R.id.webV1).pushEntryToHistory(video);
		touch();
		WebViewClient client = shadow(R.id.webV2).getWebViewClient();
		activity.findViewById(R.id.Down).performClick();
		// The same client instance shows Down reused the touch-loaded preview instead of setting
		// it up again.
		assertSame(client, shadow(R.id.webV2).getWebViewClient());
		assertEquals(View.VISIBLE, visibility(R.id.webV2));
		assertEquals(View.INVISIBLE, visibility(R.id.Down));
	}

	@Test
	public void backClosesPreviewThenWalksHistoryThenFinishes() {
		shadow(R.id.webV1).pushEntryToHistory(home);
		shadow(R.id.webV1).pushEntryToHistory(video);
		// With no preview open, back steps webV1 from video to home.
		back();
		assertEquals(home, web(R.id.webV1).getUrl());

		// The push lands after home, giving the history home then video again.
		shadow(R.id.webV1).pushEntryToHistory(video);
		finishPage();
		activity.findViewById(R.id.Down).performClick();

		// With the preview open, back only hides it and swaps the buttons; webV1 stays on video.
		back();
		assertEquals(View.INVISIBLE, visibility(R.id.webV2));
		assertEquals(View.INVISIBLE, visibility(R.id.but1));
		assertEquals(View.VISIBLE, visibility(R.id.Down));
		assertEquals(video, web(R.id.webV1).getUrl());

		back();
		assertEquals(home, web(R.id.webV1).getUrl());
		assertFalse(activity.isFinishing());

		// History is now at its first entry, so back finishes the activity.
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadInFirstViewIsHandedToAnotherApp() {
		shadow(R.id.webV1).pushEntryToHistory(home);
		shadow(R.id.webV1).pushEntryToHistory(video);
		String file = "https://files.example/clip.mp4";
		// A download in webV1 must open an ACTION_VIEW intent for the file and also move webV1
		// back from video to home.
		shadow(R.id.webV1).getDownloadListener().onDownloadStart(file, "UA", "", "video/mp4", 10);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(file), intent.getData());
		assertEquals(home, web(R.id.webV1).getUrl());
	}

	@Test
	public void downloadInPreviewIsQueuedUnderItsTitle() {
		finishPage();
		shadow(R.id.webV1).pushEntryToHistory(video);
		activity.findViewById(R.id.Down).performClick();
		// The title query value My+Clip%2FPart must come out as the file name My Clip_Part.mp4,
		// used for both the title and the Downloads destination.
		String file = "https://files.example/videoplayback?id=7&title=My+Clip%2FPart&redirect=1";
		// The cookie stored for the file URL must reappear as a "cookie" request header beside the
		// User-Agent.
		CookieManager.getInstance().setCookie(file, "session=42");
		shadow(R.id.webV2).getDownloadListener().onDownloadStart(file, "UA", "", "video/mp4", 10);

		DownloadManager.Request request = queued(1);
		assertEquals("My Clip_Part.mp4", shadowOf(request).getTitle());
		assertEquals("My Clip_Part.mp4", shadowOf(request).getDestination().getLastPathSegment());
		assertTrue(shadowOf(request).getDestination().getPath().contains(Environment.DIRECTORY_DOWNLOADS));
		assertEquals("video/mp4", shadowOf(request).getMimeType());
		List<Pair<String, String>> headers = shadowOf(request).getRequestHeaders();
		assertTrue(headers.contains(Pair.create("cookie", "session=42")));
		assertTrue(headers.contains(Pair.create("User-Agent", "UA")));
		assertTrue(showedToast("My Clip_Part.mp4") && showedToast("Downloading File ..."));
		assertEquals(View.INVISIBLE, visibility(R.id.webV2));
		assertEquals(View.INVISIBLE, visibility(R.id.but1));
		assertEquals(View.VISIBLE, visibility(R.id.Down));

		// A URL with no title query falls back to the name Video.mp4.
		shadow(R.id.webV2).getDownloadListener().onDownloadStart("https://files.example/clip", "UA", "", "video/mp4", 10);
		assertEquals("Video.mp4", shadowOf(queued(2)).getTitle());
	}

	/**
	 * Fails unless exactly count requests have been queued, then returns the latest one at index
	 * count - 1.
	 */
	DownloadManager.Request queued(int count) {
		ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(WeViewClass.DOWNLOAD_SERVICE));
		assertEquals(count, manager.getRequestCount());
		return manager.getRequest(count - 1);
	}

	@Test
	public void firstViewPageIsKeptAcrossRecreation() {
		shadow(R.id.webV1).pushEntryToHistory(video);
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// A second activity built from the saved bundle must reopen the saved webV1 page.
		WeViewClass restored = Robolectric.buildActivity(WeViewClass.class).setup(state).get();
		assertEquals(video, ((WebView) restored.findViewById(R.id.webV1)).getUrl());

		// Tearing down the first controller must destroy its webV1.
		controller.pause().stop().destroy();
		assertTrue(shadow(R.id.webV1).wasDestroyCalled());
	}
}
