/*
 * Runs a quick-login flow. startLogin sends activity results for code 10 to DeviceSupportUtils and
 * starts its authorization, whose result arrives in onAuthResult. onAuthResult stores the result
 * in a static field, binds this task to instance id 8890, and sends the user name and password as
 * a length-prefixed packet through MiddlewareProxy. onCancel and onError report to the
 * AuthListener on the UI thread. The static isQuickLoginEnabled and getAuthAccount read the stored
 * result afterwards.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.evtanix.middleware.MiddlewareProxy;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.Nullable;

public class QuickLoginManager extends AuthClientTask implements QuickAuthCallback {

    /**
     * Static, so it outlives this manager and the static getters can read it; each new non-null
     * result replaces it.
     */
    private static QuickAuthResult authResult = null;
    private AuthListener listener;
    private DeviceSupportUtils loginHelper;

    public QuickLoginManager(Activity activity, AuthListener listener) {
        this.listener = listener;
        loginHelper = new DeviceSupportUtils(activity);
        loginHelper.setAuthCallback(this);
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Temporary user info is reported as an error with code -100. Otherwise the
                    // quick-login flag is saved, any stored user info is loaded into the
                    // middleware user info, and success is reported.
                    if (MiddlewareProxy.isUserInfoTemp()) {
                        listener.onAuthError(-100, -100, "认证失败");

                    } else {
                        SharedPrefs.putBoolean("sp_name_newlogin", "sp_key_is_ths_quick_login", true);
                        if (authResult != null) {
                            MiddlewareProxy.getUserInfo().loadContent(authResult.userInfo);
                        }
                        listener.onAuthSuccess();
                    }
                }
            });
        }
    }

    @Override
    public boolean onError(final int code, final String msg) {
        if (listener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthError(-100, code, msg);
                }
            });
        }

        // Returns true whether or not a listener is set.
        return true;
    }

	public void sendRequest() {
		// Releases any instance id this task holds, so the bind in onAuthResult starts from no
		// earlier registration.
		ClientInstanceRegistry.releaseInstanceId(this);
	}

    @Override
    public void onAuthResult(int errorCode, final String errorMsg, QuickAuthResult dealingAccountDetail) {
        // A null result is ignored and the listener is not told.
        if (dealingAccountDetail != null) {
			sendRequest();
            authResult = dealingAccountDetail;

            // The literal text "null" is turned into an empty string before it can be loaded as
            // user info.
            if ("null".equals(authResult.userInfo)) {
                authResult.userInfo = "";
            }

            try {
				// The fixed id every AuthClientTask binds with.
				instanceId = 8890;
				ClientInstanceRegistry.bindInstanceId(this, instanceId);
            } catch (Exception e1) {
                CommonKt.logException(e1);
            }
            requestQuickLogin(dealingAccountDetail.userName, dealingAccountDetail.password);
        }
    }

    @Override
    public void onAuthFailed(int errorCode, final String errorMsg) {
        ToastUtils.show("认证失败" + errorCode);
    }

    public void cancelAuth() {
        loginHelper.cancel();
    }

    public void startLogin() {
        // Results for request and result code 10 go to the helper, which completes the
        // authorization started on the next line.
        RequestCodeRegistry.INSTANCE.registerResultCallback(new RequestAndResultCodeResult(10, 10) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
                loginHelper.onActivityResult(requestCode, resultCode, data);
            }
        });
        loginHelper.startAuth("0E1VA001", "");
    }

    /**
     * @return 是否使用的新的快速验证方式
     */
    public static boolean isQuickLoginEnabled() {
        // Needs both a result received in this process and the saved flag that onCancel sets. In a
        // fresh process the static result is null, so this returns false until a new result
        // arrives.
        if (authResult == null) {
            return false;
        }

        return SharedPrefs.getBoolean("sp_name_newlogin", "sp_key_is_ths_quick_login", false);
    }

    /**
     * 获取认证结果中带出来的用户账号信息
     */
    public static String getAuthAccount() {
        // Returns "" rather than null when quick login is not in use.
        if (!isQuickLoginEnabled()) {
            return "";
        }
        return authResult.account;
    }

	public void requestQuickLogin(String username, String password) {
		MiddlewareProxy.submitAuthNetWorkClientTask(this);
		byte[] bytes = buildAuthPacket("0E1VA001", username, password);
		MiddlewareProxy.request(2054, 1001, 458754, bytes, 0, bytes.length, false, false, true);
	}

	/**
	 * For each of uri, user name and password, the packet holds a short with the string's length()
	 * followed by the string written through writeBytes; "ab" is written as the short 2 and then
	 * the string. Returns null if writing throws, and the stream is closed either way.
	 */
	private byte[] buildAuthPacket(String uri, String userName, String passWord) {
		byte[] ret = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataWriter2 stream = new DataWriter2(byteArrayOutputStream);
		try {
			stream.writeShort(uri.length());
			stream.writeBytes(uri);
			stream.writeShort(userName.length());
			stream.writeBytes(userName);
			stream.writeShort(passWord.length());
			stream.writeBytes(passWord);
			ret = byteArrayOutputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
