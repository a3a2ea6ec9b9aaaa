/*
 * Starts camera capture or gallery selection from an Activity or support Fragment and routes the
 * results, optionally through a crop step, to a PhotoResult.Listener. The request code carries the
 * flow: requestId means no crop, requestId + 170 a capture to crop, and requestId + 255 a
 * selection to crop. The host passes its onActivityResult arguments to the matching handleResult
 * with the same requestId. handleResult sends offset codes on to cropping under plain requestId
 * and turns plain requestId results into a PhotoResult.
 */
package com.evtanix.hximclient.photo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.RuntimeDataManager;

public class Photo
{

    private static volatile Photo ourInstance;

    /**
     * Builds the instance on first use under the class lock.
     */
    public static Photo getInstance()
    {
        if (null == ourInstance)
        {
            synchronized (Photo.class)
            {
                ourInstance = new Photo();
            }
        }
        return ourInstance;
    }

    private Photo()
    {
    }

    /**
     * The capture intent gets the same code it is launched with, so handleResult can later look up
     * the photo through PhotoIntent.getUri with that code; for example, requestId 3 with crop uses
     * code 173.
     */
    public void startTake(Activity activity, int requestId, boolean needCrop)
    {
        if (needCrop)
        {
            activity.startActivityForResult(PhotoIntent.getInstance().getTakeIntent(activity, requestId + 170), requestId + 170);
        } else
        {
            activity.startActivityForResult(PhotoIntent.getInstance().getTakeIntent(activity, requestId), requestId);
        }
    }

    /**
     * The result returns to the fragment, while the intent is built from the fragment's host
     * activity.
     */
    public void startTake(Fragment fragment, int requestId, boolean needCrop)
    {
        if (needCrop)
        {
            fragment.startActivityForResult(PhotoIntent.getInstance().getTakeIntent(fragment.getActivity(), requestId + 170), requestId + 170);
        } else
        {
            fragment.startActivityForResult(PhotoIntent.getInstance().getTakeIntent(fragment.getActivity(), requestId), requestId);
        }
    }

    /**
     * The gallery intent is the same either way; cropping is marked only by the launch code, so
     * requestId 3 with crop becomes 258.
     */
    public void startSelect(Activity activity, int requestId, boolean needCrop)
    {
        if (needCrop)
        {
            activity.startActivityForResult(PhotoIntent.getInstance().getSelectIntent(), requestId + 255);
        } else
        {
            activity.startActivityForResult(PhotoIntent.getInstance().getSelectIntent(), requestId);
        }
    }

    public void startSelect(Fragment fragment, int requestId, boolean needCrop)
    {
        if (needCrop)
        {
            fragment.startActivityForResult(PhotoIntent.getInstance().getSelectIntent(), requestId + 255);
        } else
        {
            fragment.startActivityForResult(PhotoIntent.getInstance().getSelectIntent(), requestId);
        }
    }

    /**
     * 请在HXActivity或HXFragment对应的生命周期方法内调用
     * requestId+170（拍照）与requestId+255（选图）的结果先进入裁剪，requestId的结果回调给listener
     * @param requestId
     * @param width
     * @param height
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     * @param listener
     */
    public void handleResult(int requestId, int width, int height, Activity activity, int requestCode, int resultCode, Intent data, PhotoResult.Listener listener)
    {
        // Clears the runtime data manager's listener, when that manager exists, before the result
        // code is checked.
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (null != runtimeDataManager)
        {
            runtimeDataManager.setListener((PhotoResult.Listener) null);
        }
        // Cancelled or failed results are ignored: no crop starts and the listener is not called.
        if (Activity.RESULT_OK == resultCode)
        {
            if (requestCode == requestId + 170)
            {
                // The crop runs under plain requestId so that its result reaches the last branch;
                // for requestId 3, code 173 leads to a crop request with code 3.
                activity.startActivityForResult(PhotoIntent.getInstance().getCropIntent(activity, PhotoIntent.getInstance().getUri(activity, requestCode), requestId, width, height), requestId);
            } else if (requestCode == requestId + 255)
            {
                // The picked image URI is taken from the returned intent's data.
                activity.startActivityForResult(PhotoIntent.getInstance().getCropIntent(activity, data.getData(), requestId, width, height), requestId);
            } else if (requestCode == requestId && null != listener)
            {
                // This is the final result, either uncropped or coming back from the crop step;
                // when no data intent came back, PhotoIntent's camera picture URI is used instead.
                listener.onResult(new PhotoResult(activity, requestId, width, height, (null != data) ? data.getData() : PhotoIntent.getInstance().getCameraPicUri()));
            }
        }
    }

    /**
     * 请在HXFragment对应的生命周期方法内调用
     * requestId+170（拍照）与requestId+255（选图）的结果先进入裁剪，requestId的结果回调给listener
     * @param requestId
     * @param width
     * @param height
     * @param fragment
     * @param requestCode
     * @param resultCode
     * @param data
     * @param listener
     * @see com.evtanix.hximclient.photo.Photo#handleResult(int, int, int, Activity, int, int, Intent, com.evtanix.hximclient.photo.PhotoResult.Listener)
     */
    public void handleResult(int requestId, int width, int height, Fragment fragment, int requestCode, int resultCode, Intent data, PhotoResult.Listener listener)
    {
        // Unlike the Activity variant, this leaves the runtime data manager untouched.
        if (Activity.RESULT_OK == resultCode)
        {
            if (requestCode == requestId + 170)
            {
                fragment.startActivityForResult(PhotoIntent.getInstance().getCropIntent(fragment.getActivity(), PhotoIntent.getInstance().getUri(fragment.getActivity(), requestCode), requestId, width, height), requestId);
            } else if (requestCode == requestId + 255)
            {
                fragment.startActivityForResult(PhotoIntent.getInstance().getCropIntent(fragment.getActivity(), data.getData(), requestId, width, height), requestId);
            } else if (requestCode == requestId && null != listener)
            {
                // When no data intent came back, the URI is null, so PhotoResult falls back to the
                // path and URI that PhotoIntent gives for requestId.
                listener.onResult(new PhotoResult(fragment.getActivity(), requestId, width, height, (null != data) ? data.getData() : null));
            }
        }
    }

    /**
     * Callback whose single method mirrors the signature of Activity.onActivityResult.
     */
    public interface onActivityResultListener
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

}
