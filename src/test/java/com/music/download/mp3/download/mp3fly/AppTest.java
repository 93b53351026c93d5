/*
 * Robolectric tests that drive the app's activities against a MockWebServer. Network work runs on
 * background threads, so static helpers alternately advance the main looper and sleep in real time
 * until an activity starts or a list fills. serve queues response bodies in the order requests
 * will consume them, and points the static MainActivity.SERVER and DEVICE_ID at the mock. Tests
 * share that static state, so each test sets the IS_ENABLED, REDIRECT or SERVER values it depends
 * on.
 */
package com.music.download.mp3.download.mp3fly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	MockWebServer server = new MockWebServer();

	/**
	 * Advances simulated main-looper time so posted callbacks run, then sleeps real time so
	 * background threads make progress.
	 */
	static void idle() throws Exception
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(50);
	}

	/**
	 * Polls up to 300 times, at least 15 s of real sleep in all. Returns the first started Intent,
	 * which is taken off the shadow's queue, so a second call waits for the next start.
	 */
	static Intent next(Activity activity) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null)
				return intent;
		}
		throw new AssertionError("no activity started");
	}

	static String started(Activity activity) throws Exception
	{
		return next(activity).getComponent().getClassName();
	}

	/**
	 * Submits the query, waits until the list gets an adapter, then idles once more so the rows
	 * are laid out before callers read children.
	 */
	static RecyclerView searched(MainActivity activity, String query) throws Exception
	{
		((SearchView) activity.findViewById(R.id.search)).setQuery(query, true);
		RecyclerView list = activity.findViewById(R.id.songs_list);
		for (int i = 0; i < 300 && list.getAdapter() == null; i++)
			idle();
		idle();
		return list;
	}

	/**
	 * Each queued body answers one request in order; SERVER becomes the mock's root URL with a
	 * trailing slash, and "u1" is the uid the path assertions expect.
	 */
	void serve(String... bodies)
	{
		for (String body : bodies)
			server.enqueue(new MockResponse().setBody(body));
		MainActivity.SERVER = server.url("/").toString();
		MainActivity.DEVICE_ID = "u1";
	}

	@Test
	public void startUpRetriesFetchSetsConfigAndKeepsDeviceId() throws Exception
	{
		// The first body is unparsable, forcing a retry; the second enables the app for the first
		// launch; the third marks it dead for the second launch. The property pointing at the
		// mock's /settings/0 is where the config is fetched from.
		serve("not json", "{isDead:false,isEnabled:true,redirectURL:'https://r.example/'}", "{isDead:true,isEnabled:false,redirectURL:''}");
		System.setProperty("config.url", server.url("/settings/0").toString());
		System.setProperty("songs.server", "http://localhost/");
		PreloadingActivity preloading = Robolectric.setupActivity(PreloadingActivity.class);
		Thread.sleep(500);
		// Fewer than two requests after half a second means the retry after the bad body is
		// delayed rather than immediate.
		assertTrue(server.getRequestCount() < 2);
		assertEquals(MainActivity.class.getName(), started(preloading));
		assertTrue(MainActivity.IS_ENABLED);
		assertEquals("https://r.example/", MainActivity.REDIRECT);
		// SERVER comes from the songs.server property, not from the mock that serve set.
		assertEquals("http://localhost/", MainActivity.SERVER);
		String id = MainActivity.DEVICE_ID;
		// Clearing the static and then getting the same id after the next start shows the id is
		// kept outside this field across launches.
		MainActivity.DEVICE_ID = null;

		assertEquals(DeadActivity.class.getName(), started(Robolectric.setupActivity(PreloadingActivity.class)));
		assertFalse(MainActivity.IS_ENABLED);
		assertEquals(id, MainActivity.DEVICE_ID);
	}

	@Test
	public void closedScreenOpensRedirect() throws Exception
	{
		MainActivity.REDIRECT = "https://r.example/";
		DeadActivity activity = Robolectric.setupActivity(DeadActivity.class);
		activity.findViewById(R.id.redirect).performClick();
		Intent intent = next(activity);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://r.example/", intent.getDataString());
	}

	@Test
	public void searchAsksOnlyWhenEnabledAndListsSongs() throws Exception
	{
		serve("[{title:'Love Song',time:'3:05',code:'a1'}]");
		MainActivity.IS_ENABLED = false;
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((SearchView) activity.findViewById(R.id.search)).setQuery("love", true);
		// Checked at once: with IS_ENABLED false the submit sends nothing, so the mock's single
		// body is left for the next search.
		assertEquals(0, server.getRequestCount());

		MainActivity.IS_ENABLED = true;
		RecyclerView list = searched(activity, "love song");
		RecordedRequest request = server.takeRequest();
		// The space becomes %20 in the query parameter, and source=0 comes before it.
		assertEquals("/search?source=0&query=love%20song&uid=u1", request.getPath());
		assertTrue(request.getHeader("Authorization").startsWith("Basic "));
		TextView title = list.getChildAt(0).findViewById(R.id.title_view);
		TextView time = list.getChildAt(0).findViewById(R.id.time_view);
		assertEquals("Love Song 3:05", title.getText() + " " + time.getText());
	}

	@Test
	public void emptyOrFailedSearchIsShownAfterTwoRetries() throws Exception
	{
		// The first search uses the three "[]" bodies, one try plus two retries, and ends with an
		// empty list; the second search uses the three "x" bodies and ends in a toast.
		serve("[]", "[]", "[]", "x", "x", "x");
		MainActivity.IS_ENABLED = true;
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RecyclerView list = searched(activity, "none");
		assertEquals(3, server.getRequestCount());
		assertEquals(0, list.getAdapter().getItemCount());

		((SearchView) activity.findViewById(R.id.search)).setQuery("none", true);
		for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++)
			idle();
		assertEquals("Search failed", ShadowToast.getTextOfLatestToast());
		assertEquals(6, server.getRequestCount());
	}

	@Test
	public void sessionTokenIsEncryptedTimeOfNow() throws Exception
	{
		// The token is "Basic " plus Base64 of "songs.example:" followed by Base64 of the
		// AES-CTR-encrypted epoch seconds; 14 is the length of "songs.example:".
		String user = new String(Base64.getDecoder().decode(MainActivity.generateSessionToken().replaceFirst("^Basic ", "")));
		assertTrue(user.startsWith("songs.example:"));
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"), new IvParameterSpec("sdfghjkl;zxcvbnm".getBytes()));
		long time = Long.parseLong(new String(cipher.doFinal(Base64.getDecoder().decode(user.substring(14)))));
		// Allows 5 seconds of drift between token creation and this check.
		assertEquals(System.currentTimeMillis() / 1000, time, 5);
	}

	@Test
	public void tapOpensActionsOrRatingAtTwoDownloads() throws Exception
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		SongsAdapter adapter = new SongsAdapter(Arrays.asList(new Song("Love Song", "3:05", "a1")), activity);
		// The FrameLayout only serves as a parent for inflation; view type 0 is the adapter's only
		// one used here.
		SongsAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
		adapter.onBindViewHolder(holder, 0);
		holder.itemView.performClick();
		Intent intent = next(activity);
		assertEquals(ActionsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Love Song 3:05 a1", intent.getStringExtra("title") + " " + intent.getStringExtra("time") + " " + intent.getStringExtra("code"));

		// With fresh preferences the first tap saw a count of 0; at 2 the same row opens
		// RatingActivity instead.
		activity.getSharedPreferences("PREFS", 0).edit().putInt("dwcount", 2).commit();
		holder.itemView.performClick();
		assertEquals(RatingActivity.class.getName(), started(activity));
	}

	@Test
	public void downloadSavesCountsAndPlaysThroughProvider() throws Exception
	{
		serve("song bytes");
		// No "time" extra is given, so only the title is checked on screen.
		Intent start = new Intent().putExtra("title", "Love Song").putExtra("code", "a1");
		ActionsActivity activity = Robolectric.buildActivity(ActionsActivity.class, start).setup().get();
		assertEquals("Love Song", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
		activity.findViewById(R.id.download).performClick();

		Intent intent = next(activity);
		RecordedRequest request = server.takeRequest();
		assertEquals("/download?code=a1&uid=u1", request.getPath());
		assertTrue(request.getHeader("Authorization").startsWith("Basic "));
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("audio/mpeg", intent.getType());
		assertEquals("content://com.music.download.mp3.download.mp3fly.provider/songs/a1.mp3", intent.getDataString());
		// The flags must be exactly the read grant, with no others added.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
		// Reading through the content resolver proves the provider maps the URI back to the saved
		// file.
		assertEquals("song bytes", new String(activity.getContentResolver().openInputStream(intent.getData()).readAllBytes()));
		assertEquals(1, activity.getSharedPreferences("PREFS", 0).getInt("dwcount", 0));
	}

	@Test
	public void ratingCountsAndOpensStoreOnlyForHighStars() throws Exception
	{
		RatingActivity activity = Robolectric.setupActivity(RatingActivity.class);
		activity.findViewById(R.id.star_1).performClick();
		assertTrue(activity.isFinishing());
		// A low rating finishes the screen without starting anything.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity = Robolectric.setupActivity(RatingActivity.class);
		activity.findViewById(R.id.star_5).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("https://play.google.com/store/apps/details?id=com.music.download.mp3.download.mp3fly", next(activity).getDataString());
		// The two star taps in this test leave dwcount at 2.
		assertEquals(2, activity.getSharedPreferences("PREFS", 0).getInt("dwcount", 0));
	}
}
