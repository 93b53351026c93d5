/*
 * Empty FileProvider subclass, so all behaviour comes from androidx's FileProvider.
 */
package com.music.download.mp3.download.mp3fly;

import androidx.core.content.FileProvider;

public class MyProvider extends FileProvider
{
}
