package app.common;

/**
 * Stand-in for the app's key decoder. It decodes nothing: every call fails, so AppUtils.loadKey
 * throws as it does for a bad key.
 */
public final class KeyCodec
{
	public static String decode(String text, String key)
	{
		throw new UnsupportedOperationException("no key decoder in this build");
	}
}
