package unnamed;

/**
 * 登录弹窗事件监听
 */
public interface LoginDialogListener {
    //弹窗显示
    void onLoginDialogShow();

    //弹窗消失
    void onLoginDialogDissmiss();
}
