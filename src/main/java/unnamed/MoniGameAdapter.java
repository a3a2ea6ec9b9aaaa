/*
 * Shows competition accounts in a list and reads each TradeInfo in the layout
 * MoniGameAccountManager fills. It shows code as the title, the account number as the subtitle,
 * change as the time, amount as the participant count, and uses price as the icon address. Icons
 * come from FirstpageBitmapManager, with this adapter as the download listener. Until an icon is
 * available a bundled drawable is shown, and a finished download refreshes the list on the UI
 * thread so rows rebind with the loaded bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.component.firstpage.FirstpageBitmapManager;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;

public class MoniGameAdapter extends BaseAdapter implements FirstpageBitmapManager.BitmapDownloadListener {

    private Context context;
    private ArrayList<TradeInfo> games;

    public MoniGameAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setGames(ArrayList<TradeInfo> games) {
        // Does not notify; callers must call notifyDataSetChanged after replacing the list.
        this.games = games;
    }

    @Override
    public int getCount() {
        if (games != null) {
            return games.size();
        }
        return 0;
    }

    public TradeInfo getGame(int position) {
        if (games != null) {
            return games.get(position);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getGame(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View flagView = null;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without a parent; the holder is stored as the tag so recycled rows skip the
            // findViewById lookups.
            flagView = LayoutInflater.from(context).inflate(R.layout.moni_game_item_layout, null);

            holder.icon = (ImageView) flagView.findViewById(R.id.moni_game_icon);
            holder.title = (TextView) flagView.findViewById(R.id.moni_game_title);
            holder.subtitle = (TextView) flagView.findViewById(R.id.moni_game_subtitle);
            holder.time = (TextView) flagView.findViewById(R.id.moni_game_time);
            holder.number = (TextView) flagView.findViewById(R.id.moni_game_number);

            flagView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            flagView = convertView;
        }

        TradeInfo tradeInfo = getGame(position);
        if (tradeInfo == null) {
            return null;
        }

        holder.title.setText(tradeInfo.getCode());
        // The prefix "比赛帐号:" means competition account, and the label below reads "joined: N
        // people" with amount as N.
        holder.subtitle.setText("比赛帐号:" + tradeInfo.getStockInfo().getAccountNo());
        holder.time.setText(tradeInfo.getChange());
        holder.number.setText(String.format("已参赛:%1$s人", tradeInfo.getAmount()));


        Bitmap iconBitmap = FirstpageBitmapManager.getInstance().get(HexinApplication.getHxApplication(), tradeInfo.getPrice(), this, false);
        // A null bitmap means the icon is not ready yet, so the default drawable is decoded and
        // shown until onBitmapDownloadComplete refreshes the list.
        if (iconBitmap == null) {
            Bitmap defaultBitmap = BitmapFactory.decodeResource(HexinApplication.getHxApplication().getResources(), R.drawable.qihuo_moni_game);
            holder.icon.setImageBitmap(defaultBitmap);
        } else {
            holder.icon.setImageBitmap(iconBitmap);
        }


        return flagView;
    }

    @Override
    public void onBitmapDownloadComplete() {
        // Posted to the UI thread because the adapter must announce data changes there.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    class ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView subtitle;
        private TextView time;
        private TextView number;
    }

}
