package jp.welrera.kurohige.second.gply;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
