package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * Lists the saved trading accounts from WeituoAccountManager inside a LinearLayout. After
 * inflation it finds the first ListView among its descendants and attaches its own adapter.
 * initData then copies the manager's accounts, hides the layout when there are none, and otherwise
 * sizes it to at most three rows. Tapping an account number reports it to the
 * OnAccountSelectListener; tapping the delete icon removes the account from the manager, reports
 * the deletion and rebuilds the list.
 */
public class AccountsListLayout extends LinearLayout{

    private ListView listView;
    private AccountAdapter adapter;

    private OnAccountSelectListener selectListener;

    public OnAccountSelectListener getOnAccountSelectListener() {
        return selectListener;
    }

    public void setOnAccountSelectListener(OnAccountSelectListener listener) {
        this.selectListener = listener;
    }

    public AccountsListLayout(Context context) {
        super(context);
    }

    public AccountsListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAdapter();
    }

    private void initAdapter() {
        // The layout must contain a ListView somewhere below it; otherwise findListView returns
        // null and setAdapter cannot be called on it.
        listView = findListView(this);
        adapter = new AccountAdapter();
        listView.setAdapter(adapter);
    }

    private ListView findListView(ViewGroup group) {
        // Depth-first in child order: a container's nested ListView is found before any ListView
        // among later siblings, so an earlier container wins over a later direct child.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void initData() {
        List<WeituoAccount> accounts = WeituoAccountManager.getInstance().getAccounts();

        // Copies every account into a new list, so the adapter keeps its own list rather than the
        // manager's.
        List<WeituoAccount> showAccounts = new ArrayList<>();
        if (accounts != null && accounts.size() > 0) {
            for (WeituoAccount account : accounts) {
                        showAccounts.add(account);

            }
        }

        int count = showAccounts.size();

        if (count <= 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = this.getLayoutParams();
            if (params != null) {
                // Each row takes 50dp plus one pixel, capped at three rows. For example, with 50dp
                // at 150 px and five accounts, the height is 151 × 3 = 453 px and the list scrolls
                // for the rest. Without layout params the height is left unchanged.
                int height = (getResources().getDimensionPixelSize(R.dimen.dimen_50dp) + 1) * Math.min(count, 3);
                params.height = height;

                this.setLayoutParams(params);
            }
        }

        // The adapter is updated even when the layout is hidden, so an empty account set also
        // clears old rows.
        adapter.setAccounts(showAccounts);
        adapter.notifyDataSetChanged();
    }

    public interface OnAccountSelectListener {
        void onAccountSelected(WeituoAccount account);

        void onAccountDeleted(WeituoAccount account);
    }

    class AccountAdapter extends BaseAdapter {
        private List<WeituoAccount> accounts;

        public void setAccounts(List<WeituoAccount> accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return accounts == null ? 0 : accounts.size();
        }

        @Override
        public Object getItem(int position) {

            // Out-of-range positions give null, which getView then skips.
            if (accounts != null && accounts.size() > position) {
                return accounts.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                // Rows are inflated with no parent and reused through the ViewHolder stored as the
                // view tag.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_trade_login_accountlist_item,
                        null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.account_name_txt);
                holder.deleteImg = (ImageView) convertView.findViewById(R.id.account_del_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WeituoAccount account = (WeituoAccount) getItem(position);
            if (account != null && holder != null) {
                holder.nameText.setText(account.getAccountNo());
                // The account is stored as the tag on both clickable views, so the listeners read
                // the bound account from the clicked view rather than from a captured position,
                // and stay correct after reuse. Listeners are replaced on each bind.
                holder.nameText.setTag(account);
                holder.deleteImg.setTag(account);
                holder.deleteImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WeituoAccount account = (WeituoAccount) v.getTag();
                        if (account != null) {
                            // Order: remove from the manager, notify the listener, then initData
                            // reloads from the manager, so the rebuilt list no longer shows the
                            // account.
                            WeituoAccountManager.getInstance().removeAccount(account);
                            // 回调
                            if (selectListener != null) {
                                selectListener.onAccountDeleted(account);
                            }

                            // 删除后刷新界面
                            initData();
                        }
                    }
                });

                holder.nameText.setOnClickListener(new View.OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        WeituoAccount account = (WeituoAccount) v.getTag();
                        if (account != null && selectListener != null) {
                            selectListener.onAccountSelected(account);
                        }

                    }
                });


            }
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            ImageView deleteImg;
        }
    }

}
