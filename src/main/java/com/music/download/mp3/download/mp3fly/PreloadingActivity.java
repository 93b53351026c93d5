/*
 * Launch screen that downloads the remote JSON config on a background thread and copies its flags
 * into MainActivity's static fields. It then loads or creates a persistent device id and opens
 * MainActivity, or DeadActivity when isDead is true. Any exception along the way waits one second
 * and repeats the whole fetch on a new thread with no retry limit, so nothing opens until one
 * fetch fully succeeds.
 */
package com.music.download.mp3.download.mp3fly;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PreloadingActivity extends AppCompatActivity
{

	Activity activity;
	private static final String JSON_URL = "https://config.example/settings/0";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		try
		{

			activity = this;
			setContentView(R.layout.preloading_activity);

			fetchJSONData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	private void fetchJSONData()
	{
		try
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						OkHttpClient client = new OkHttpClient.Builder()
								.retryOnConnectionFailure(true)
								.connectTimeout(15, TimeUnit.SECONDS)
								.writeTimeout(15, TimeUnit.SECONDS)
								.readTimeout(15, TimeUnit.SECONDS)
								.callTimeout(15, TimeUnit.SECONDS).build();

						// When the config.url system property is set, its value replaces JSON_URL.
						Request request = new Request.Builder().url(System.getProperty("config.url", JSON_URL)).build();
						Response response = client.newCall(request).execute();
						String res = response.body().string();

						JSONObject json = new JSONObject(res);

						// getBoolean and getString throw when a key is missing or has the wrong
						// type, which sends control to the retry path below.
						MainActivity.IS_DEAD = json.getBoolean("isDead");
						MainActivity.IS_ENABLED = json.getBoolean("isEnabled");
						MainActivity.REDIRECT = json.getString("redirectURL");
						// Without the songs.server property, the host is chosen by current
						// milliseconds mod 21, giving 0 to 20. For example, 1000 ms gives 1000 %
						// 21 = 13, so the host begins "se13".
						MainActivity.SERVER = System.getProperty("songs.server", "https://se" + System.currentTimeMillis() % 21 + ".songs.example/");

						SharedPreferences prefs = activity.getSharedPreferences("DEVICE_DATA", MODE_PRIVATE);

						// The id is created once, as the Base64 of the millisecond time's digits,
						// and then reused from DEVICE_DATA on every later launch.
						String id = prefs.getString("DEVICE_ID", null);
						if (id == null)
						{

							id = Base64.encodeToString(String.valueOf(System.currentTimeMillis()).getBytes(), Base64.NO_WRAP);

							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("DEVICE_ID", id);
							// commit writes synchronously, which is acceptable here because this
							// runs off the main thread.
							editor.commit();

							MainActivity.DEVICE_ID = id;
						}
						else
						{
							MainActivity.DEVICE_ID = id;
						}

						System.out.println(MainActivity.DEVICE_ID);


						if (!MainActivity.IS_DEAD)
							activity.startActivity(new Intent(activity, MainActivity.class));
						else
							activity.startActivity(new Intent(activity, DeadActivity.class));

					}
					catch (Exception e)
					{
						// Pauses one second, then fetchJSONData starts a new thread, so failures
						// repeat until a fetch succeeds.
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException ie)
						{
						}
						fetchJSONData();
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
}
