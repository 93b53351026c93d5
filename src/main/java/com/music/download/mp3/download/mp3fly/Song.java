/*
 * Holds one search result: its title, time text, and code.
 */
package com.music.download.mp3.download.mp3fly;

public class Song
{
	String title;
	String time;
	String code;

	Song(String title, String time, String code)
	{
		this.title = title;
		this.time = time;
		this.code = code;
	}
}
