/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.adpater;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonDisplayListener;

/** The cells of one emoticon page; with a delete button, it takes the last cell. */
public class EmoticonsAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final EmoticonPageEntity mEmoticonPageEntity;
    protected ArrayList<T> mData = new ArrayList<>();
    protected int mDelbtnPosition = -1;
    protected EmoticonClickListener mOnEmoticonClickListener;
    protected EmoticonDisplayListener mOnDisplayListener;
    protected int mItemHeight;

    @SuppressWarnings("unchecked")
    public EmoticonsAdapter(Context context, EmoticonPageEntity emoticonPageEntity, EmoticonClickListener onEmoticonClickListener) {
        this.mContext = context;
        this.mEmoticonPageEntity = emoticonPageEntity;
        this.mOnEmoticonClickListener = onEmoticonClickListener;
        this.mItemHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        if (emoticonPageEntity != null) {
            mData.addAll(emoticonPageEntity.getEmoticonList());
            if (emoticonPageEntity.getDelBtnStatus() == EmoticonPageEntity.DelBtnStatus.LAST) {
                mDelbtnPosition = emoticonPageEntity.getLine() * emoticonPageEntity.getRow() - 1;
            } else if (emoticonPageEntity.getDelBtnStatus() == EmoticonPageEntity.DelBtnStatus.FOLLOW) {
                mDelbtnPosition = mData.size();
            }
        }
    }

    public void setOnDisPlayListener(EmoticonDisplayListener listener) {
        this.mOnDisplayListener = listener;
    }

    @Override
    public int getCount() {
        return mDelbtnPosition >= 0 ? Math.max(mData.size(), mDelbtnPosition) + 1 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The cell is built in code as a frame holding one image view, so tv_content always
            // stays null, whereas the library inflates an item layout for each cell.
            FrameLayout root = new FrameLayout(mContext);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
            ImageView icon = new ImageView(mContext);
            root.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            viewHolder.rootView = root;
            viewHolder.ly_root = root;
            viewHolder.iv_emoticon = icon;
            root.setTag(viewHolder);
            convertView = root;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(position, parent, viewHolder);
        return convertView;
    }

    /** Shows the cell through the display listener and hands taps to the click listener. */
    @SuppressWarnings("unchecked")
    public void bindView(final int position, ViewGroup parent, ViewHolder viewHolder) {
        final boolean isDelBtn = position == mDelbtnPosition;
        final Object item = position < mData.size() ? mData.get(position) : null;
        if (mOnDisplayListener != null) {
            mOnDisplayListener.onBindView(position, parent, viewHolder, item, isDelBtn);
        } else if (item != null && viewHolder.iv_emoticon != null) {
            viewHolder.iv_emoticon.setContentDescription(String.valueOf(item));
        }
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmoticonClickListener != null) {
                    mOnEmoticonClickListener.onEmoticonClick(item, isDelBtn);
                }
            }
        });
    }

    public static class ViewHolder {
        public View rootView;
        public FrameLayout ly_root;
        public ImageView iv_emoticon;
        public TextView tv_content;
    }
}
