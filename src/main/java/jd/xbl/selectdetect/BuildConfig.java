package jd.xbl.selectdetect;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
