/*
 * Holds app-wide settings as mutable static fields that any code can read or overwrite. It also
 * builds the download directory path from external storage and the folder name.
 */
package TheConfig;

import MyClasses.PromotedApp;

import android.os.Environment;

public class Config {
	
	public static String dropShipingLink = "http://apps-host.example/apps/dropshiping/shop-index.html";

	public static String songsLink = "http://apps-host.example";
	/**
	 * Computed once when the class initializes, so reassigning songsLink later leaves searchLink
	 * and configLink unchanged.
	 */
	public static String searchLink = songsLink + "/apps/api/mp3search.php";
	public static String configLink = songsLink + "/apps/api/mp3AppConfig.php";
	public static String privacyLink = "http://apps-host.example/apps/policy/aviso_legal.html";

	public static String searchKeyword = "";

	public static int headerPlayerStyle = 1;

	public static boolean listenOnly = true;

	public static String downloadFolderName = "My Music";

	public static int interRate = 4;
	
	/**
	 * Agrees with the five tab positions below, numbered 0 through 4.
	 */
	public static int tabsSize = 5;
	
	public static boolean blocked = false;

	public static PromotedApp promoteApp;
	
	/* tab positions */
	public static int MyLibPos = 0;
	public static int ExplorerPos = 1;
	public static int SearchPos = 2;
	public static int AlbPos = 3;
	public static int LocalMusic = 4;
	
	public static int selectedTab = 0;

	public static int bannerPosition = 2;
	
	public static int adb = 0; 

	public static String getDownloadFolderPath() {
		// With the default folder name this yields the external storage root followed by "/My
		// Music".
		return Environment.getExternalStorageDirectory().getPath() + "/" + downloadFolderName;
	}
}
