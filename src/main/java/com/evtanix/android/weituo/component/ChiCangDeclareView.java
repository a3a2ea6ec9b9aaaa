/*
 * A legend view whose four labels switch text after inflation. When
 * TradeCalcUtil.isCurrentAccount("8890") is true, each label and description uses the chicang
 * string; otherwise it uses the kaicang or fudong string. The choice is made once per inflation,
 * so an account change shows only when the view is inflated again.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import unnamed.TradeCalcUtil;

public class ChiCangDeclareView extends LinearLayout {
    public ChiCangDeclareView(Context context) {
        super(context);
    }

    public ChiCangDeclareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChiCangDeclareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindTexts();
    }

    private void bindTexts() {
        // The four TextViews must exist in the inflated layout, because setText is called on each
        // of them without a null check.
        boolean isChicang = TradeCalcUtil.isCurrentAccount("8890");
        TextView kaicangText = findViewById(R.id.tv_kaicangjunjia);
        kaicangText.setText(isChicang ? R.string.chicang_chicangjunjia : R.string.chicang_kaicangjunjia);
        TextView kaicangDescText = findViewById(R.id.tv_kaicangjunjia_description);
        kaicangDescText.setText(isChicang ? R.string.chicang_chicangjunjia_description : R.string.chicang_kaicangjunjia_description);
        TextView fudongText = findViewById(R.id.tv_fudongyingkui);
        fudongText.setText(isChicang ? R.string.chicang_chicangyingkui : R.string.chicang_fudongyingkui);
        TextView fudongDescText = findViewById(R.id.tv_fudongyingkui_description);
        fudongDescText.setText(isChicang ? R.string.chicang_chicangyingkui_description : R.string.chicang_fudongyingkui_description);
    }
}
