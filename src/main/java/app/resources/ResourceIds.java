/*
 * Five public, non-final static int identifiers for user name, points, login title, login subtitle
 * and hint.
 */
package app.resources;

public abstract class ResourceIds {
	public static int userNameId = 0x7f070060;
	public static int pointsId = 0x7f070062;
	public static int loginTitleId = 0x7f070063;
	public static int loginSubId = 0x7f070064;
	public static int hintId = 0x7f070067;
}
