/*
 * Shared string constants: a log tag, a default directory path, two file names and a default
 * download URL.
 */
package cz.mivavel.mtkepogpsfixer;

public class Constants {
    public static final String APP_LOG_TAG = "mtkepogpsfixer";
    public static final String DEFAULT_PATH = "/data/misc";
    public static final String EPO_MD5 = "EPO.MD5";
    public static final String EPO_DAT = "EPO.DAT";
    public static final String EPO_DEFAULT_URL = "http://epodownload.mediatek.com";
}
