/*
 * Client contract: begin a login, then receive the result of the activity it started.
 */
package unnamed;

import android.content.Intent;

/**
 * 第三方登录客户端定义.
 */
public interface AuthClient2 {

    void startAuth();

    void onActivityResult(int requestCode, int resultCode, Intent data, Object authCallback);
}
