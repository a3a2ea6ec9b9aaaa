/*
 * List adapter over a swappable list of LogEntry rows. getView reuses row views through a
 * ViewHolder, fills in tag, time and content, and tints all three with the colour resource stored
 * in the entry. A long press on a row copies that entry's content to the clipboard and shows a
 * toast.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import java.util.ArrayList;

public class LogInfoAdapter extends BaseAdapter {
	
	/**
	 * Shared by reference with LogFloatWindow, so entries it adds appear on the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<LogEntry> entries;
	private LayoutInflater inflater;
	private Context context;
	
	class ViewHolder{
		TextView tagView;
		TextView timeView;
		TextView contentView;
	}
	
	/**
	 * Takes a raw ArrayList whose elements are used as LogEntry when rows are bound.
	 */
	public LogInfoAdapter(Context context, ArrayList entryl) {
		this.context=context;
		inflater= LayoutInflater.from(context);
		entries=entryl;
	}

	public void setEntries(ArrayList<LogEntry> entries) {
		// Only swaps the reference; the caller has to call notifyDataSetChanged, as LogFloatWindow
		// does after each swap.
		this.entries = entries;
	}



	@Override
	public int getCount() {

		return this.entries.size();
	}

	@Override
	public Object getItem(int arg0) {

		return this.entries.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		// The position doubles as the id.
		return arg0;
	}

	@Override
	public View getView(final int arg0, View arg1, ViewGroup arg2) {
		ViewHolder holder=null;
		// A new row is inflated and its three TextViews looked up once; recycled rows reuse the
		// holder stored in the view's tag.
		if(arg1 == null){
			holder=new ViewHolder();
			arg1=inflater.inflate(R.layout.log_info_item_layout, null);
			holder.tagView=(TextView)arg1.findViewById(R.id.log_info_tag);
			holder.timeView=(TextView)arg1.findViewById(R.id.log_info_time);
			holder.contentView=(TextView)arg1.findViewById(R.id.log_info_content);
			arg1.setTag(holder);
		}else{
			holder=(ViewHolder) arg1.getTag();
		}
		holder.tagView.setText(this.entries.get(arg0).getTag());
        // getColor resolves the colour resource id that LogFloatManager.handleEntry stored in the
        // entry.
        holder.tagView.setTextColor(context.getResources().getColor(this.entries.get(arg0).getColor()));
		holder.timeView.setText(this.entries.get(arg0).getTime());
        holder.timeView.setTextColor(context.getResources().getColor(this.entries.get(arg0).getColor()));
		holder.contentView.setText(this.entries.get(arg0).getContent());
        holder.contentView.setTextColor(context.getResources().getColor(this.entries.get(arg0).getColor()));
		arg1.setOnLongClickListener(new View.OnLongClickListener() {
			
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View view) {
				// android.content.ClipboardManager exists from HONEYCOMB, and setText is its
				// deprecated text-only form, which the annotations above account for.
				ClipboardManager clipboard=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(entries.get(arg0).getContent());
				ToastUtils.showWithContext(context, context.getString(R.string.log_info_copyed));
				return true;
			}
		});
		return arg1;
	}

}
