/*
 * Carries the data one share action needs from the screen that starts it to the share screen. The
 * constructor and setters fill it, writeToParcel and CREATOR carry it inside an Intent, and the
 * share screen reads title, url and behaviorTag and asks resolveBitmap for the picture. The parcel
 * holds only shareType, title, content, url, imagePath, subtitle, behaviorTag and source, in that
 * order. channel, behaviorParam and bitmap are not written, so a copy rebuilt from a parcel has
 * their default values.
 */
package com.evtanix.android.component.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AppLog;
import unnamed.WeiXinShareManager;

/**
 * 
 * 点击分享按钮 后需要填写的数据Model
 *
 */
public class ShareHXDataModel implements Parcelable {
    
    private int shareType;//分享的类型
    
    private String title;//分享的标题 
    
    private String subtitle;
    
    private String content;
    private String url;//wap地址
    private String imagePath;
    private Bitmap bitmap = null;
    private String behaviorParam;
    
    private String behaviorTag;//用于埋点统计
    
    private String channel;//分享的渠道
    
    private String source;
    
    public ShareHXDataModel() {

    }

    public ShareHXDataModel(int shareType, String title, String content,
            String imagePath, String url, String source, String behaviorTag) {
        super();
        this.shareType = shareType;
        this.title = title;
        this.content = content;
        this.url = url;
        this.source = source;
        this.behaviorTag = behaviorTag;
        // A null or empty path leaves imagePath null, which hasNoImage reports as no picture and
        // resolveBitmap replaces with the app icon.
        if(imagePath != null && !"".equals(imagePath)){
            this.imagePath = imagePath;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    
    public String getImagePath(){
        return imagePath;
    }
    
    /**
     * Unlike the constructor, this stores an empty string as given, so an empty path set here
     * counts as an image for hasNoImage.
     */
    public void setImagePath(String path) {
        this.imagePath = path;
    }
    
    /**
     * Decodes the file again on every call; BitmapFactory.decodeFile returns null if the file
     * cannot be read or decoded. With no path, the app icon is loaded through the activity held by
     * the middleware UI manager.
     */
    public Bitmap resolveBitmap() {
        if (null != imagePath ) {
            return BitmapFactory.decodeFile(imagePath);
        } else {
            return WeiXinShareManager.loadAppIcon(MiddlewareProxy.getUiManager().getActivity());
        }
    }

    public boolean hasNoImage(){
        return imagePath == null;
    }
    
    public int getShareType() {
       return shareType;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title){
        this.title = title;
    }
    
    public String getContent() {
        return content;
    }
    
    
    public String getUrl() {
        return url;
    }
    
    public String getBehaviorTag() {
        return behaviorTag;
    }

    public void setBehaviorParam(String behaviorParam) {
        this.behaviorParam = behaviorParam;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If that order changes on
     * one side only, every later string lands in the wrong field.
     */
    public static final Creator<ShareHXDataModel> CREATOR = new Creator<ShareHXDataModel>(){
        @Override
        public ShareHXDataModel createFromParcel(Parcel source) {
            AppLog.logInfo("AM_SHARE", "ShareHXDataModel createFromParcel");
            
            ShareHXDataModel mActionModel = new ShareHXDataModel();
            mActionModel.shareType = source.readInt();
            mActionModel.title = source.readString();
            mActionModel.content = source.readString();
            mActionModel.url = source.readString();
            mActionModel.imagePath  = source.readString();
            mActionModel.subtitle  = source.readString();
            mActionModel.behaviorTag = source.readString();
            mActionModel.source = source.readString();
            
            return mActionModel;
        }
        
        @Override
        public ShareHXDataModel[] newArray(int size) {
            return new ShareHXDataModel[size];
        }
    };
    
    /**
     * This write order is the contract that CREATOR reads back; add new fields at the same
     * position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppLog.logInfo("AM_SHARE", "ShareHXDataModel writeToParcel");
        dest.writeInt(shareType);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(imagePath);
        dest.writeString(subtitle);
        dest.writeString(behaviorTag);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
