/*
 * Shows the closed-app screen, reached (per the tests) when the config marks the app dead; its
 * single button opens the static MainActivity.REDIRECT address through ACTION_VIEW, and any
 * failure in setup or on click is only printed.
 */
package com.music.download.mp3.download.mp3fly;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class DeadActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.dead_activity);

			findViewById(R.id.redirect).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.REDIRECT)));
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
}
