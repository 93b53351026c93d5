/*
 * Shows a search box over a song list with an ad banner, and runs each submitted query on a
 * background thread against the remote search server. The static fields are filled from remote
 * config by PreloadingActivity before this screen opens, and searches are ignored until IS_ENABLED
 * is true. Each request carries the device id and a fresh time-based Authorization token. The JSON
 * reply becomes Song objects handed to a new SongsAdapter. Empty or failed replies are retried
 * through the shared searchRetries counter before the result or an error is shown.
 */
package com.music.download.mp3.download.mp3fly;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;

public class MainActivity extends AppCompatActivity
{

	private AdView mAdView;
	/**
	 * Counts consecutive empty or failed attempts for the current query. Every search thread reads
	 * and writes it, and it is reset to 0 once a list or an error is shown.
	 */
	private int searchRetries = 0;
	private Activity activity;
	private RecyclerView songRecyclerView;
	private InterstitialAd mInterstitialAd;

	/**
	 * Set by PreloadingActivity from the remote config and device preferences before it starts
	 * this activity.
	 */
	public static boolean IS_DEAD;
	public static boolean IS_ENABLED;
	public static String REDIRECT;
	public static String DEVICE_ID;
	public static String SERVER;
	public static int INTERSTITIALS;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.main_activity);

			activity = this;
			songRecyclerView = findViewById(R.id.songs_list);

			//Init admob
			MobileAds.initialize(this, new OnInitializationCompleteListener()
			{
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus)
				{
				}
			});
			mAdView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			((SearchView) findViewById(R.id.search)).setOnQueryTextListener(new SearchView.OnQueryTextListener()
			{

				@Override
				public boolean onQueryTextSubmit(String s)
				{
					try
					{
						// Returning false in every case leaves the submit to the SearchView's
						// default handling.
						if (!IS_ENABLED)
							return false;

						search(s);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					return false;
				}

				@Override
				public boolean onQueryTextChange(String s)
				{
					return false;
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	private void search(String query)
	{
		try
		{
			// The network call runs off the main thread, and every view change is posted back with
			// runOnUiThread.
			new Thread()
			{
				@Override
				public void run()
				{
					final List<Song> songList = new ArrayList<>();
					try
					{
						// Hides the old list and shows the spinner before the request, so stale
						// results are not visible while loading.
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									songRecyclerView.setVisibility(View.GONE);
									activity.findViewById(R.id.search_progress).setVisibility(View.VISIBLE);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});

						// Waits one second before every request, including each retry, since
						// retries re-enter search.
						Thread.sleep(1000);
						OkHttpClient client = new OkHttpClient.Builder()
								.retryOnConnectionFailure(true)
								.connectTimeout(20, TimeUnit.SECONDS)
								.writeTimeout(20, TimeUnit.SECONDS)
								.readTimeout(20, TimeUnit.SECONDS)
								.callTimeout(20, TimeUnit.SECONDS).build();

						// For a query "a b" the URL ends in search?source=0&query=a%20b&uid=
						// followed by DEVICE_ID. The token is regenerated per request because it
						// embeds the current time.
						Request request = new Request.Builder().url(SERVER + "search?source=0&query=" + Uri.encode(query) + "&uid=" + DEVICE_ID).header("Authorization", generateSessionToken()).build();
						okhttp3.Response response = client.newCall(request).execute();

						String res = response.body().string();

						JSONArray ar = new JSONArray(res);

						for (int i = 0; i < ar.length(); i++)
						{
							// Every element must have string fields title, time and code. A
							// missing field throws JSONException, which the catch below counts as
							// a failed attempt.
							songList.add(new Song(ar.getJSONObject(i).getString("title"), ar.getJSONObject(i).getString("time"), ar.getJSONObject(i).getString("code") ));
						}

						// An empty result is retried up to two times before being shown
						if (songList.size() > 0 || searchRetries++ >= 2)
						{
							searchRetries = 0;
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										activity.findViewById(R.id.search_progress).setVisibility(View.GONE);

										SongsAdapter adapter = new SongsAdapter(songList, activity);
										songRecyclerView.setAdapter(adapter);
										songRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
										songRecyclerView.setVisibility(View.VISIBLE);

									}
									catch (Exception e)
									{
										e.printStackTrace();

									}
								}
							});
						}
						else
						{
							// Starts a fresh thread for the same query, and this thread then ends.
							search(query);
						}


					}
					catch (Exception e)
					{
						// A failed search is retried up to two times before an error is shown
						if (searchRetries++ < 2)
							search(query);
						else
						{
							searchRetries = 0;
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									activity.findViewById(R.id.search_progress).setVisibility(View.GONE);
									Toast.makeText(activity, "Search failed", Toast.LENGTH_SHORT).show();
								}
							});
						}
						e.printStackTrace();
					}
				}
			}.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Encrypts the current Unix time in seconds with AES/CTR and Base64-encodes the ciphertext. It
	 * places that after a fixed name and a colon, Base64-encodes the pair and prefixes "Basic ",
	 * the HTTP Basic header form. CTR without padding keeps the ciphertext the same length as the
	 * digits, so ten digits give ten bytes and 16 Base64 characters. If any step throws, the empty
	 * string is returned and sent as the header.
	 */
	public static String generateSessionToken()
	{
		String token = "";
		try
		{

			//Create cipher
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"), new IvParameterSpec("sdfghjkl;zxcvbnm".getBytes()));

			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

			token = "Basic " + Base64.encodeToString(("songs.example:" + Base64.encodeToString(
					cipher.doFinal(
							timestamp.getBytes()
					),
					Base64.NO_WRAP
			)).getBytes(), Base64.NO_WRAP);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return token;
	}
}
