/*
 * List view for choosing a trading account, filled by an inner adapter over AccountSwitchDialog
 * items. The adapter can add one extra guide row after the accounts, but only when the guide is
 * enabled and the list is not empty. getAccount returns null for that row, and getView draws it as
 * an account-opening promotion. init stores the data and builds the adapter, and setGuide can turn
 * the guide row on or off before or after init.
 */
package com.evtanix.android.weituo.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.component.firstpage.FirstpageBitmapManager;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.HexinAbsListView;
import com.evtanix.plat.android.HexinApplication;

import java.util.List;

import unnamed.TradeInfo;
import unnamed.MoniGameAccountManager;
import unnamed.WeituoAccount;
import unnamed.AccountSwitchDialog;
import unnamed.WeituoAccountManager;
import unnamed.ResourceCodecUtil;

/**
 * listview - itemlist
 */
public class WeituoSwitchAccountItemList extends HexinAbsListView {

    /**
     * Created by init and null until then.
     */
    public AccountListAdapter adapter;

    private List<AccountSwitchDialog.AccountItem> accountList;

    private AccountSwitchDialog.AccountItem currentAccount;

    /**
     * Guide flag handed to the adapter at init and updated by setGuide.
     */
    private boolean guideEnabled = false;


    public WeituoSwitchAccountItemList(Context context) {
        super(context);
    }

    public WeituoSwitchAccountItemList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeituoSwitchAccountItemList(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The list reference is kept as given, not copied, so changes to it appear when the adapter
     * next refreshes.
     */
    public void init(AccountSwitchDialog.AccountItem currentAccount, List<AccountSwitchDialog.AccountItem> switchAccountList, boolean guideEnbaled) {
        this.currentAccount = currentAccount;
        // The guide row comes from setGuide, called before init or after it. The flag passed in
        // here only sets guideSelectable.
        adapter = new AccountListAdapter(guideEnbaled, this.guideEnabled);
        accountList = switchAccountList;
        setChoiceMode(1);
        setAdapter(adapter);
    }

    /**
     * Before init only the field changes; after init the adapter flag is updated as well and the
     * list is redrawn.
     */
    public void setGuide(boolean guided) {
        this.guideEnabled = guided;
        if (null != this.adapter) {
            this.adapter.setGuideEnabled(this.guideEnabled);
            this.adapter.notifyDataSetChanged();
        }
    }


    public class AccountListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean guideSelectable = false;
        /**
         * Whether the extra guide row is added after the last account.
         */
        private boolean guideShown = false;

        public AccountListAdapter(boolean guideSelectable, boolean guideShown) {
            inflater = LayoutInflater.from(getContext());
            this.guideSelectable = guideSelectable;
            this.guideShown = guideShown;
        }

        public void setGuideEnabled(boolean guided) {
            this.guideShown = guided;
        }

        @Override
        public Object getItem(int position) {
            return getAccount(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The guide row is counted only when there is at least one account. Three accounts with
         * the guide shown give 4 rows, while an empty list gives 0 rows and no guide row.
         */
        @Override
        public int getCount() {
            int count = (accountList == null) ? 0 : accountList.size();
            if (guideShown && count > 0) {
                count += 1;
            }
            return count;
        }

        /**
         * Returns null for an empty list and for the guide row. With 3 accounts and the guide
         * shown, count is 4 and is decremented to 3, so position 3 yields null and positions 0 to
         * 2 index the account list.
         */
        public AccountSwitchDialog.AccountItem getAccount(int position) {

            int count = getCount();
            if (count == 0) {
                return null;
            }

            count--;
            if (guideShown && position >= count) {
                return null;
            }

            return accountList.get(position);
        }

        /**
         * The guide row is always the last row, at getCount() − 1.
         */
        public boolean isGuidePosition(int position) {
            int count = getCount();
            if (count == 0) {
                return false;
            }
            return (guideShown && position == count - 1);
        }

        /**
         * Reuses convertView when one is given, so every field that one row type changes is either
         * reset here or set in both branches.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            if (res == null) {
                res = inflater.inflate(R.layout.weituo_yyb_switch_account_item, null);
            }
            TextView txtQsName = (TextView) res.findViewById(R.id.txt_qsname);
            TextView txtAccountValue = (TextView) res.findViewById(R.id.txt_account_value);
            ImageView qsImg = (ImageView) res.findViewById(R.id.qs_img);
            TextView txtAccount = (TextView) res.findViewById(R.id.txt_account);
            ImageView item_Login = (ImageView) res.findViewById(R.id.item_login);
            // Restored on each bind because a recycled guide row may have hidden them.
            txtAccountValue.setVisibility(View.VISIBLE);
            txtAccount.setVisibility(View.VISIBLE);
            if (isGuidePosition(position)) {
                qsImg.setImageResource(R.drawable.open_account_gift);
                txtAccountValue.setVisibility(View.GONE);
                txtAccount.setVisibility(View.GONE);
                item_Login.setVisibility(View.GONE);
                txtQsName.setText(R.string.fenshi_xiadan_guide_free_open);
                txtQsName.setTextColor(ThemeManager.getColor(R.color.theme_secondary_ff5500_ff5500));
            } else {
                txtQsName.setTextColor(ThemeManager.getColor(R.color.theme_text_222222_dddddd));
                AccountSwitchDialog.AccountItem item = getAccount(position);
                if (item == null) {
                    return res;
                }
                txtQsName.setText(item.getAccountName());
                String account = item.getAccount().getAccountNo();
                account = WeituoAccount.maskAccountNo(account);
                txtAccountValue.setText(account);
                // Accounts that the MoniGameAccountManager lookup finds get a bitmap fetched with
                // the trade info's price value, with the bundled qihuo_moni_game drawable as a
                // fallback when none is returned. Other accounts use a drawable picked from the
                // account code, or a default one.
                TradeInfo tradeInfo = MoniGameAccountManager.getInstance()
                        .findAccountByTradeNo(item.getAccount());
                if (tradeInfo != null) {
                    // 从资源文件中加载图片
                    HexinApplication application = HexinApplication.getHxApplication();
                    Bitmap bitmap = FirstpageBitmapManager.getInstance().get(application,
                            tradeInfo.getPrice(), null, false);

                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(application.getResources(),
                                R.drawable.qihuo_moni_game);
                    }
                    qsImg.setImageBitmap(bitmap);
                } else {
                    qsImg.setImageResource(ResourceCodecUtil.getDrawableIdOrDefault(item
                            .getAccountCode()));
                }
                // The login marker shows only on the row that matches the last-login account, and
                // only when that account reports isUpdated. Otherwise the marker is made
                // INVISIBLE, so it still takes its space and the rows stay aligned.
                WeituoAccount lastLoginAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
                if (lastLoginAccount != null && lastLoginAccount.isUpdated() && lastLoginAccount.matchesAccount(item.getAccount())) {
                    item_Login.setVisibility(View.VISIBLE);
                } else {
                    item_Login.setVisibility(View.INVISIBLE);
                }
            }
            return res;
        }
    }
}
