/*
 * Pages through a list of prebuilt views that are never recreated. instantiateItem attaches the
 * view at a position and returns the view itself as the page key, isViewFromObject matches by
 * identity, and destroyItem detaches that view again.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewListPagerAdapter extends PagerAdapterBase {
    private List<View> views = new ArrayList<View>();

    public ViewListPagerAdapter(){

    }

    public void addView(View view){
        views.add(view);
        // Notifies so the pager picks up the new page count.
        notifyDataSetChanged();
    }

    public View getViewAt(int index){
        if (views != null && index < views.size() ) {
            return views.get(index);
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position past the end returns null and attaches nothing.
        if (views != null && position < views.size() ) {
            View view = views.get(position);
            if (view != null) {
                container.addView(view);
            }

            return view;
        }

        return null;
    }


    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            View view = (View)object;
            container.removeView(view);
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
