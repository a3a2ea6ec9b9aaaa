/*
 * Returns the saved third-party user only when the most recently cached one has the requested id;
 * earlier users are not searched.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zenvivo.android.b2c.securityauth.third.models.AuthUserInfo;

public class UserInfoLoaderImpl implements UserInfoLoader {

    private Context context;
    private ThirdUserCache store;

    public UserInfoLoaderImpl(Context context) {
        this.context = context;
        store = new ThirdUserCache();
    }

    @Override
    public ThirdClientInfo loadUser(String userId) {
        AuthUserInfo third = store.getLastThirdUserInfo(context);
        // TextUtils.equals treats two nulls as equal, so a null id matches a cached user that has
        // no id.
        if (third != null && TextUtils.equals(third.thsUserId, userId)) {
            ThirdClientInfo clientInfo = new ThirdClientInfo();
            clientInfo.setType(third.type);
            //这里 profileUrl保存在gender中
            clientInfo.setGender(third.profileUrl);
            clientInfo.setThirdUserId(third.thirdUid);
            clientInfo.setUserName(third.userName);
            clientInfo.setLocation(third.gender);
            return clientInfo;
        }
        return null;
    }
}
