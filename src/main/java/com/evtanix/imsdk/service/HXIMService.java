/*
 * Handles IPC requests by reading an "action" string from the request bundle and passing the
 * matching login, logout, push-token or send call to the shared HXIMConnection for the
 * application. Each call gets a callback bound to the request id, so the asynchronous result is
 * reported back for that request. A missing or unrecognised action matches no branch, so nothing
 * is sent back for that request.
 */
package com.evtanix.imsdk.service;

import android.os.Bundle;

import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.service.IpcService;
import com.evtanix.imsdk.mq.exceptions.MQException;

import unnamed.HXIMConnection;
import unnamed.Logger3;
import unnamed.OperationCallback;
import unnamed.TokenWrapper;

public class HXIMService extends IpcService {

    @Override
    public void handleRequest(final int requestId, Bundle bundle) {
        // The action literal is on the left of each equals call, so a null action simply falls
        // through every branch.
        String action = bundle.getString("action");
        if ("login".equals(action)) {
            String username = bundle.getString("username");
            String password = bundle.getString("password");
            String pushType = bundle.getString("push_type");
            String pushToken = bundle.getString("push_token");
            // Login passes the push type and token along with the credentials, so no separate
            // set_push_token request is needed at login time.
            HXIMConnection.getInstance(getApplication()).connect(this, username, password, pushType, pushToken, createActionListener(requestId));
        } else if ("logout".equals(action)) {
            HXIMConnection.getInstance(getApplication()).disconnect(this, createActionListener(requestId));
        } else if ("set_push_token".equals(action)) {
            String pushType = bundle.getString("push_type");
            String pushToken = bundle.getString("push_token");
            HXIMConnection.getInstance(getApplication()).registerDevice(this, pushType, pushToken, createActionListener(requestId));
        } else if ("send".equals(action)) {
            String topic = bundle.getString("topic");
            byte[] body = bundle.getByteArray("body");
            HXIMConnection.getInstance(getApplication()).publish(this, topic, body, createActionListener(requestId));
        }
    }

    /**
     * The captured requestId ties the asynchronous outcome to its request; on failure the
     * MQException's reason code is carried into the IpcExcption sent back to the caller.
     */
    private OperationCallback createActionListener(final int requestId) {
        return new OperationCallback() {
            @Override
            public void onSuccess(TokenWrapper token) {
                Logger3.getInstance().error("HXIMService:createActionListener->onSuccess!", null);
                sendSuccess(requestId, null);
            }

            @Override
            public void onFailure(TokenWrapper token, MQException e) {
                Logger3.getInstance().error("HXIMService:createActionListener->onFailure!", null);
                sendFailure(requestId, new IpcExcption(e.getReasonCode(), e));
            }
        };
    }
}
