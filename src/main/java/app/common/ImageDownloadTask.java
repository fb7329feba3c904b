/*
 * Runnable that downloads each image URL of a PromoInfo into an external-storage directory named
 * after the promo's URL, one HTTP request per image, in sequence. A failure on one image is
 * printed and the loop moves on to the next.
 */
package app.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.download.PromoInfo;

final class ImageDownloadTask
		implements Runnable
{
	final PromoInfo promoInfo;

	ImageDownloadTask(PromoInfo promoInfo)
	{
		this.promoInfo = promoInfo;
	}

	@Override
	public final void run()
	{
		for (String imageUrl : this.promoInfo.getImgs())
		{
			String url = this.promoInfo.getUrl();
			// Saved under the directory for the promo URL, keeping the image's file name
			String dirPath = AppUtils.getExternalDir(url);
			File targetFile = new File(dirPath + imageUrl.substring(imageUrl.lastIndexOf("/")));
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			try
			{
				File parent = targetFile.getCanonicalFile().getParentFile();
				// Skips any image whose resolved target would not sit directly in the promo
				// directory.
				if (parent == null || !parent.equals(new File(dirPath).getCanonicalFile()))
					continue;
				connection = (HttpURLConnection)new URL(imageUrl).openConnection();
				inputStream = connection.getInputStream();
				// The file is created before the response code is checked, so a response other
				// than 200 leaves an empty file.
				outputStream = new FileOutputStream(targetFile);
				byte[] buffer = new byte[256];
				connection.connect();
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					while (true)
					{
						int read = inputStream.read(buffer);
						// read returns -1 at the end of the stream, which ends the copy.
						if (read <= 0)
							break;
						outputStream.write(buffer, 0, read);
					}
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			finally
			{
				try
				{
					if (outputStream != null)
						outputStream.close();
					if (inputStream != null)
						inputStream.close();
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				if (connection != null)
					connection.disconnect();
			}
		}
	}
}
