/*
 * Login response handler for the fingerprint password change flow, reusing WeituoLoginClient's
 * success and failure paths. receive sorts each reply into success or failure. onLoginFailed adds
 * cleanup for code 3054 before handing the reply to the parent.
 */
package unnamed;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

/**
 * 指纹 密码修改 逻辑处理
 */
public class FingerPasswordChangeHandler extends WeituoLoginClient
{

    @Override
    public void receive(ResponseData data)
    {
        // The timeout and timer are stopped first so a late timeout cannot report a second result
        // for this reply.
        cancelTimeoutTask();
        releaseTimer();

        if (data instanceof BinaryMessage)
        {
            BinaryMessage message = (BinaryMessage) data;
            // Binary type 1 succeeds only if it carries bytes, passes isSuccessPacket and is
            // accepted by onLoginSuccess. Other binary types fall through to the code check below.
            if (1 == message.getType())
            {
                byte[] bytes = ((BinaryMessage) data).getData();
                if (message == null || bytes == null || !(isSuccessPacket(message)))
                {
                    // invalid packet
                    onLoginFailed(data);
                    return;
                }

                if (!onLoginSuccess(data))
                {
                    onLoginFailed(data);
                }
                return;
            }
        }

        // A status message with code 3200 counts as success; anything else, including unknown
        // response types, is a failure.
        if ((data instanceof MessageStruct) && ((MessageStruct) data).getCode() == 3200)
        {
            onLoginSuccess(data);
        }
        else
        {
            onLoginFailed(data);
        }
    }

    @Override
    protected void onLoginFailed(ResponseData data)
    {
        String fingerPwdInvalid = HexinApplication.getResString(R.string.finger_pwd_change);
        MessageStruct messageStruct = null;
        if (data instanceof MessageStruct)
        {
            messageStruct = (MessageStruct) data;
            // 指纹密码错误 弹框提示
            if (messageStruct.getCode() == 3054)
            {
                // For 3054 the stored binding for this user and pending login is removed and the
                // local fingerprint ids are cleared. The message text is then replaced with the
                // finger_pwd_change string and the verified flag is set before the parent shows
                // the message.
                FingerprintBindingManager.getInstance().removeBindingByFields(MiddlewareProxy.getUserId(),
                        pendingLogin.getAccountNo(), pendingLogin.getBranchId(), pendingLogin.getSubAccount());
                // 删除指纹
                FingerprintCheckManager.getInstance().clearLocalFingerprintIds();
                // 保存消息
                messageStruct.setMessage(fingerPwdInvalid);
                FingerprintBindingManager.getInstance().setVerified(true);
            }

        }
        if (messageStruct != null)
            super.onLoginFailed(messageStruct);
        else
            super.onLoginFailed(data);
    }

}
