package app.download;

import java.util.List;

// One promo: the folder its images go in and the addresses of those images
public final class PromoInfo
{
	private final String url;
	private final List<String> imgs;

	public PromoInfo(String url, List<String> imgs)
	{
		this.url = url;
		this.imgs = imgs;
	}

	public String getUrl()
	{
		return this.url;
	}

	public List<String> getImgs()
	{
		return this.imgs;
	}
}
