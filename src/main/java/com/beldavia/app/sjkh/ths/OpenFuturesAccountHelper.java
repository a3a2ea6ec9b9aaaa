/*
 * Uploads account information to remote endpoints on a ThreadPool worker, so both methods return
 * at once and report no result. sendOpenAccountInfo appends the current user id and a fixed
 * platform tag to a caller-built query string and posts it to a URL taken from string resources.
 * sendFuturesCompanyInfo builds its query string from the last logged-in account, saves that
 * account's branch code, and posts only if the exact string is not already in a set kept in
 * SharedPrefs. After a non-null response it adds the string to that set, so later calls skip it.
 */
package com.beldavia.app.sjkh.ths;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.Set;

import unnamed.KaihuFlagManager;
import unnamed.ResourceUrlManager;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;
import unnamed.ThreadPool;
import unnamed.SharedPrefs;

public class OpenFuturesAccountHelper {

	/**
	 * 上传开户需要信息
	 */
	public static void sendOpenAccountInfo(final String sendInfo){
		// TextUtils.isEmpty is true for both null and "", so either returns without scheduling any
		// work.
		if(TextUtils.isEmpty(sendInfo)){
			return;
		}
		ThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String sendUrl = HexinApplication.getHxApplication().getResources().getString(R.string.send_open_account_info_url);
				// Pairs are appended with a leading '&', so "a=1" becomes
				// "a=1&userid=<id>&platform=GuoJun_Futures".
				String userId = "&userid=" + MiddlewareProxy.getUserId();
				String platform = "&platform=GuoJun_Futures";
				// The response is discarded, so a failed post is not retried.
				HexinUtils.requestJsonByPost(sendInfo + userId + platform, sendUrl);
			}
		});
	}

	public static void sendFuturesCompanyInfo() {
		ThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				WeituoAccount lastAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
				// Returns before saveQsid, so no branch code is saved when there is no account or
				// it is flagged.
				if(lastAccount == null || lastAccount.isYYBFlagged()){
					return;
				}

				//开户标识记录
				String sendInfo = "qsid=" + lastAccount.getBranchCode() +
						"&wtid=" + lastAccount.getClientId() +
						"&userid=" + MiddlewareProxy.getUserId() +
						"&account=" + lastAccount.getAccountNo() +
						"&appid=GuoJun_Futures";

				Set<String> postSet = SharedPrefs.getStringSet(HexinApplication.getHxApplication(), "sp_name_send_account_info", "sp_key_post_account_info");
				// Runs before the duplicate check, so the branch code is saved even when the post
				// is skipped.
				KaihuFlagManager.getInstance().saveQsid(lastAccount.getBranchCode());
				// The whole string is the key, so a change in user id or account number leads to a
				// new post.
				if(postSet.contains(sendInfo)){
					return;
				}
				String sendUrl = ResourceUrlManager.getInstance().getStringById(R.string.send_futures_company_info_url);
				// Only a non-null response counts as sent, and otherwise the next call tries
				// again.
				if(HexinUtils.requestJsonByPost(sendInfo, sendUrl) != null){
					postSet.add(sendInfo);
					SharedPrefs.putStringSet(HexinApplication.getHxApplication(), "sp_name_send_account_info", "sp_key_post_account_info", postSet);
				}
			}
		});
	}
}
