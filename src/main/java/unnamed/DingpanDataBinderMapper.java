/*
 * Maps this module's six layout resources to their data-binding classes. getDataBinder turns an
 * Android layout id into a local constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the
 * root view's tag against the expected "layout/<name>_0" string before building the binding.
 * getLayoutId runs the reverse lookup from tag to layout id. collectDependencies adds the base
 * adapters mapper of the data-binding library.
 */
package unnamed;

import androidx.databinding.DataBinderMapper;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DingpanDataBinderMapper extends DataBinderMapper {
  private static final int LAYOUT_DIALOGTCPMOCKCONFIG = 1;

  private static final int LAYOUT_ITEMDINGPANSETTINGCODE = 2;

  private static final int LAYOUT_ITEMTCPMOCKVIEW = 3;

  private static final int LAYOUT_LAYOUTSETTINGDINGPAN = 4;

  private static final int LAYOUT_PAGESETTINGDINGPAN = 5;

  private static final int LAYOUT_VIEWDINGPANADBAR = 6;

  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, and 0 here
   * means the layout does not belong to this mapper.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.evtanix.android.futures.R.layout.dialog_tcp_mock_config, LAYOUT_DIALOGTCPMOCKCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.evtanix.android.futures.R.layout.item_dingpan_setting_code, LAYOUT_ITEMDINGPANSETTINGCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.evtanix.android.futures.R.layout.item_tcp_mock_view, LAYOUT_ITEMTCPMOCKVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.evtanix.android.futures.R.layout.layout_setting_dingpan, LAYOUT_LAYOUTSETTINGDINGPAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.evtanix.android.futures.R.layout.page_setting_dingpan, LAYOUT_PAGESETTINGDINGPAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.evtanix.android.futures.R.layout.view_dingpan_adbar, LAYOUT_VIEWDINGPANADBAR);
  }

  @Override
  public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, View view, int layoutId) {
    // For an unknown layout id the lookup gives 0, the branch is skipped and the method returns
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag throws instead of returning null, since the tag
      // picks the binding.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGTCPMOCKCONFIG: {
          // Only the exact "_0" tag builds the binding; any other tag throws
          // IllegalArgumentException naming the layout, and every other case below follows the
          // same pattern.
          if("layout/dialog_tcp_mock_config_0".equals(tag)) {
            return new TcpConfigBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_tcp_mock_config is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDINGPANSETTINGCODE: {
          if("layout/item_dingpan_setting_code_0".equals(tag)) {
            return new CheckItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_dingpan_setting_code is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTCPMOCKVIEW: {
          if("layout/item_tcp_mock_view_0".equals(tag)) {
            return new EditFieldsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_tcp_mock_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGDINGPAN: {
          if("layout/layout_setting_dingpan_0".equals(tag)) {
            return new FloatPaneSettingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_setting_dingpan is invalid. Received: " + tag);
        }
        case  LAYOUT_PAGESETTINGDINGPAN: {
          if("layout/page_setting_dingpan_0".equals(tag)) {
            return new FloatWindowSettingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for page_setting_dingpan is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWDINGPANADBAR: {
          if("layout/view_dingpan_adbar_0".equals(tag)) {
            return new DingpanAdbarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_dingpan_adbar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty view array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked for presence; every path of this
    // method ends in null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as a tag missing from the map.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.TAG_TO_LAYOUT_ID.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * No variable names are kept for the ids, so every id gives null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // One-element list holding the library's base adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  static class LayoutIdLookup {
    /**
     * Holds the inverse of the tag checks in getDataBinder; being a nested class, its map is built
     * when getLayoutId first touches it.
     */
    static final HashMap<String, Integer> TAG_TO_LAYOUT_ID = new HashMap<String, Integer>(6);

    static {
      TAG_TO_LAYOUT_ID.put("layout/dialog_tcp_mock_config_0", com.evtanix.android.futures.R.layout.dialog_tcp_mock_config);
      TAG_TO_LAYOUT_ID.put("layout/item_dingpan_setting_code_0", com.evtanix.android.futures.R.layout.item_dingpan_setting_code);
      TAG_TO_LAYOUT_ID.put("layout/item_tcp_mock_view_0", com.evtanix.android.futures.R.layout.item_tcp_mock_view);
      TAG_TO_LAYOUT_ID.put("layout/layout_setting_dingpan_0", com.evtanix.android.futures.R.layout.layout_setting_dingpan);
      TAG_TO_LAYOUT_ID.put("layout/page_setting_dingpan_0", com.evtanix.android.futures.R.layout.page_setting_dingpan);
      TAG_TO_LAYOUT_ID.put("layout/view_dingpan_adbar_0", com.evtanix.android.futures.R.layout.view_dingpan_adbar);
    }
  }
}
