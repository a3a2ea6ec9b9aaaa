package unnamed;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Common base of the app's ViewPager adapters (home page entries, ad banners, market table pages,
 * news images, the guide). Each subclass supplies its pages; the pager contract is androidx's.
 */
public abstract class PagerAdapterBase extends PagerAdapter {
}
