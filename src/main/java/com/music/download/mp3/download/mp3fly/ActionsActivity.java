/*
 * Shows one song's title and time from the launching Intent and, when the download button is
 * pressed, fetches that song from the server on a background thread. The download runs in a fixed
 * order: request, file write, counter update, then player launch. The first failure stops the rest
 * and is only printed, so the user sees nothing and no partial step is rolled back.
 */
package com.music.download.mp3.download.mp3fly;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ActionsActivity extends AppCompatActivity
{

	/**
	 * Set in onCreate and read by the download thread, which needs a Context for the files
	 * directory, preferences and starting the player.
	 */
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.actions_activity);

			activity = this;
			((TextView) findViewById(R.id.title_view)).setText(getIntent().getStringExtra("title"));
			((TextView) findViewById(R.id.time_view)).setText(getIntent().getStringExtra("time"));

			findViewById(R.id.download).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// The code is read from the Intent's "code" extra at each click rather
						// than once at creation.
						download(getIntent().getStringExtra("code"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void download(final String code)
	{
		// Each click starts its own thread, so repeated clicks run parallel downloads that write
		// the same file.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Request request = new Request.Builder().url(MainActivity.SERVER + "download?code=" + Uri.encode(code) + "&uid=" + MainActivity.DEVICE_ID).header("Authorization", MainActivity.generateSessionToken()).build();
					Response response = new OkHttpClient().newCall(request).execute();
					// A non-2xx status jumps to the catch below, so nothing is saved, counted or
					// played.
					if (!response.isSuccessful())
						throw new Exception("Download failed: " + response.code());

					// The file is named after the raw code, e.g. songs/a1.mp3 under the app's
					// files directory; an earlier download of the same code is overwritten.
					File file = new File(activity.getFilesDir(), "songs/" + code + ".mp3");
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					// The whole body is held in memory before writing.
					out.write(response.body().bytes());
					out.close();

					SharedPreferences sharedpref = activity.getSharedPreferences("PREFS", MODE_PRIVATE);
					// The count rises only after the file is fully written; a missing key counts
					// from 0.
					sharedpref.edit().putInt("dwcount", sharedpref.getInt("dwcount", 0) + 1).apply();

					activity.startActivity(new Intent(Intent.ACTION_VIEW)
							.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file), "audio/mpeg")
							.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
}
