// Stand-in for the share parameters of Mob's OnekeyShare (cn.sharesdk.onekeyshare.e in this app's build of
// the SDK, served by no registry): what one share carries.
package cn.sharesdk.onekeyshare;

public class e {
	public String title;
	public String text;
	public String imagePath;
}
