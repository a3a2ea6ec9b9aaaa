package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义变量的索引范围
 * On each frame id constant of PageFrameIds: the page type (navId) that menu nodes carry and the
 * layout a page of that type inflates.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PageFrame {
    // Kept at runtime on fields so it can be read through reflection.
    int navId();
    int layoutRes();
}
