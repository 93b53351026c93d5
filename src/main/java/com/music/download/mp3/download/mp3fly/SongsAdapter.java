/*
 * Shows each Song as a song_layout row with its title and time. A row click reads "dwcount" from
 * PREFS: exactly 2 opens RatingActivity, and any other value opens ActionsActivity with the song's
 * title, time and code as extras. RatingActivity raises that count, so the rating prompt replaces
 * one click, and later clicks reach ActionsActivity. The song list is kept as the same List passed
 * in, not a copy.
 */
package com.music.download.mp3.download.mp3fly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.ViewHolder>
{

	private List<Song> mSongs;
	private Activity activity;

	public class ViewHolder extends RecyclerView.ViewHolder
	{

		public TextView titleView;
		public TextView timeView;
		public View parentView;

		public ViewHolder(View itemView)
		{
			super(itemView);

			try
			{
				parentView = itemView;
				titleView = itemView.findViewById(R.id.title_view);
				timeView = itemView.findViewById(R.id.time_view);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public SongsAdapter(List<Song> songs, Activity activity)
	{
		mSongs = songs;
		this.activity = activity;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Stays null if inflation or holder creation throws, and that null is what gets returned.
		ViewHolder viewHolder = null;
		try
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			// Inflate the custom layout
			View songView = inflater.inflate(R.layout.song_layout, parent, false);

			// Create a new holder instance
			viewHolder = new ViewHolder(songView);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position)
	{
		try
		{
			// The song is captured as final so the click listener below uses the song bound at
			// this position.
			final Song song = mSongs.get(position);

			viewHolder.titleView.setText(song.title);
			viewHolder.timeView.setText(song.time);

			// Rows are recycled, so the listener is replaced on every bind to point at the current
			// song.
			viewHolder.parentView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						SharedPreferences sharedpref = activity.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
						// Only a count of exactly 2 shows the prompt, and the tapped song is not
						// opened on that click. The count is never changed here.
						if (sharedpref.getInt("dwcount", 0) == 2)
						{						
							Intent intent = new Intent(activity, RatingActivity.class);
							activity.startActivity(intent);
						}
						else
						{	
							Intent intent = new Intent(activity, ActionsActivity.class).putExtra("title", song.title).putExtra("time", song.time).putExtra("code", song.code);
							activity.startActivity(intent);					
						}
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

	@Override
	public int getItemCount()
	{
		// mSongs must be non-null, since its size is read directly.
		return mSongs.size();
	}
}
