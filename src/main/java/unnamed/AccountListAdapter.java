/*
 * Shows a list of stored account strings and, in mode 2, lets the user delete one through a
 * confirm dialog. getView binds each row from the `accounts` array. The row's delete icon opens
 * showDeleteDialog for that position. On confirm, the handler calls
 * HexinUtils.deleteTHSLastUserName. When that returns true, it builds a shorter copy of the array
 * and tells `listener` the removed index. It then either swaps in the copy and reports the new
 * first entry to `deleteListener`, or calls `onDismiss` when nothing remains. The `dialog` field
 * holds the single confirm dialog, so a new tap can close one still showing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.weituo.component.HexinSpinnerExpandView;
import com.evtanix.util.HexinUtils;

public class AccountListAdapter extends BaseAdapter{
	
	private HexinSpinnerExpandView.ExpandListener listener;
	private HexinSpinnerExpandView.OnStringSelectedListener deleteListener;
	private Context context;
	private String[] accounts;
	/**
	 * Only the value 2 makes rows show the delete icon; the default 0 and any other value hide it.
	 */
	private int mode = 0;
	/**
	 * A value of 1 centers row text both ways; any other value, including the default 0, centers
	 * it only vertically.
	 */
	private int gravity = 0;
	/**
	 * Holds the most recent confirm dialog; it is replaced on each delete tap and used by the OK
	 * and Cancel handlers to close it.
	 */
	private Dialog dialog;
	
	public AccountListAdapter(Context context,String[] accounts,int mode){
		this.context = context;
		// The array is kept by reference; a deletion replaces it with a new array instead of
		// editing it in place.
		this.accounts = accounts;
		this.mode = mode;
	}
	
	public AccountListAdapter(Context context,String[] accounts,int mode,int gravity){
		this(context,accounts,mode);
		this.gravity = gravity;
	}
	
	public int getMode (){
		return mode;
	}

	@Override
	public int getCount() {
		return accounts.length;
	}

	@Override
	public Object getItem(int position) {
		return accounts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setListener(HexinSpinnerExpandView.ExpandListener listener) {
		this.listener = listener;
	}
	
	public void setDeleteListener(HexinSpinnerExpandView.OnStringSelectedListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup arg2) {
		View view = null;
		
		final String value = accounts[position];
		
		ViewHolder holder;
		// A null convertview means a fresh row is inflated, wired to a ViewHolder and themed once;
		// recycled rows reuse the holder from their tag.
		if (convertview == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.component_weituo_login_yyb_list_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.image_icon);
			holder.name = (TextView) view.findViewById(R.id.yyb_text);
			holder.deleteIcon = (ImageView) view.findViewById(R.id.delete_icon);
			holder.icon.setImageResource(ThemeManager.getDrawableRes(context, R.drawable.jiaoyi_login_pulldown_listview_addqs_icon));
			holder.deleteIcon.setImageResource(ThemeManager.getDrawableRes(context, R.drawable.delete_account));
			holder.name.setTextColor(ThemeManager.getColor(context, R.color.text_dark_color));
			view.setTag(holder);
		}else {
			view = convertview;
			holder = (ViewHolder) view.getTag();
		}

		// Visibility, text and gravity are set on every bind, because a recycled row still carries
		// the state of whatever position it showed before.
		holder.icon.setVisibility(View.GONE);
		// A null entry shows as an empty row instead of throwing on trim.
		holder.name.setText(value != null?value.trim():"");
		if (gravity == 1){
			holder.name.setGravity(Gravity.CENTER);
		}else{
			holder.name.setGravity(Gravity.CENTER_VERTICAL);
		}

		if (mode == 2){
			holder.deleteIcon.setVisibility(View.VISIBLE);
			// The click handler captures this bind's position; after a deletion
			// notifyDataSetChanged rebinds the rows, so each handler again matches its row.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					BehaviorTracker.trackEvent("shipanjiaoyi.shanchuzijinhao");
					showDeleteDialog(context, accounts, position);
				}
			});
		}else{
			holder.deleteIcon.setVisibility(View.GONE);
		}
		return view;
	}
	
	static class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView deleteIcon;
	}
	
	// 删除历史用户名
	private void showDeleteDialog(final Context context ,final String[] accounts,
			final int index){
		dialog = DialogFactory.createWeituoConfirmDialog(context,
				context.getString(R.string.login_account_dialog_title),
				context.getString(R.string.login_account_dialog_message),
        		context.getString(R.string.login_account_dialog_cancel),
        		context.getString(R.string.login_account_dialog_ok));
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
		Button btnOK = (Button)dialog.findViewById(R.id.ok_btn);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is checked against the array the dialog was opened with, so a stale
				// position does nothing, and the dialog stays open.
				if(accounts!=null && index>=0 && index<accounts.length){
					String ttitcode = accounts[index] != null ? accounts[index].trim() : "";
					if(HexinUtils.deleteTHSLastUserName(context, ttitcode)){
						// Example: accounts ["a","b","c"] with index 1 gives ["a","c"]; `i` is the
						// next free slot and advances only for kept entries.
						String[] tempAccountArray = new String[accounts.length-1];
						int i=0;
						for(int j=0;j<accounts.length;j++){
							if(j!=index){
								tempAccountArray[i] = accounts[j];
								i++;
							}
						}
						// The index is reported before the array is swapped, and also when the
						// last entry is removed.
						if (listener != null)
							listener.onIndexChanged(index);
						// Deleting the only entry makes a zero-length copy; the adapter then keeps
						// its old array and only `onDismiss` is sent.
						if(tempAccountArray.length>=1){
							AccountListAdapter.this.accounts = tempAccountArray;
							notifyDataSetChanged();

							if(deleteListener!=null){
								deleteListener.onStringSelected(tempAccountArray[0]);
							}
						}else{
							if (listener != null)
								listener.onDismiss();
						}
					}
					// Tracking and dismissal run whether or not the delete helper returned true.
					BehaviorTracker.trackEvent("shipanjiaoyi.querenshanchu");
					dialog.dismiss();
				}
			}
		});
		Button btnCancel = (Button)dialog.findViewById(R.id.cancel_btn);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BehaviorTracker.trackEvent("shipanjiaoyi.quxiaoshanchu");
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
