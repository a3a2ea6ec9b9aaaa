/*
 * Downloads a URL to a file through a shared AsyncHttpClient and reports the result to a
 * caller-supplied listener. One process-wide instance keeps the application context from init and
 * a vector of in-flight tasks. downloadFile refuses a request whose url, path and silent flag
 * match a task already in the vector; otherwise it adds the task and starts the request.
 * DownloadResponseHandler removes the task when the request succeeds or fails. For non-silent
 * downloads it also posts messages to a ProgressHandler on the main looper: 0 shows the dialog, 2
 * updates it and 1 dismisses it.
 */
package com.evtanix.bull.module;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.utils.BullUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.Vector;

import org.apache.http.Header;

public class FileDownloadManager {
	
	
	private static final String TAG = "FileDownloadManager";
	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls share one
	 * instance.
	 */
	private static FileDownloadManager mInstance = null;
	
	private Context mContext = null;
	
	/**
	 * Holds the tasks currently downloading. Vector methods are synchronized, and the response
	 * handlers also lock on this vector while removing a task and calling its listener.
	 */
	private Vector<DownloadTask> mDownloadTasks = new Vector<DownloadTask>();
	
	/**
	 * The listener is left out of equals and hashCode, so two requests with the same url, path and
	 * silent flag count as duplicates even when their listeners differ.
	 */
	class DownloadTask{
		String url;
		String filePath;
		boolean silent;
		FileDownloadListener listener;
		
