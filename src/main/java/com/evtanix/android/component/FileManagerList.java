/*
 * Custom layout that browses one directory at a time and copies checked files into another
 * directory. onFinishInflate wires the buttons and the list adapter, so it must run before
 * setmCurrentFileType or scanFile touch those buttons. scanFile rebuilds the models list, and the
 * adapter renders it and reports checkbox changes back to models and the copy button. The copy
 * button stores the checked files in copiedFiles, and the paste button hands them to CopyTask,
 * which copies them into currentDir off the UI thread and then rescans it. FILE_TYPE_CACHE mode
 * offers copy and selection, while FILE_TYPE_SCARD mode offers only paste.
 */
package com.evtanix.android.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.FileManagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils3;
import unnamed.StorageUtils;
import unnamed.ToastUtils;

/**
 * 文件管理列表，可浏览目录并复制、粘贴文件
 */
public class FileManagerList extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	// 文件类型-缓存文件
	public static final int FILE_TYPE_CACHE = 0;

	// 文件类型-SD卡文件
	public static final int FILE_TYPE_SCARD = 1;
	
	/**
	 * Built from the constructor's context and used by the adapter to inflate each row.
	 */
	private LayoutInflater inflater;
	
	// 记录当前文件类型
	private int currentFileType = FILE_TYPE_CACHE;
	
	// 当前目录
	private File currentDir;
		
    private ListView listView;
    
    private Button backButton;
    
    private Button selectAllButton;
    
    private Button unselectAllButton;
    
    private Button pasteButton;
    
    private Button copyButton;

    private FileListAdapter adapter;
    
    /**
     * One entry per child of currentDir, with its checked state; it stays null until the first
     * scanFile that gets a listing, and getCount treats null as an empty list.
     */
    private List<FileItem> models;
    
    /**
     * Files chosen by the last copy click; they survive a scanFile only in FILE_TYPE_SCARD mode
     * and are cleared once a paste finishes.
     */
    private File[] copiedFiles;
    
    /**
     * Reused by CopyTask when it exists and is hidden; set back to null after it is dismissed.
     */
    private ProgressDialog progressDialog;
    
	public FileManagerList(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (ListView)findViewById(R.id.filemanager_listview);
		
		backButton = (Button)findViewById(R.id.filemanager_btn_back);
		backButton.setOnClickListener(this);
		
		copyButton = (Button)findViewById(R.id.filemanager_btn_copy);
		copyButton.setOnClickListener(this);

		pasteButton = (Button)findViewById(R.id.filemanager_btn_paste);
		pasteButton.setOnClickListener(this);
		
		selectAllButton = (Button)findViewById(R.id.filemanager_btn_selectall);
		selectAllButton.setOnClickListener(this);
		
		unselectAllButton = (Button)findViewById(R.id.filemanager_btn_unselectall);
		unselectAllButton.setOnClickListener(this);
		
		adapter = new FileListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * 描述：设置文件类型
	 * @param t
	 */
	public void setmCurrentFileType(int t){
		// The type only switches which buttons are visible here; the paste button's enabled state
		// and the clearing of copiedFiles follow it on the next scanFile.
		currentFileType = t;
		updateButtonVisibility();
	}
	
	/**
	 * 更新按钮状态
	 * 如果当前文件在手机上则显示复制而隐藏粘帖；反之则隐藏全选等按钮
	 * 
	 */
	private void updateButtonVisibility()
	{
		if (currentFileType == FILE_TYPE_CACHE)
		{
			copyButton.setVisibility(View.VISIBLE);
			pasteButton.setVisibility(View.GONE);
			selectAllButton.setVisibility(View.VISIBLE);
			unselectAllButton.setVisibility(View.VISIBLE);
		}
		else 
		{
			copyButton.setVisibility(View.GONE);
			selectAllButton.setVisibility(View.GONE);
			unselectAllButton.setVisibility(View.GONE);
			pasteButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Guards against clicks arriving before a list exists or at a position past the current
		// list.
		if (models == null || position >= models.size())
		{
			return;
		}
		
		File f = models.get(position).file;
		// Tapping a row opens it as a directory; plain files are refused with a toast inside
		// scanFile.
		scanFile(f);
	}
	
	/**
	 * 描述：列出制定路径下的文件列表
	 * @param f 目录
	 */
	public void scanFile(File f) {
			// A null or missing path is ignored and the current view stays as it is.
			if (f == null || !f.exists())
			{
				return;
			}
			
			if (!f.isDirectory())
			{
				ToastUtils.showWithContextDuration(getContext(), "只能浏览目录", Toast.LENGTH_SHORT);
				return;
			}
			
			// currentDir is set before listing, so the back button and CopyTask use this directory
			// even if listing it yields null.
			currentDir = f;
			
			//如果是根目录，不能继续返回
			if (f.getPath().equals(FileManagerActivity.mPackageDir) 
					|| f.getPath().equals(StorageUtils.getExternalStorageDir("").getPath()))
			{
				// Back is disabled exactly at the two roots, the app package directory and the
				// external storage root, compared by path string.
				backButton.setEnabled(false);
			} 
			else// 如果非根目录，可以后退
			{
				backButton.setEnabled(true);
			}
			// A new listing starts with nothing checked, so copy stays disabled until a box is
			// ticked or select-all runs.
			copyButton.setEnabled(false);
			File[] children = FileUtils3.listFilesIfDirectory(f);
			ArrayList<FileItem> fileList = new ArrayList<FileItem>();
			// When listing returns null, models and the paste button state are left as they were.
			if (children != null)
			{
				for (File item : children) {
					fileList.add(new FileItem(item,false));
				}
				if (currentFileType == FILE_TYPE_SCARD)
				{
					// In card mode paste is enabled only when something was copied; for example
					// two copied files give a length of 2 and paste turns on.
					if (copiedFiles == null || copiedFiles.length <= 0){
						pasteButton.setEnabled(false);
					}
					else {
						pasteButton.setEnabled(true);
					}
				}
				else {
					// Scanning any directory in cache mode drops a pending copy, so copied files
					// carry over only if the type switched to FILE_TYPE_SCARD before the next
					// scan.
					copiedFiles = null;
				}
				setModels(fileList);
			}
	}
	
	public void setModels(List<FileItem> list)
	{
		// Replaces the list and redraws; adapter is null only before onFinishInflate has run.
		models = list;
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 描述：设置全选/全取消
	 * @param flag
	 */
	private void setAllChecked(boolean flag)
	{
		if (models != null)
		{
			for (FileItem item : models)
			{
				item.setChecked(flag);
			}
			// Select-all enables copy only when the directory has entries; unselect-all always
			// disables it.
			copyButton.setEnabled(flag && !models.isEmpty());
			
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.filemanager_btn_back)//返回上一级
		{
			// Going back needs an existing current directory whose parent is a directory;
			// otherwise the root toast is shown.
			if (currentDir != null && currentDir.exists() && currentDir.getParentFile() != null && currentDir.getParentFile().isDirectory())
			{
				//如果是根目录，不能继续返回
				if (currentDir.getPath().equals(FileManagerActivity.mPackageDir) 
						|| currentDir.getPath().equals(StorageUtils.getExternalStorageDir("").getPath()))
				{
					ToastUtils.showWithContextDuration(getContext(), "已经后退到根目录！", Toast.LENGTH_SHORT);
				} 
				else// 如果非根目录，可以后退
				{
					// scanFile on the parent sets the back button again for the new level.
					scanFile(currentDir.getParentFile());
				}
			}
			else
			{
				ToastUtils.showWithContextDuration(getContext(), "已经后退到根目录", Toast.LENGTH_SHORT);
			}
		} 
		else if (id == R.id.filemanager_btn_copy)//复制当前文件
		{
			if (adapter != null)
			{
				// getCheckedFiles never returns null; an empty array means nothing was ticked and
				// is stored as such.
				copiedFiles = adapter.getCheckedFiles();
				String info = "没有选择要拷贝的文件！";
				if (copiedFiles != null && copiedFiles.length > 0)
				{
					info = "选择的文件已拷贝可以粘贴了";
				}
				
				ToastUtils.showWithContextDuration(getContext(), info, Toast.LENGTH_SHORT);
			}
			else {
				copiedFiles = null;
				ToastUtils.showWithContextDuration(getContext(), "拷贝文件失败！", Toast.LENGTH_SHORT);
			}
			
		}  
		else if (id == R.id.filemanager_btn_paste) //拷贝粘帖
		{
			if (copiedFiles != null && copiedFiles.length > 0)
			{
				CopyTask copyTask = new CopyTask();
				// Wraps the array so doInBackground receives it as params[0].
				copyTask.execute(new File[][]{copiedFiles});
			}
			else {
				String info = "还没有拷贝要粘贴的文件";
				ToastUtils.showWithContextDuration(getContext(), info, Toast.LENGTH_SHORT);
			}
		}
		else if (id == R.id.filemanager_btn_selectall) //全选
		{
			setAllChecked(true);
		}
		else if (id == R.id.filemanager_btn_unselectall) //全部取消
		{
			setAllChecked(false);
		}
	}

	/**
	 * Pairs a listed file with its checkbox state; the adapter and select-all read and write the
	 * checked flag directly.
	 */
	class FileItem{
		
		private File file;
		
		private boolean checked = false;
		
		public FileItem(File f, boolean check)
		{
			file = f;
			checked = check;
		}
		
		public void setChecked(boolean c)
		{
			checked = c;
		}
	}
	
	public class FileListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return models == null ? 0 : models.size();
		}

		@Override
		public Object getItem(int position) {
			return models.get(position);
		}
		
	    /**
	     * Collects the checked items in list order into a new array on each call; with no models
	     * it returns an empty array.
	     */
	    public File[] getCheckedFiles(){
	    	List<File> fileList=new ArrayList<File>();
	    	if (models != null)
	    	{
		    	for(FileItem item: models){
		    		if(item.checked){
		    			fileList.add(item.file);
		    		}
		    	}
	    	}
	    	return fileList.toArray(new File[0]);
	    }

	    
	    @Override
	    public long getItemId(int position) {
	    	return 0;
	    }

	    @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// models is not null here, since getCount reports zero in that case and no rows are
			// requested.
			FileItem item = models.get(position);
			if (item == null) {
				return null;
			}
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_filemanager_content_list_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.filemanager_item_name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.filemanager_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				if (holder.nameView != null && item != null) {
					holder.nameView.setText(item.file.getName());
					// 复用的条目先移除旧监听，避免 setChecked 改动上一条数据
					holder.checkBox.setOnCheckedChangeListener(null);
					holder.checkBox.setChecked(item.checked);
				}
				
				// Checkboxes and their listener exist only in cache mode; in card mode the box is
				// hidden and the listener removed above stays off.
				if (currentFileType == FILE_TYPE_CACHE)
				{
					holder.checkBox.setVisibility(View.VISIBLE);
					if (holder.checkBox != null) {
						holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
			    			@Override
			    			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			    				// position is captured for each binding, and the size check guards
			    				// against a list replaced by a later scan.
			    				if (models != null && models.size() > position)
			    				{
					    			FileItem item=models.get(position);
					    			item.setChecked(isChecked);
					    			// Copy is enabled whenever at least one item anywhere in the
					    			// list is checked, recomputed over the whole list on each
					    			// toggle.
					    			File[] files = FileListAdapter.this.getCheckedFiles();
					    			if (files != null && files.length > 0)
					    			{
					    				copyButton.setEnabled(true);
					    			}
					    			else {
										copyButton.setEnabled(false);
									}
			    				}
			    			}
			    		});
			    	}
				}
				else {
					holder.checkBox.setVisibility(View.GONE);
				}
			 	
			}

			return convertView;
		}
	}
	
	/**
	 * Keeps the row's views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView nameView;
		CheckBox checkBox;
	}
	
	/**
	 * Runs the paste in three steps: the dialog on the UI thread, the copying in the background,
	 * then cleanup and a rescan on the UI thread.
	 */
	public class CopyTask extends AsyncTask<File[], Object, Object> {

		@Override
		protected Object doInBackground(File[]... params) {
			return copyFiles(params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// copyFiles returns null, so result is null and the cast passes it through unchanged.
			onCopyFinished((Integer)result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses an existing dialog that is hidden; when none exists, or one is already
			// showing, a new non-cancelable dialog is created and shown.
			if (progressDialog != null && !progressDialog.isShowing())
			{
				progressDialog.show();
			}
			else {
				progressDialog = new ProgressDialog(getContext());
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在拷贝文件....");
				progressDialog.show();
			}
		}
		
		/**
		 * 复制文件到当前目录
		 * @param params [0]：需要复制的文件列表
		 * @return null
		 */
		protected Integer copyFiles(File[]... params){
			
			// The destination is currentDir as read on the background thread, which is the
			// directory shown when copying runs.
			FileUtils3.copyFiles(params[0], currentDir);
			
			return null;
		}
		
		protected void onCopyFinished(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Clearing copiedFiles before the rescan makes scanFile disable paste in card mode, so
			// the same files can't be pasted again without a new copy.
			copiedFiles = null;
			scanFile(currentDir);
			ToastUtils.showWithContextDuration(getContext(), "拷贝完成", Toast.LENGTH_SHORT);
		}
	}
}
