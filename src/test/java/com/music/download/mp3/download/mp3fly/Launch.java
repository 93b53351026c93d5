package com.music.download.mp3.download.mp3fly;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The app's start in its host, Robolectric: starts PreloadingActivity, then the screen that it asks for, and prints it.
// With -Dquery=WORDS it then searches for WORDS on MainActivity and prints the screen again.
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		Intent intent = AppTest.next(Robolectric.setupActivity(PreloadingActivity.class));
		// Robolectric does not open started screens itself, so the chosen class is built here with
		// the same intent and its extras.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		print(screen);
		if (System.getProperty("query") != null)
		{
			// The cast holds only when start-up chose MainActivity.
			AppTest.searched((MainActivity) screen, System.getProperty("query"));
			print(screen);
		}
	}

	static void print(Activity screen)
	{
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Prints every non-empty TextView, buttons included, depth first in child order.
	 */
	static void print(View view)
	{
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i));
	}
}
