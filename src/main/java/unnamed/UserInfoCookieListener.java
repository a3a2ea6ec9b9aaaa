/*
 * One callback that receives a group id as its only argument.
 */
package unnamed;

public interface UserInfoCookieListener {

    /**
     * 用户信息cookie更新时回调
     * 
     */
    public void notityUserInfoCookieUpdate(String groupID);
}
