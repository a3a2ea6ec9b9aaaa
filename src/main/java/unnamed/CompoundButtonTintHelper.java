/*
 * Keeps a tint list and tint mode for one CompoundButton and pushes them onto the button's
 * drawable. loadFromAttributes reads the layout attributes: it takes the buttonCompat drawable
 * first, falls back to android:button, and then routes any tint or tint mode through
 * CompoundButtonCompat. Each setter stores its value, marks it as set, and calls applyTint, which
 * re-tints whatever drawable the button holds at that moment. applyTintOnce is a variant that
 * applies on alternate calls, and getCompatWidth adds the drawable's width on old platform levels.
 */
package unnamed;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.widget.TintTypedArray;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.R;

/**
 * 统一管理CompoundButton的tint相关设置
 * 
 * @see CompoundButtonCompat
 *
 */
public class CompoundButtonTintHelper {
	/**
	 * 绑定的CompoundButton
	 */
	private final CompoundButton compoundButton;

	/**
	 * 按钮的tint
	 */
	private ColorStateList buttonTintList = null;

	/**
	 * 按钮的tintMode
	 */
	private PorterDuff.Mode buttonTintMode = null;

	/**
	 * 是否设置了buttontint
	 */
	private boolean hasButtonTint = false;
	/**
	 * 是否设置了buttonTintMode
	 */
	private boolean hasButtonTintMode = false;

	/**
	 * True means the previous applyTintOnce call applied the tint, so the next call only clears
	 * this flag.
	 */
	private boolean skipNextApply;

	/**
	 * 构造函数
	 * 
	 * @param compoundButton
	 */
	public CompoundButtonTintHelper(CompoundButton compoundButton) {
		this.compoundButton = compoundButton;
	}

	/**
	 * 读取xml属性，完成compoundButton的设置
	 * 
	 * @param attrs
	 * @param defStyleAttr
	 */
	public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
		// The typed array must be recycled after use, which the finally block below does even if
		// drawable loading throws.
		final TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(compoundButton.getContext(), attrs, R.styleable.CompoundButton,
				defStyleAttr, 0);
		ViewCompat.saveAttributeDataForStyleable(compoundButton, compoundButton.getContext(), R.styleable.CompoundButton, attrs, typedArray.getWrappedTypeArray(),
				defStyleAttr, 0);

		try {
			boolean hasCompoundButton = false;
			// hasCompoundButton records whether buttonCompat produced a drawable, so
			// android:button is read only as a fallback.
			if (typedArray.hasValue(R.styleable.CompoundButton_buttonCompat)) {
				final int id = typedArray.getResourceId(R.styleable.CompoundButton_buttonCompat, 0);
				if (id != 0) {
					try {
						compoundButton.setButtonDrawable(AppCompatResources.getDrawable(compoundButton.getContext(), id));
						hasCompoundButton = true;
					} catch (Resources.NotFoundException ignored) {
						// Reference couldn't be resolved. No need to worry, we'll apply the
						// attribute directly
					}
				}
			}
			// 如果compoundButton_buttonCompat没有匹配正常的drawable
			if (!hasCompoundButton && typedArray.hasValue(R.styleable.CompoundButton_android_button)) {
				// A resource id of 0 means the attribute holds no reference, so the current
				// drawable is kept.
				final int resId = typedArray.getResourceId(R.styleable.CompoundButton_android_button, 0);
				if (resId != 0) {
					compoundButton.setButtonDrawable(AppCompatResources.getDrawable(compoundButton.getContext(), resId));
				}
			}
			if (typedArray.hasValue(R.styleable.CompoundButton_buttonTint)) {
				// 调整CompoundButton的tint
				CompoundButtonCompat.setButtonTintList(compoundButton, typedArray.getColorStateList(R.styleable.CompoundButton_buttonTint));
			}
			if (typedArray.hasValue(R.styleable.CompoundButton_buttonTintMode)) {
				// A missing or unrecognised enum value falls back to the null default passed here.
				CompoundButtonCompat.setButtonTintMode(compoundButton, DrawableUtils.parseTintMode(
						typedArray.getInt(R.styleable.CompoundButton_buttonTintMode, -1), null));

			}
		} finally {
			typedArray.recycle();
		}
	}

	/**
	 * 设置颜色
	 * 
	 * @param tint
	 */
	public void setButtonTintList(ColorStateList tint) {
		buttonTintList = tint;
		// The flag stays true even for a null list, so applyTint still pushes null and clears any
		// earlier tint.
		hasButtonTint = true;

		applyTint();
	}

	/**
	 * 获取颜色
	 * 
	 * @return
	 */
	public ColorStateList getButtonTintList() {
		return buttonTintList;
	}

	/**
	 * 设置TintMode
	 * 
	 * @see PorterDuff
	 * @param tintMode
	 */
	public void setButtonTintMode(PorterDuff.Mode tintMode) {
		buttonTintMode = tintMode;
		hasButtonTintMode = true;

		applyTint();
	}

	/**
	 * 获取tintMode
	 * 
	 * @return
	 */
	public PorterDuff.Mode getButtonTintMode() {
		return buttonTintMode;
	}

	/**
	 * Alternates between applying and skipping: the first call applies and sets the flag, the
	 * second only clears it, and the third applies again.
	 */
	public void applyTintOnce() {
		if (skipNextApply) {
			// 上一次已经应用过tint，本次跳过
			skipNextApply = false;
		} else {
			skipNextApply = true;
			applyTint();
		}
	}

	/**
	 * 为按钮drawable应用tint
	 */
	void applyTint() {

		Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(compoundButton);

		// Does nothing until a drawable exists and at least one setter has run, so an unset tint
		// never overrides the drawable's own.
		if (buttonDrawable != null && (hasButtonTint || hasButtonTintMode)) {
			// mutate gives the wrapped drawable its own state, so tinting it does not change other
			// drawables loaded from the same resource.
			buttonDrawable = DrawableCompat.wrap(buttonDrawable).mutate();

			if (hasButtonTint) {
				DrawableCompat.setTintList(buttonDrawable, buttonTintList);
			}

			if (hasButtonTintMode) {
				DrawableCompat.setTintMode(buttonDrawable, buttonTintMode);
			}

			// 有状态的drawable同步按钮当前的状态
			if (buttonDrawable.isStateful()) {
				// Copies the button's current state (checked, pressed) so the tint list resolves
				// to the right color immediately.
				buttonDrawable.setState(compoundButton.getDrawableState());
			}

			// Stores the wrapped drawable back on the button, so later getButtonDrawable calls
			// return the tinted wrapper.
			compoundButton.setButtonDrawable(buttonDrawable);
		}

		
	}

	/**
	 * 获取宽度
	 * 
	 * @param superValue
	 * @return
	 */
	public int getCompatWidth(int superValue) {
		// Below API 17 the button drawable's width is added, for example superValue 20 plus a
		// 32-pixel drawable returns 52; on newer levels superValue is returned unchanged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(compoundButton);
			if (buttonDrawable != null) {
				superValue += buttonDrawable.getIntrinsicWidth();
			}
		}
		return superValue;
	}

}
