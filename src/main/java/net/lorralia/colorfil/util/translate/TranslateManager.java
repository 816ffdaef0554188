/*
 * Loads the native library "native-lib" when the class is initialized and exposes one shared
 * instance, created lazily. Its native method returns a string from that library.
 */
package net.lorralia.colorfil.util.translate;

public class TranslateManager {
    static {
        System.loadLibrary("native-lib");
    }

    private static TranslateManager instance;
    private TranslateManager() {
    }
    public static TranslateManager getInstance() {
        if(instance == null) {
            instance = new TranslateManager();
        }
        return instance;
    }
    public native String getAPIKey();
}
