/*
 * Runs a three-step SMS payment page. It works like the two-step version, but with a third send
 * row and its own enabled flag. parseRuntimeParam stores the mobile number, the list of SMS
 * commands and the list of target numbers from the payload map. Each send row's first tap sends
 * command i to number i, and onForeground greys out and relabels each row already used. Taps do
 * nothing until both lists hold exactly three entries.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;
import java.util.Vector;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;

public class SendSMSPayLevel2ThreeStep extends LinearLayout implements
        View.OnClickListener, ComponentLifecycle {

    /**
     * Entries 4, 7 and 8 are the map keys for the mobile number, the command list and the number
     * list in parseRuntimeParam.
     */
    public static int[] dataIDS = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
    private TextView mobileText;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private RelativeLayout firstSendLayout;
    private RelativeLayout secondSendLayout;
    private RelativeLayout thirdSendLayout;
    /**
     * These start empty, so taps before parseRuntimeParam fail the size-3 check and do nothing.
     */
    private Vector<String> smsCommands = new Vector<String>();
    private Vector<String> smsNumbers = new Vector<String>();
    private String mobile;

    /**
     * These flags are cleared on each row's first tap and never restored here, so each row sends
     * at most once per instance.
     */
    private boolean firstEnabled = true;
    private boolean secondEnabled = true;
    private boolean thirdEnabled = true;

    public SendSMSPayLevel2ThreeStep(Context context) {
        super(context);
    }

    public SendSMSPayLevel2ThreeStep(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        bindViews();
        super.onFinishInflate();
    }

    private void bindViews() {
        mobileText = (TextView) findViewById(R.id.btn_mobile);
        firstText = (TextView) findViewById(R.id.firstText);
        secondText = (TextView) findViewById(R.id.secondText);
        thirdText = (TextView) findViewById(R.id.thirdText);
        firstSendLayout = (RelativeLayout) findViewById(R.id.first_sendSMS);
        secondSendLayout = (RelativeLayout) findViewById(R.id.second_sendSMS);
        thirdSendLayout = (RelativeLayout) findViewById(R.id.third_sendSMS);
        firstSendLayout.setOnClickListener(this);
        secondSendLayout.setOnClickListener(this);
        thirdSendLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both lists must be present and hold exactly three entries each, so index i is valid for
        // every row. For example, two commands and two numbers block all three rows.
        if (smsCommands == null || smsNumbers == null
                || smsCommands.size() != smsNumbers.size()
                || smsCommands.size() != 3) {
            return;
        }
        switch (v.getId()) {
        case R.id.first_sendSMS:
            if (firstEnabled) {
                // Clearing the flag first means a repeated tap sends nothing, even if the first
                // send failed.
                firstEnabled = false;
                HexinUtils.sendMessageForResult(getContext(),
                        smsNumbers.get(0), HexinUtils.formatSMSCMD(smsCommands
                                .get(0)), 0);
            }
            break;
        case R.id.second_sendSMS:
            if (secondEnabled) {
                secondEnabled = false;
                HexinUtils.sendMessageForResult(getContext(),
                        smsNumbers.get(1), HexinUtils.formatSMSCMD(smsCommands
                                .get(1)), 0);
            }
            break;
        case R.id.third_sendSMS:
            if (thirdEnabled) {
                // The third row uses index 2 of both lists, pairing the third command with the
                // third number.
                thirdEnabled = false;
                HexinUtils.sendMessageForResult(getContext(),
                        smsNumbers.get(2), HexinUtils.formatSMSCMD(smsCommands
                                .get(2)), 0);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onForeground() {
        // Purchased labels are applied only here, so a row tapped while the page stays in the
        // foreground keeps its old text until the next onForeground.
        if(!firstEnabled){
            firstText.setText(getContext().getResources().getString(R.string.permission_has_buy_first));
            firstText.setTextColor(0xFF808080);
        }
        if(!secondEnabled){
            secondText.setText(getContext().getResources().getString(R.string.permission_has_buy_second));
            secondText.setTextColor(0xFF808080);
        }
        if(!thirdEnabled){
            // The third row gets its own purchased string but the same opaque grey as the others.
            thirdText.setText(getContext().getResources().getString(R.string.permission_has_buy_third));
            thirdText.setTextColor(0xFF808080);
        }
    }
    
    public int OnNotifyProcess(String str) {
        return 0;
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {
        if (args == null) {
            return;
        }
        // Only action id 0 is handled; other ids leave the stored lists as they are.
        if (args.getActionId() == 0) {
            HashMap<String, Object> map = (HashMap<String, Object>) args
                    .getPayload();
            mobile = (String) map.get(dataIDS[4]);
            smsCommands = (Vector<String>) map.get(dataIDS[7]);
            smsNumbers = (Vector<String>) map.get(dataIDS[8]);
            // setText is posted so that it runs on the view's message queue.
            post(new Runnable() {

                @Override
                public void run() {
                    mobileText.setText(mobile);
                }
            });
        }
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

}
