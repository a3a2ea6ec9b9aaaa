/*
 * Holds, as public final fields, the views of one layout: a switch, four check boxes, seven image
 * views, seven linear layouts, a constraint layout, seven text views, four digital text views and
 * four plain views. It also holds a slot for a FloatWindowSettingViewModel. The constructor passes
 * the binding component, root view and local field count to ViewDataBinding and then stores every
 * view it receives. A concrete subclass supplies those views and implements setViewModel.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.common.library.view.HXSwitchCompat;
import com.evtanix.android.component.hangqing.DigitalCompatTextView;

/**
 * Every view field is final and assigned exactly once in the constructor, so each reference stays
 * fixed for the life of the binding. Nothing here checks for null, so a field holds null whenever
 * the subclass passes null.
 */
public abstract class EditFieldsBindingBase extends ViewDataBinding {
    public final ImageView imageView;
    public final HXSwitchCompat switchCompat;
    public final CheckBox checkBoxFirst;
    public final LinearLayout layoutFirst;
    public final CheckBox checkBoxSecond;
    public final LinearLayout layoutSecond;
    public final CheckBox checkBoxThird;
    public final LinearLayout layoutThird;
    public final CheckBox checkBoxFourth;
    public final LinearLayout layoutFourth;
    public final ImageView imageViewSecond;
    public final ImageView imageViewThird;
    public final ImageView imageViewFourth;
    public final ImageView imageViewFifth;
    public final ImageView imageViewSixth;
    public final ImageView imageViewSeventh;
    public final LinearLayout layoutFifth;
    public final LinearLayout layoutSixth;
    public final LinearLayout layoutSeventh;
    public final ConstraintLayout constraintLayout;
    public final TextView textFirst;
    public final TextView textSecond;
    public final DigitalCompatTextView digitalTextFirst;
    public final DigitalCompatTextView digitalTextSecond;
    public final TextView textThird;
    public final DigitalCompatTextView digitalTextThird;
    public final TextView textFourth;
    public final TextView textFifth;
    public final DigitalCompatTextView digitalTextFourth;
    public final TextView textSixth;
    public final TextView textSeventh;
    public final View viewFirst;
    public final View viewSecond;
    public final View viewThird;
    public final View viewFourth;

    /**
     * No code in this class assigns this field, so it stays null until subclass code assigns it.
     */
    protected FloatWindowSettingViewModel mViewModel;

    /**
     * The parameter order differs from the field order in places. The image views come right after
     * layoutFourth, and digitalTextFirst sits between textSecond and textThird. A subclass must
     * pass each view in exactly this position: swapping two views of the same type still compiles
     * but binds the wrong widgets.
     */
    protected EditFieldsBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView imageView, HXSwitchCompat switchCompat, CheckBox checkBoxFirst, LinearLayout layoutFirst, CheckBox
                                            checkBoxSecond, LinearLayout layoutSecond, CheckBox checkBoxThird,
                                    LinearLayout layoutThird,
                                    CheckBox checkBoxFourth, LinearLayout layoutFourth, ImageView imageViewSecond,
                                    ImageView imageViewThird, ImageView imageViewFourth, ImageView
                                            imageViewFifth, ImageView imageViewSixth,
                                    ImageView imageViewSeventh, LinearLayout layoutFifth, LinearLayout
                                            layoutSixth, LinearLayout layoutSeventh,
                                    ConstraintLayout constraintLayout, TextView textFirst, TextView
                                            textSecond, DigitalCompatTextView digitalTextFirst, DigitalCompatTextView
                                            digitalTextSecond,
                                    TextView textThird, DigitalCompatTextView digitalTextThird,
                                    TextView textFourth, TextView textFifth, DigitalCompatTextView
                                            digitalTextFourth, TextView textSixth, TextView textSeventh,
                                    View viewFirst, View viewSecond, View viewThird, View viewFourth) {
        // The call to super must come first, so ViewDataBinding records the component, root view
        // and number of observed local fields before any view field is stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.switchCompat = switchCompat;
        this.checkBoxFirst = checkBoxFirst;
        this.layoutFirst = layoutFirst;
        this.checkBoxSecond = checkBoxSecond;
        this.layoutSecond = layoutSecond;
        this.checkBoxThird = checkBoxThird;
        this.layoutThird = layoutThird;
        this.checkBoxFourth = checkBoxFourth;
        this.layoutFourth = layoutFourth;
        this.imageViewSecond = imageViewSecond;
        this.imageViewThird = imageViewThird;
        this.imageViewFourth = imageViewFourth;
        this.imageViewFifth = imageViewFifth;
        this.imageViewSixth = imageViewSixth;
        this.imageViewSeventh = imageViewSeventh;
        this.layoutFifth = layoutFifth;
        this.layoutSixth = layoutSixth;
        this.layoutSeventh = layoutSeventh;
        this.constraintLayout = constraintLayout;
        this.textFirst = textFirst;
        this.textSecond = textSecond;
        this.digitalTextFirst = digitalTextFirst;
        this.digitalTextSecond = digitalTextSecond;
        this.textThird = textThird;
        this.digitalTextThird = digitalTextThird;
        this.textFourth = textFourth;
        this.textFifth = textFifth;
        this.digitalTextFourth = digitalTextFourth;
        this.textSixth = textSixth;
        this.textSeventh = textSeventh;
        this.viewFirst = viewFirst;
        this.viewSecond = viewSecond;
        this.viewThird = viewThird;
        this.viewFourth = viewFourth;
    }

    /**
     * This method is abstract, so each concrete binding decides how to store the model and
     * schedule a rebind. This class only declares the mViewModel slot.
     */
    public abstract void setViewModel(FloatWindowSettingViewModel FloatWindowSettingViewModel);

}
