/* Stand-in for the vendor's libMP4v2 native library: MyApplication only loads it
 * (System.loadLibrary("MP4v2")); recording is written in Java by the com.fh.lib stand-in. */
int mp4v2_stand_in(void) { return 0; }
