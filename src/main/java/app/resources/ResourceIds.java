package app.resources;

/**
 * Fields are public, static and not final, so any code can reassign them at runtime.
 */
public abstract class ResourceIds {
	public static int firstResId = 0x7f070060;
	public static int secondResId = 0x7f070062;
	public static int thirdResId = 0x7f070063;
	public static int fourthResId = 0x7f070064;
	public static int fifthResId = 0x7f070067;
}
