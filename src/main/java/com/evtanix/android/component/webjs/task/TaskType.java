package com.evtanix.android.component.webjs.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * desc   : 具体任务名称
 */
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TaskType {

    //H5通知Android的消息
    String TASK_NOTIFY_WEB = "TaskNativeNotifyWeb";
    // 设置标题栏等
    String TASK_WEB_SET_TITLE_BAR = "setTitleBar";
    //退出app
    String TASK_EXIT_APP = "exitapp";
    //更新点赞数
    String TASK_UPDATE_STAR_COUNT = "updateThumbsUps";
    //更新收藏状态
    String TASK_UPDATE_COLLECT_STATUS = "updateCollect";
    //更新分享的内容
    String TASK_UPDATE_SHARE_CONTENT = "updateShareContent";
    //更新分享成功的数量
    String TASK_UPDATE_SHARE_COUNT = "updateShareCount";
    //获取文章的高度
    String TASK_WEB_ARTICLE_HEIGHT= "webArticleHeight";
    //获取图表位置任务
    String TASK_WEB_CHART_LOCATION = "webChartLocation";
    //更新评论
    String TASK_UPDATE_COMMENTS = "updateComments";
    //关闭webview
    String TASK_CLOSE_WEB_VIEW = "closeWebView";
    //日期选择
    String TASK_WEB_DATE_ROLLER = "dateRoller";
    //复制用户评论
    String TASK_COPY_COMMENT_FROMWEB = "copyCommentFromWeb";
    //待评论弹框
    String TASK_REPLAY_BOX = "replyBox";
    //待发布评论弹框
    String TASK_DISCUSS_BOX = "discussBox";
    //网页返回按钮显示
    String TASK_GO_BACK_BY_WEB = "goBackByWeb";
    //扫描二维码
    String TASK_OPEN_QRCODE = "openQRCode";
    //删除草稿
    String TASK_DELETE_DRAFT = "deleteDraft";
    //判断是否开启分享功能
    String TASK_HXIsShareSDKEnabled = "HXIsShareSDKEnabled";
    //文章分享
    String TASK_HXSendShareObject = "HXSendShareObject";
}
