/*
 * Runs an ImageDownloadTask for the promo on a new background thread.
 */
package app.common;

import app.download.PromoInfo;

public final class DownloadLauncher
{
	public static void start(PromoInfo promoInfo)
	{
		new Thread(new ImageDownloadTask(promoInfo)).start();
	}
}
