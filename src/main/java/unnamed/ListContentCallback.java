package unnamed;

import com.evtanix.android.component.fenshitab.component.ListBaseContent;

/**
 * Adds nothing to ListBaseContent.ItemAdapter.
 */
public interface ListContentCallback extends ListBaseContent.ItemAdapter {

}
