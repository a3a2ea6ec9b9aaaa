package unnamed;

public class AndroidRuntimeDetector {
    private Boolean cachedResult = null;

    /**
     * An AndroidRuntime should have a system property called "java.runtime.name" that starts with the
     * name "Android Runtime". We can use that to determine whether the current runtime is an
     * AndroidRuntime.
     */
    public boolean isAndroidRuntime() {
        // Computed on first call and cached. A missing property gives false. Concurrent first
        // calls may both read the property but store the same result.
        if (cachedResult == null) {
            String runtimeName = System.getProperty("java.runtime.name");
            cachedResult = runtimeName != null && runtimeName.startsWith("Android Runtime");
        }
        return cachedResult;
    }
}
