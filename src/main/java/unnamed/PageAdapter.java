/*
 * Feeds a ViewPager from a controller list. Each position's controller is the pager's key object:
 * its content view is moved into the container when the page is made and taken out when it is
 * destroyed, and isViewFromObject matches a view to a key by that same content view. Titles come
 * from the channel list at the same index.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.evtanix.android.ui.framework.UIControllerList;

import java.util.ArrayList;

/**
 * The pager of a page container whose pages are channels (news, quote lists): one page per
 * controller, its content view shown at its position, titled by its channel.
 */
public class PageAdapter extends PagerAdapter {

    private final UIControllerList pages;
    private final ArrayList<ChannelModel> channels;

    public PageAdapter(UIControllerList pages, ArrayList<ChannelModel> channels) {
        this.pages = pages;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        // A null controller list gives an empty pager.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseTabPage page = pages.getController(position);
        View view = page != null ? page.getContentView() : null;
        if (view != null) {
            // addView throws if the view still has a parent, so a view left in another container
            // is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        // The key is the controller itself and may be null; a null key matches no view.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof BaseTabPage) {
            View view = ((BaseTabPage) object).getContentView();
            if (view != null) {
                container.removeView(view);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof BaseTabPage && ((BaseTabPage) object).getContentView() == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end of the channel list get a null title, so that list may be shorter
        // than the page list.
        return channels != null && position < channels.size() ? channels.get(position).getTitle() : null;
    }
}
