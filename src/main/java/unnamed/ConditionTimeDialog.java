/*
 * Time picker dialog with three wheels, passed to the callback in the order hour, minute, second.
 * Any wheel selection reads the current item of all three wheels and reports them together. The OK
 * button only dismisses the dialog and reports nothing itself.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.WheelView;

public class ConditionTimeDialog extends WheelViewDialog implements WheelView.OnItemSelectedListener	{

    /**
     * 时间条件选择回调.
     */
    public interface OnConditionSelectedListener {
        void onTimeSelected(String hour, String minute, String second);
    }

    private OnConditionSelectedListener listener;

    public ConditionTimeDialog(Context context) {
        super(context, R.style.JiaoYiDialog);
    }

    @Override
    protected void setupLayout(int layoutId) {
        // The layoutId argument is ignored and this fixed layout is always used. The wheel fields
        // are available only after the superclass has set it up, so listeners are attached after
        // this call.
        super.setupLayout(R.layout.dialog_wheel_view_condition_time);

        this.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        leftWheel.setItemSelectedListener(this);
        centerWheel.setItemSelectedListener(this);
        rightWheel.setItemSelectedListener(this);
    }

    public void setListener(OnConditionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(WheelView wheel, int oldValue, int newValue) {
        // The listener fires on every wheel change, not only on OK, so it may see several
        // intermediate times while the user scrolls.
        if (this.listener != null) {
            String hour = leftWheel.getAdapter().getItem(leftWheel.getCurrentItem());
            String minute = centerWheel.getAdapter().getItem(
                    centerWheel.getCurrentItem());
            String second = rightWheel.getAdapter().getItem(
                    rightWheel.getCurrentItem());
            listener.onTimeSelected(hour, minute, second);
        }
    }
}
