/*
 * Single callback reporting progress as a current amount against a total.
 */
package unnamed;

/**
 * 进度回调
 *
 */
public interface ProgressListener2 {
    void onProgress(int current, int total);
}