		@Override
		public String toString() {
			return url + "_" + filePath + "_" + silent;
		}
		
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof DownloadTask)) {
				return false;
			}
			DownloadTask other = (DownloadTask) o;
			return silent == other.silent && url.equals(other.url) && filePath.equals(other.filePath);
		}
		
		@Override
		public int hashCode() {
			// Built from the same three fields that equals compares, e.g. "u_p_false", so equal
			// tasks hash alike.
			return toString().hashCode();
		}
	}
	
	private FileDownloadManager(){		
		
	}
	
	public static synchronized FileDownloadManager getInstance(){
		if (mInstance == null) {
			mInstance = new FileDownloadManager();
		}
		return mInstance;
	}
	
	/**
	 * Must run before downloadFile, which reports an error while mContext is still null. A null
	 * argument leaves any earlier value in place, and storing the application context keeps the
	 * singleton from holding an Activity.
	 */
	public void init(Context context){
		if(context != null){
			mContext = context.getApplicationContext();			
		}
	}
	
	public interface FileDownloadListener{
		void onFinish(String filePath);
		void onError(String msg);
		String getShowMessage();
	}
	
	
	/**
	 * Same as the five-argument form with silent set to false, so a progress dialog is shown.
	 */
	public void downloadFile(Context context, FileDownloadListener listener, String url, String filePath) {
		downloadFile(context, listener, url, filePath, false);
	}
	
	public void downloadFile(Context context, FileDownloadListener listener, String url, String filePath, boolean silent) {
		// A null listener throws, because every other failure is reported through the listener.
		if(listener == null){
			throw new RuntimeException("FileDownloadListener 不能为空！");
		}
		
		if(url == null || filePath == null || mContext == null){
			listener.onError("url 或者 filePath 为空 或者 没有初始化！");
			return;
		}
		// A duplicate request is refused before anything starts, and only the first request's
		// listener will hear the result.
		if(isInTasks(url, filePath, silent)){
			listener.onError("already in tasks!");
			return;
		}
		BullBundleManager service = BullBundleManager.getInstance(context);
		// The object that peekServiceInstance returns for 3 must be an AsyncHttpClient; anything
		// else, including null, ends the request with onError.
		Object asyncClient = service.peekServiceInstance(3);
		if(!(asyncClient instanceof AsyncHttpClient)){
			listener.onError("AsyncHttpClient 初始化失败！");
			return;
		}
		BullUtils.ensureParentPathExist(filePath);
		
		AsyncHttpClient client = (AsyncHttpClient)asyncClient;		
		DownloadTask task = new DownloadTask();
		task.filePath = filePath;
		task.silent = silent;
		task.url = url;		
		task.listener = listener;
		// The task is recorded before the request starts, so a repeat call made during the
		// download is caught by isInTasks. The response handler removes the task again.
		mDownloadTasks.add(task);
		client.get(url, new DownloadResponseHandler(context, new File(filePath), task));
	}

	/**
	 * Builds a probe task from the three keys and relies on DownloadTask.equals for the lookup.
	 */
	private boolean isInTasks(String url, String filePath, boolean silent) {
		DownloadTask task = new DownloadTask();
		task.filePath = filePath;
		task.url = url;
		task.silent = silent;
		return mDownloadTasks.contains(task);
	}
	
	/**
	 * Runs on the looper it is given, which is the main looper from DownloadResponseHandler, so
	 * all dialog work happens on that thread. msg.obj carries the tip text and arg1 the percent,
	 * shown as e.g. "42%".
	 */
	class ProgressHandler extends Handler{
		AlertDialog dialog = null;
		TextView tipView = null;
		TextView percentView = null;
		ImageView progressImage = null;
		RotateAnimation rotateAnimation = null;
		private Context context = null;
		public ProgressHandler(Looper looper, Context context){
			super(looper);
			this.context = context;
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The null check turns a second show message into a no-op, so each handler builds
				// at most one dialog.
				if(dialog == null){
					dialog = new ProgressDialog2(context);
					dialog.setCancelable(false);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.show();
					
					// The layout, view ids and animation are found by name with getIdentifier, so
					// the package must contain alert_dialog_progress, progress_percent,
					// progress_tip, progress and progress_rotate.
					View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("alert_dialog_progress", "layout",
							context.getPackageName()), null);			
					percentView = (TextView) view.findViewById(context.getResources().getIdentifier("progress_percent", "id",
							context.getPackageName()));
					tipView = (TextView) view.findViewById(context.getResources().getIdentifier("progress_tip", "id",
							context.getPackageName()));
					progressImage = (ImageView) view.findViewById(context.getResources().getIdentifier("progress", "id", context.getPackageName()));			
					rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("progress_rotate", "anim", context.getPackageName()));
					progressImage.startAnimation(rotateAnimation);
					// Set on the running animation, so the spinner repeats until case 1 cancels
					// it.
					rotateAnimation.setRepeatCount(Animation.INFINITE);
					
					Window window = dialog.getWindow();
					android.view.WindowManager.LayoutParams params = window.getAttributes();
					window.setAttributes(params);
					ViewGroup.LayoutParams dialogLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					dialog.addContentView(view, dialogLayoutParams);
					tipView.setText(msg.obj.toString());
					percentView.setText(msg.arg1 + "%");
				}
				break;
			case 1:
				// Only a showing dialog is dismissed, so repeated dismiss messages do nothing. The
				// dialog field is kept, so a later show message on this handler also does nothing.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
					rotateAnimation.cancel();
				}
				break;
			case 2:
				if(dialog != null && dialog.isShowing()){
					tipView.setText(msg.obj.toString());
					percentView.setText(msg.arg1 + "%");
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	class ProgressDialog2 extends AlertDialog{
		protected ProgressDialog2(Context context) {
			super(context);
		}		
	}
	
	class DownloadResponseHandler extends FileAsyncHttpResponseHandler{

		private DownloadTask task;
		private ProgressHandler progressHandler = null;
		/**
		 * Starts below 0, so the first progress check compares against -1.
		 */
		private int lastPercent = -1;
		
		/**
		 * For a non-silent task, the show message is posted here, just before client.get, so the
		 * dialog appears at 0% before any progress arrives. Silent tasks leave progressHandler
		 * null.
		 */
		public DownloadResponseHandler(Context context, File file, DownloadTask task) {
			super(file);
			this.task = task;	
			if(!this.task.silent){
				progressHandler = new ProgressHandler(Looper.getMainLooper(), context);
				Message msg = progressHandler.obtainMessage();
				msg.what = 0;
				msg.obj = this.task.listener.getShowMessage();
				msg.arg1 = 0;
				progressHandler.sendMessage(msg);
			}			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, File file) {
			
			// Removal and the listener call happen under the vector's lock. onError is called only
			// when a throwable is present, but the task is removed either way.
			synchronized (mDownloadTasks) {
				mDownloadTasks.remove(task);
				if(task.listener != null && throwable != null){
					throwable.printStackTrace();					
					task.listener.onError("FileDownloadResponseHandler_onFailure_" + throwable.getMessage());
				}				
			}			
			System.out.println("FileDownloadResponseHandler_onFailure");
			if(progressHandler != null){
				progressHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			
			synchronized (mDownloadTasks) {
				// The task is removed, and onFinish receives the absolute path of the file the
				// response was written to.
				if(task.listener != null){
					mDownloadTasks.remove(task);
					task.listener.onFinish(file.getAbsolutePath());
				}
				if(progressHandler != null){
					progressHandler.sendEmptyMessage(1);
				}
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			Log.i(TAG, "FileDownloadResponseHandler_onStart");
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			super.onProgress(bytesWritten, totalSize);
			Log.i(TAG, "FileDownloadResponseHandler_onProgress_" + bytesWritten + "_" + totalSize);
			if(!task.silent){
				Message msg = progressHandler.obtainMessage();
				msg.what = 2;
				msg.obj = task.listener.getShowMessage();
				// Truncated integer percent: 300 of 1000 bytes gives 30.
				int percent = (int)((double)bytesWritten / (double)totalSize * 100);
				// Sent only when the percent has grown by more than 5 points or is above 95.
				// Starting from -1, the values 0 and 4 are skipped and 5 is sent; after that 10 is
				// skipped and 11 is sent; every value from 96 on is sent.
				if(percent - lastPercent > 5 || percent > 95){
					msg.arg1 = percent;
					progressHandler.sendMessage(msg);
					lastPercent = percent;
				}
			}
		}
		
	}

}
