package app.BraroTro;

public final class Manifest {
     
	/**
	 * Permission name strings referenced as Manifest.permission.
	 */
	public static final class permission {
	       
		// to block other apps from getting our push broadcast
		public static final String C2D_MESSAGE = "com.seubeatplayermusic.megaweb.permission.C2D_MESSAGE";
		
		public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
	}
	
}
