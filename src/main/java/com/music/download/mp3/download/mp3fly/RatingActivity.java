/*
 * Rating prompt with five star buttons. Stars 1–3 call thanks, and stars 4–5 call rate, which also
 * opens the app's store page. Both paths add one to "dwcount" in PREFS and close the screen.
 * SongsAdapter opens this screen only when dwcount equals 2, so either choice moves the count past
 * that value.
 */
package com.music.download.mp3.download.mp3fly;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class RatingActivity extends AppCompatActivity
{

	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.rating_activity);

			activity = this;

			findViewById(R.id.star_1).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						thanks();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			findViewById(R.id.star_2).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						thanks();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			findViewById(R.id.star_3).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						thanks();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			findViewById(R.id.star_4).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						rate();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			findViewById(R.id.star_5).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						rate();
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

	private void thanks()
	{
		try
		{
			SharedPreferences sharedpref = activity.getSharedPreferences("PREFS", MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedpref.edit();
			// apply saves in the background, but the in-memory value is updated at once, so a
			// later read in SongsAdapter sees the new count.
			editor.putInt("dwcount", sharedpref.getInt("dwcount", 0) + 1);
			editor.apply();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// In finally, so the prompt closes even when the count update throws.
				finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	private void rate()
	{
		try
		{
			SharedPreferences sharedpref = activity.getSharedPreferences("PREFS", MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedpref.edit();
			editor.putInt("dwcount", sharedpref.getInt("dwcount", 0) + 1);
			editor.apply();

			// The store page URL ends with this app's package name from getPackageName, e.g.
			// details?id= followed by the package.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Runs after the store intent is started, or after its failure, so the rating
				// screen never stays open.
				finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
