/*
 * Exposes one eagerly created instance that owns an AndroidRuntimeDetector. isAndroid() asks that
 * single detector, which reads the java.runtime.name property once and then reuses its cached
 * answer.
 */
package unnamed;

/**
 * Tells whether the code runs on the Android runtime.
 */
public class AndroidPlatform {
    private static AndroidPlatform INSTANCE = new AndroidPlatform();

    public static AndroidPlatform getInstance() {
        return INSTANCE;
    }
    private AndroidRuntimeDetector runtimeDetector;

    private AndroidPlatform(){
        runtimeDetector = new AndroidRuntimeDetector();
    }

    public static boolean isAndroid(){
        return getInstance().runtimeDetector.isAndroidRuntime();
    }
}
