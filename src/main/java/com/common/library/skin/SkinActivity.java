/*
 * Looks up LayoutInflater's non-public createViewFromTag by reflection in onCreate, choosing the
 * signature by API level, then installs an InflateViewFactory before super.onCreate. For each tag
 * the factory builds the view through that method, applies the custom typeface and auto_theme
 * attributes, and registers the parsed skin attributes with SkinManager; when reflection is
 * missing or fails it falls back to the AppCompat delegate. The activity registers as a theme
 * listener, re-applies the theme on notifyThemeChanged and unregisters and clears skin views in
 * onDestroy. Activity and permission results are forwarded to RequestCodeRegistry.
 */
package com.common.library.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CommonKt;
import unnamed.InflateViewFactory;
import unnamed.RequestCodeRegistry;
import unnamed.SkinAttrParser;
import unnamed.SkinApplier;
import unnamed.SkinInflaterInstaller;
import unnamed.SkinManager;
import unnamed.SkinViewsHolder;
import unnamed.ThemeChangeListener;
import unnamed.UserBehaviorAnalysis;

/**
 * 换肤框架 皮肤管理类
 * 继承该类自动支持换肤变色功能,load skin views by Method of onCreate
 *
 */

public abstract class SkinActivity extends AppCompatActivity implements ThemeChangeListener, SkinViewsHolder {
    /**
     * Stays null if no matching signature is found, in which case every view goes straight to the
     * AppCompat delegate.
     */
    private Method viewFromTagMethod = null;
    /**
     * Re-entrancy guard: a factory call arriving while set returns null and clears the flag, so
     * the nested lookup made while createViewFromTag runs is left to the inflater.
     */
    private AtomicBoolean inflating = new AtomicBoolean(false);
    /**
     * Returned as-is by getSkinViews.
     */
    private List<View> skinViews = new ArrayList<View>();

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The argument order chosen for each API level must match the invoke branches in
                // createView.
                viewFromTagMethod = LayoutInflater.class.getDeclaredMethod("createViewFromTag", View.class, String.class, Context.class, AttributeSet.class, boolean.class);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewFromTagMethod = LayoutInflater.class.getDeclaredMethod("createViewFromTag", View.class, String.class, AttributeSet.class, boolean.class);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                viewFromTagMethod = LayoutInflater.class.getDeclaredMethod("createViewFromTag", View.class, String.class, AttributeSet.class);
            } else {
                viewFromTagMethod = LayoutInflater.class.getDeclaredMethod("createViewFromTag", String.class, AttributeSet.class);
            }
            if (viewFromTagMethod != null) {
                // Needed because the method is not public; without it every invoke throws and
                // falls back to the delegate.
                viewFromTagMethod.setAccessible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Installed before super.onCreate, so views inflated later in this activity pass through
        // this factory.
        SkinInflaterInstaller.install(this.getLayoutInflater(), new InflateViewFactory() {
            @SuppressLint("NewApi")
            @Override
            public View createView(View parent, String name, Context context, AttributeSet attrs) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);

                View view = null;

                try {
                    if (viewFromTagMethod != null) {
                        if (inflating.get()) {
                            inflating.set(false);
                            return null;
                        }
                        inflating.set(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            view = (View) viewFromTagMethod.invoke(layoutInflater, parent, name, context, attrs, false);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view = (View) viewFromTagMethod.invoke(layoutInflater, parent, name, attrs, false);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            view = (View) viewFromTagMethod.invoke(layoutInflater, parent, name, attrs);
                        } else {
                            view = (View) viewFromTagMethod.invoke(layoutInflater, name, attrs);
                        }
                        // The flag is also cleared in the catch, so a failed call does not make
                        // the next tag return null.
                        inflating.set(false);
                        if (view != null) {
                            boolean needSkinView = applyAttributes(view, attrs);
                            // A view that opts out through auto_theme is returned without any skin
                            // attributes registered.
                            if (!needSkinView) {
                                return view;
                            } else {
                                List<SkinApplier.SkinAttrEntry> skinAttrEntries = SkinAttrParser.parseSkinAttrs(view, attrs, context);
                                // Only non-empty lists are stored with SkinManager.
                                if (skinAttrEntries!=null&&!skinAttrEntries.isEmpty()){
                                    SkinManager.getInstance().setSkinAttrs(view, skinAttrEntries);
                                }
                            }
                        }
                        return view;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    inflating.set(false);
                }
                // Reached when reflection is unavailable or any step above threw.
                return getDelegate().createView(parent, name, context, attrs);
            }

            /**
             * apply self attribute sets to view
             *
             * @param view view must apply attributes
             * @param set attributes of the inflated view
             * @return need skin view
             */
            private boolean applyAttributes(View view, AttributeSet set) {
                int count = set.getAttributeCount();
                // Starts true whenever the tag has at least one attribute; a view with none is
                // never registered for skinning.
                boolean needSkinView = count > 0;
                String name;
                String attr;
                for (int i = 0; i < count; i++) {
                    // skip incompatible
                    try {
                        name = set.getAttributeName(i);
                        attr = set.getAttributeValue(i);
                        if (SkinAttrType.AttrName.ths_typeface.getName().equals(name) && "true".equals(attr.toLowerCase()) && view instanceof TextView) {
                            TextView textView = (TextView) view;
                            Typeface typeface = HexinApplication.getHxApplication().getDigitalTypeFace();
                            Paint.FontMetrics preMetrics = textView.getPaint().getFontMetrics();
                            float preTop = preMetrics.top;
                            float preAscent = preMetrics.ascent;
                            textView.setTypeface(typeface);
                            Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
                            float top = fontMetrics.ascent;
                            float ascent = fontMetrics.top;
                            // Without font padding the shift is the change in ascent, e.g. old
                            // ascent -20, new -23 gives -3, lowering top padding by 3 px.
                            int paddingTopFix = (int) (top - preAscent);
                            if (textView.getIncludeFontPadding()) {
                                // With font padding the change in top is used instead, e.g. old
                                // top -25, new top -27 gives -2.
                                paddingTopFix = (int) (ascent - preTop);
                            }

                            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop() + paddingTopFix, textView.getPaddingRight(), textView.getPaddingBottom());
                        }

                        if(SkinAttrType.AttrName.auto_theme.getName().equals(name)){
                            // Only an empty value or "false" in any letter case turns skinning
                            // off; any other value leaves the flag as it was.
                            if(TextUtils.isEmpty(attr) || "false".equals(attr.toLowerCase())){
                                needSkinView=false;
                            }
                        }
                    } catch (Exception e) {
                        CommonKt.logException(e);
                    }
                }
                return needSkinView;
            }
        });

        super.onCreate(savedInstanceState);
        ThemeManager.addThemeChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        UserBehaviorAnalysis analysis = MiddlewareProxy.getUserBehaviorInstance();
        if (analysis != null) {
            // Pending records are flushed on every pause.
            analysis.flushRecords(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears this activity's skin views after the framework teardown.
        SkinManager.getInstance().clearSkinViews(this);
        ThemeManager.removeThemeChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so the registry sees every request code this activity receives.
        RequestCodeRegistry.INSTANCE.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        RequestCodeRegistry.INSTANCE.dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void notifyThemeChanged() {
        SkinManager.getInstance().applyThemeToViews(this);
    }

    @Override
    public List<View> getSkinViews() {
        return skinViews;
    }


    public static float changeSize(float oldSize) {
        // Scales by 720/750, e.g. 750 becomes 720 and 30 becomes 28.8.
        return oldSize * 720 / 750;
    }

}
