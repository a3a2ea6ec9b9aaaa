/*
 * Feeds a list of posts from a PostList model into PostView rows, reusing convertView when the
 * list supplies one. The parent layout is attached as comment-load and comment-button listener
 * only when a row is first inflated. Each bind reapplies the theme and fills user name, content,
 * time, avatar and comments. Hidden posts keep their position in the list but render as GONE
 * views.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtanix.android.futures.R;
import com.evtanix.android.lgt.LgtRelativeLayout;
import com.evtanix.android.lgt.PostView;

import java.util.List;

public class PostListAdapter extends BaseAdapter 
{
    /**
     * Null until setDataModel2 is called; getCount then reports 0 rows.
     */
    private PostList dataModel;
    private LayoutInflater mInflater;
    private LgtRelativeLayout parentView;
    
    public PostListAdapter(LgtRelativeLayout parent){
        parentView = parent;
        mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setDataModel2(PostList data)
    {
        // Only replaces the model; notifyDataSetChanged is not called here.
        this.dataModel = data;
    }

    @Override
    public int getCount() 
    {
        int size = 0;
        if(dataModel != null && dataModel.getPosts() != null)
        {
            size = dataModel.getPosts().size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) 
    {
        if(dataModel != null)
        {
            return dataModel.getPost(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) 
    {
        // The row id is simply the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // Stays null when there is no model, in which case getCount is 0.
        View view = null;
        PostView postView = null;
        if(dataModel != null)
		{
		    PostItem item = dataModel.getPost(position);
			boolean isHide = false; 
			if(item!=null){
			    isHide = item.isHidden();
			}
			if(convertView == null)
			{
			    postView = (PostView)mInflater.inflate(R.layout.view_lgt_list_item, null);
			    // Listeners are wired only on inflation; recycled rows already carry them from
			    // when they were created.
			    postView.getCommentView().setCommentLoadFinishedListener(parentView);
			    postView.setCommentBtnListener(parentView);
			}
			else
			{
				postView =  (PostView)convertView;
			}
			if(postView != null){
			    postView.initTheme();
			    // Hidden posts keep their position in the list but are collapsed to GONE, so rows
			    // stay aligned with the model's indices.
			    postView.setVisibility(isHide ? View.GONE : View.VISIBLE);
			}
			// A hidden or null item skips binding, so a recycled view keeps its old content but is
			// not shown.
			if(!isHide&&item!=null)
			{
			    postView.setPosition(position);
				postView.setPost(item);
				postView.getUsername().setText(dataModel.getUserName(item.getUserId()));
				
				postView.setContentViewText(item.getContent());
				
				postView.getTimeandfrom().setText(item.getTimeAndFrom());
				UserEntry user = dataModel.getUser(item.getUserId());
				// Without a user entry the default header icon is shown instead of loading an
				// avatar.
				if(user!=null){
				    //获取用户头像
				    postView.setAvatorUrl(user.getAvatarUrl());
				}else{
				    //显示默认的头像
				    postView.getHeadImg().setImageResource(R.drawable.default_header_icon);
				}
				postView.getCommentView().setDataModel(dataModel);
				postView.getCommentView().setPosition(position);
				
				//数据源重新赋值
				List<SpannableString>  comments = item.getComments();
				int total = item.getCommentTotal();
				int showCount  = comments.size();
				int hideCount = item.getHiddenCommentCount();
				// The comment area is shown when there are visible comments or any hidden ones,
				// for example 0 shown and 3 hidden still gives true.
				boolean show = showCount > 0 || item.getHiddenCommentCount()>0;
				postView.getCommentView().onCommentClickListener(parentView);
				postView.getCommentView().showComments(comments,item.getCommentState(),show,item.getShownComments(),total);
			}
            view = postView;
		}
		return view;
    }
}
