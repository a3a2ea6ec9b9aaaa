/*
 * Screen for changing the user's nickname: it counts typed characters against a limit of 10,
 * validates the text, and makes the finish button clickable only while the text is valid.
 * Finishing hides the keyboard, sends message 0 to mHandler and calls
 * UserInfoManager.modifyNickName with this page as listener. The result comes back through
 * onNotifyUpdate, which runs on mHandler, sends message 1, and either closes the page on success
 * or shows an error toast. A nickname passed in the start arguments becomes the field's hint once
 * the page comes to the foreground.
 */
package com.evtanix.android.modifyuserinfo;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import unnamed.LgtUtils;
import unnamed.BehaviorTracker;
import unnamed.ActionArgs;
import unnamed.UserInfoManager;

public class EditNicknamePage
  extends BaseUserInfoPage
  implements TextWatcher, View.OnClickListener, UserInfoManager.NotifyListener
{
  /**
   * Last known nickname, shown as the edit field's hint.
   */
  private String nickname;
  /**
   * Nickname from the start arguments, applied in onForeground.
   */
  private String pendingNickname;
  private TextView numTip;
  private EditText nicknameEdit;
  private TextView tipText;
  private View finishButton;

  public EditNicknamePage(Context context)
  {
    super(context);
  }

  public EditNicknamePage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EditNicknamePage(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onPageFinishInflate()
  {
    bindViews(this);
  }

  private void bindViews(View view) {
    nicknameEdit = ((EditText)view.findViewById(R.id.et_nickname));
    nicknameEdit.addTextChangedListener(this);

    numTip = ((TextView)view.findViewById(R.id.num_tip));
    String numTipInitText = String.format("%s/10", Integer.valueOf(0));
    numTip.setText(numTipInitText);

    tipText = ((TextView)view.findViewById(R.id.tip));
    tipText.setText(getResources().getString(R.string.trade_login_tip, HexinApplication.APP_NAME));

    finishButton = view.findViewById(R.id.finish_btn);
    finishButton.setOnClickListener(this);
    // The button starts unclickable until valid text is typed.
    setTipState(false, R.string.modify_nickname_tips, R.color.color_666666);
  }

  @Override
  public void onClick(View v) {
    int vId = v.getId();

    if (vId == R.id.finish_btn) {
      BehaviorTracker.logStockAction(1, "genggai", null, true);
      LgtUtils.toggleKeyboard(false, nicknameEdit);

      mHandler.obtainMessage(0).sendToTarget();
      MiddlewareProxy.getUserInfoManager().modifyNickName(nicknameEdit.getText().toString(), this);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  @Override
  public void afterTextChanged(Editable s) {
    int numLength = nicknameEdit.getText().length();

    // The counter shows at most 10 even if more was typed; the validity check below still sees the
    // full text because it reads the field again. Two or more characters go to
    // LgtUtils.isValidNickname. One character shows the too-short error in red, and an empty field
    // returns to the neutral tip.
    if (numLength > 10) {
      numLength = 10;
    }

    String numTipStr = String.format("%s/10", new Object[] { Integer.valueOf(numLength) });
    numTip.setText(numTipStr);

    if (numLength >= 2) {
      if (LgtUtils.isValidNickname(nicknameEdit.getText().toString()))
        setTipState(true, R.string.modify_nickname_tips, R.color.color_666666);
      else
        setTipState(false, R.string.nickname_tip_error, R.color.color_eb0a34);
    }
    else if (numLength == 0)
      setTipState(false, R.string.modify_nickname_tips, R.color.color_666666);
    else
      setTipState(false, R.string.nickname_tip_less_than_two, R.color.color_eb0a34);
  }

  /**
   * enable only changes whether the finish button takes clicks; its look is left as it is.
   */
  private void setTipState(boolean enable, int tipIntRes, int colorIntRes)
  {
    finishButton.setClickable(enable);
    tipText.setText(getResources().getString(tipIntRes));
    tipText.setTextColor(getResources().getColor(colorIntRes));
  }

  @Override
  public int OnNotifyProcess(String notify)
  {
    return 0;
  }

  @Override
  public void lock()
  {
  }

  @Override
  public void unlock()
  {
  }

  @Override
  public void onActivity()
  {
  }

  @Override
  public void onRemove()
  {
  }

  /**
   * Forwards the action as a failure with code -1 and no message; for "modifynick" this shows the
   * generic error toast.
   */
  @Override
  protected void onAction(final String action)
  {
    onNotifyUpdate(action, -1, null);
  }

  @Override
  public void onForeground() {
    if (!TextUtils.isEmpty(pendingNickname)) {
      nickname = pendingNickname;
      nicknameEdit.setHint(nickname);
    }
  }

  @Override
  public void onBackground()
  {
  }

  @Override
  public void parseRuntimeParam(ActionArgs requestParams)
  {
    // Without arguments the page keeps no preset nickname.
    if (requestParams == null) {
      return;
    }

    pendingNickname = ((String)requestParams.getExtra("nickname"));
  }

  @Override
  public void onNotifyUpdate(final String action, final int retCode, final String retMsg)
  {
    // The work is posted to mHandler so the UI updates run on the handler's thread, whichever
    // thread delivers the result.
    mHandler.post(new Runnable()
    {
      @Override
      public void run() {
        switch (action) {
        case "modifynick":
          mHandler.obtainMessage(1).sendToTarget();
          // On success the typed text becomes the new hint and the page closes.
          if (retCode == 0) {
            showResToast(R.string.modify_nickname_success, 2);

            nickname = nicknameEdit.getText().toString();
            nicknameEdit.setHint(nickname);
            executeDefaultAction();
          } else {
            String tipStr = retMsg;

            // Code -10 always uses the name-taken message; other failures use retMsg, or the
            // generic error when it is empty.
            if (retCode == -10) {
              tipStr = getResources().getString(R.string.lgt_send_new_nick_exist);

            }

            if ((TextUtils.isEmpty(tipStr)) && (retCode != -10)) {
              tipStr = getResources().getString(R.string.toast_tip_error);
            }

            showToast(tipStr, 4);
          }
        }
      }
    });
  }
}
