package in.galbeza.yhjf;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
