/*
 * Holds one image's display state: its name, path, bitmap, size, selection and label marking.
 * Read-only getters expose the fields, and a validity check tests them.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageItem {

    /**
     * 选中状态
     */
    private boolean checked;

    /**
     * 图片名字
     */
    private String name;

    /**
     * 图片路径
     */
    private String path;

    /**
     * 图片Bitmap
     */
    private Bitmap bitmap;

    /**
     * 图片宽度
     */
    private int width = -1;

    /**
     * 图片高度
     */
    private int height = -1;

    /**
     * 标注状态
     */
    private boolean marked = false;

    /**
     * 标注内容
     */
    private String label = null;

    public boolean isChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isMarked() {
        return marked;
    }

    public String getLabel() {
        return label;
    }
    
    /**
     * 判断此条目的资料是否ok
     * @return 判断结果
     */
    public boolean isValid() {
        // Fails on a missing or recycled bitmap, or on a name or path that is null or blank after
        // trimming; a name of three spaces trims to length 0 and gives false.
        if (bitmap == null || bitmap.isRecycled() || name == null || name.trim().length() <= 0
                || path == null || path.trim().length() <= 0) {
            return false;
        }
        return true;
    }
}
