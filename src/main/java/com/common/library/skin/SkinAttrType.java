/*
 * Maps each skinnable view attribute to the way a new skin value is pushed onto a view. Each
 * constant pairs an attribute name and a resource type with the view classes it accepts.
 * supports() tests a view against those classes, and apply() looks up resName through the current
 * SkinResources and sets the result on the view. getAttrName() and getResType() give the strings
 * that identify which resource to fetch. apply() should only be called after supports() returns
 * true, because several constants cast the view without checking.
 */
package com.common.library.skin;

import android.os.Build;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.common.library.divider.DividerView;
import com.mobeta.android.dslv.DragSortListView;

import unnamed.ShapeView;
import unnamed.SkinManager;
import unnamed.SkinResources;

/**
 * 换肤支持的参数类型.
 */
public enum SkinAttrType {
    /**
     * The name is resolved to a drawable resource id, so the background is set by id rather than
     * from a Drawable that was already loaded.
     */
    drawable_background(AttrName.BACKGROUND, AttrType.DRAWABLE, View.class) {
        @Override
        public void apply(View view, String resName) {
            view.setBackgroundResource(getThemeManager().getDrawableId(resName));
        }
    },

    /**
     * A color resource id is passed to setBackgroundResource, which accepts color resources as
     * well as drawables, so the background becomes a flat color.
     */
    color_background(AttrName.BACKGROUND, AttrType.COLOR, View.class) {
        @Override
        public void apply(View view, String resName) {
            view.setBackgroundResource(getThemeManager().getColorId(resName));
        }
    },

    /**
     * This is the only constant that overrides supports(). Its instanceof test gives the same
     * answer as the inherited check against DividerView.class.
     */
    color_divider_startColor(AttrName.divider_startColor, AttrType.COLOR, DividerView.class) {
        @Override
        public boolean supports(View view) {
            return view instanceof DividerView;
        }

        @Override
        public void apply(View view, String resName) {
            // The instanceof guard means that calling apply on any other view type does nothing
            // instead of throwing.
            if (view instanceof DividerView) {
                ((DividerView) view).setStartColor((getThemeManager().getColor(resName)));
            }
        }
    },

    color_divider_endColor(AttrName.divider_endColor,
            AttrType.COLOR, DividerView.class) {
        @Override
        public void apply(View view, String resName) {
            // This mirrors color_divider_startColor: the resolved color int goes to setEndColor,
            // and views that are not a DividerView are ignored.
            if (view instanceof DividerView) {
                ((DividerView) view).setEndColor(getThemeManager().getColor(resName));
            }
        }
    },

    /**
     * The type is COLOR, so resName is resolved to a color int, not a drawable id, before it
     * reaches setFloatViewBackGroundColor.
     */
    color_float_background_drawable_resid(
            AttrName.float_background_drawable_resid, AttrType.COLOR,
            DragSortListView.class) {
        @Override
        public void apply(View view, String resName) {
            if (view instanceof DragSortListView) {
                ((DragSortListView) view)
                        .setFloatViewBackGroundColor(getThemeManager()
                                .getColor(resName));
            }
        }
    },

    /**
     * Both LinearLayout and ListView are accepted, and apply() tests each type on its own branch.
     */
    color_divider(AttrName.DIVIDER, AttrType.COLOR, LinearLayout.class,
            ListView.class) {
        @Override
        public void apply(View view, String resName) {
            if (view instanceof LinearLayout) {
                ((LinearLayout) view)
                        .setDividerDrawable(getThemeManager().getColorDrawable(
                                resName));
            }
            if (view instanceof ListView) {
                ListView lv = (ListView) view;
                // ListView.setDivider replaces the divider height with the new drawable's
                // intrinsic height. The current height is read first and restored afterwards, so a
                // 1 px divider stays 1 px after the skin changes.
                int oldH = lv.getDividerHeight();
                lv.setDivider(getThemeManager().getColorDrawable(resName));
                lv.setDividerHeight(oldH);
            }
        }
    },

    /**
     * This is the drawable variant of color_divider and shares the DIVIDER attribute. getResType()
     * tells the two apart, returning "drawable" here and "color" there.
     */
    drawble_divider(AttrName.DIVIDER, AttrType.DRAWABLE,
            LinearLayout.class, ListView.class) {
        @Override
        public void apply(View view, String resName) {
            if (view instanceof LinearLayout) {
                ((LinearLayout) view).setDividerDrawable(getThemeManager()
                        .getDrawable(resName));
            }
            if (view instanceof ListView) {
                ListView lv = (ListView) view;
                // The divider height is saved and restored here for the same reason as in
                // color_divider.
                int oldH = lv.getDividerHeight();
                lv.setDivider(getThemeManager().getDrawable(resName));
                lv.setDividerHeight(oldH);
            }
        }
    },

    drawble_progressDrawable(AttrName.progressDrawable, AttrType.DRAWABLE,
            ProgressBar.class) {
        @Override
        public void apply(View view, String resName) {
            // Any ProgressBar subclass, including a SeekBar, gets the resolved drawable as its
            // progress drawable.
            if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(getThemeManager().getDrawable(resName));
            }
        }
    },

    /**
     * The three accepted classes are unrelated framework and AppCompat widgets, so a view matches
     * at most one branch below, and each branch fetches its own drawable.
     */
    drawble_THUMB(AttrName.THUMB, AttrType.DRAWABLE,
            android.widget.Switch.class, AbsSeekBar.class, SwitchCompat.class) {
        @Override
        public void apply(View view, String resName) {
            // Switch.setThumbDrawable exists only from API 16, hence the version check. On older
            // devices a framework Switch keeps its current thumb.
            if (view instanceof android.widget.Switch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((android.widget.Switch) view).setThumbDrawable(getThemeManager().getDrawable(resName));
            }
            if (view instanceof AbsSeekBar) {
                ((AbsSeekBar) view).setThumb(getThemeManager().getDrawable(resName));
            }
            if (view instanceof SwitchCompat) {
                ((SwitchCompat) view).setThumbDrawable(getThemeManager().getDrawable(resName));
            }
        }
    },
    /**
     * This follows the same per-class pattern as drawble_THUMB for the track drawable, but without
     * a seek bar case.
     */
    drawble_TRACK(AttrName.TRACK, AttrType.DRAWABLE,
            Switch.class, SwitchCompat.class) {
        @Override
        public void apply(View view, String resName) {
            if (view instanceof android.widget.Switch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((android.widget.Switch) view).setTrackDrawable(getThemeManager().getDrawable(resName));
            }
            if (view instanceof SwitchCompat) {
                ((SwitchCompat) view).setTrackDrawable(getThemeManager().getDrawable(resName));
            }
        }
    },

    /**
     * The cast is unchecked, so a view that is not an ImageView throws ClassCastException. Callers
     * must test supports() first.
     */
    drawble_src(AttrName.SRC, AttrType.DRAWABLE, ImageView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ImageView) view).setImageResource(getThemeManager().getDrawableId(resName));
        }
    },

    /**
     * Each ShapeView constant below resolves a color int and passes it to a single ShapeView
     * setter. All of them cast without checking, so they rely on supports() having matched
     * ShapeView.
     */
    color_stv_stroke_color(AttrName.STV_STROKE_COLOR, AttrType.COLOR,
            ShapeView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ShapeView) view).setStrokeColor(getThemeManager().getColor(resName));
        }
    },

    color_stv_solid(AttrName.stv_solid, AttrType.COLOR, ShapeView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ShapeView) view).setSolidColor(getThemeManager().getColor(resName));
        }
    },

    color_stv_pressed_textColor(AttrName.stv_pressed_textColor,
            AttrType.COLOR, ShapeView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ShapeView) view).setPressedTextColor(getThemeManager()
                    .getColor(resName));
        }
    },

    /**
     * The pressed solid color goes to setPressedColor, while the pressed text and stroke colors
     * use their own setters.
     */
    color_stv_pressed_solid(AttrName.stv_pressed_solid, AttrType.COLOR,
            ShapeView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ShapeView) view).setPressedColor(getThemeManager().getColor(resName));
        }
    },

    color_stv_pressed_stroke_color(
            AttrName.stv_pressed_stroke_color, AttrType.COLOR,
            ShapeView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ShapeView) view).setPressedStrokeColor(getThemeManager()
                    .getColor(resName));
        }
    },

    /**
     * The stv_selected attributes are split across two setter families: the text color goes to
     * setCheckedTextColor, while solid and stroke go to setSelectedColor and
     * setSelectedStrokeColor.
     */
    stv_selected_textColor(AttrName.stv_selected_textColor,
            AttrType.COLOR, ShapeView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ShapeView) view).setCheckedTextColor(getThemeManager()
                    .getColor(resName));
        }
    },

    stv_selected_solid(AttrName.stv_selected_solid,
            AttrType.COLOR, ShapeView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ShapeView) view).setSelectedColor(getThemeManager().getColor(resName));
        }
    },

    stv_selected_stroke_color(AttrName.stv_selected_stroke_color,
            AttrType.COLOR, ShapeView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ShapeView) view).setSelectedStrokeColor(getThemeManager().getColor(resName));
        }
    },

    /**
     * The locked group uses constants prefixed with color_, but their attribute strings are
     * stv_locked_*.
     */
    color_locked_textColor(AttrName.stv_locked_textColor,
            AttrType.COLOR, ShapeView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ShapeView) view).setLockedTextColor(getThemeManager().getColor(resName));
        }
    },

    color_locked_solid(AttrName.stv_locked_solid,
            AttrType.COLOR, ShapeView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ShapeView) view).setLockedColor(getThemeManager().getColor(resName));
        }
    },

    color_locked_stroke_color(AttrName.stv_locked_stroke_color,
            AttrType.COLOR, ShapeView.class) {
        @Override
        public void apply(View view, String resName) {
            ((ShapeView) view).setLockedStrokeColor(getThemeManager().getColor(resName));
        }
    },

    /**
     * getColorStateList is used, so a selector resource keeps its per-state hint colors, while a
     * plain color gives a list with a single state.
     */
    color_textColorHint(AttrName.TEXTCOLORHINT,
            AttrType.COLOR, TextView.class) {
        @Override
        public void apply(View view, String resName) {
            ((TextView) view).setHintTextColor(getThemeManager().getColorStateList(resName));
        }
    },


    /**
     * The text color is resolved as a ColorStateList for the same reason as the hint color, so
     * pressed or disabled states keep their own colors.
     */
    color_textColor(AttrName.TEXTCOLOR, AttrType.COLOR,
            TextView.class) {
        @Override
        public void apply(View view, String resName) {
            ((TextView) view).setTextColor(getThemeManager().getColorStateList(resName));
        }
    };


    // resType
    public enum AttrType {

        /**
         * The string is the Android resource type name returned by getResType(); for example,
         * COLOR yields "color".
         */
        DRAWABLE("drawable"), COLOR("color"), STRING("string");

        private final String resType;

        AttrType(String resType) {
            this.resType = resType;
        }

        public String getResType() {
            return resType;
        }
    }

    // attr
    public enum AttrName {

        /**
         * getAttrName() returns the string, not the constant name; for example, BACKGROUND yields
         * "background".
         */
        divider_startColor("divider_startColor"),
        divider_endColor("divider_endColor"),
        auto_theme("auto_theme"), ths_typeface("ths_typeface"),

        BACKGROUND("background"), STV_STROKE_COLOR("stv_stroke_color"),
        stv_solid("stv_solid"), stv_pressed_textColor("stv_pressed_textColor"),
        stv_pressed_solid("stv_pressed_solid"), stv_pressed_stroke_color(
        "stv_pressed_stroke_color"), stv_selected_textColor(
        "stv_selected_textColor"), stv_selected_solid("stv_selected_solid"), stv_selected_stroke_color(
        "stv_selected_stroke_color"), stv_locked_textColor(
        "stv_locked_textColor"), stv_locked_solid(
        "stv_locked_solid"), stv_locked_stroke_color(
        "stv_locked_stroke_color"),
        SRC("src"), progressDrawable("progressDrawable"), DIVIDER("divider"), TEXTCOLORHINT(
        "textColorHint"), THUMB("thumb"), TRACK("track"), float_background_drawable_resid(
        "float_background_drawable_resid"), TEXTCOLOR("textColor"),;

        private final String name;

        AttrName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    //**********换肤方法定义**********//

    /**
     * 换肤时应用到view给定的换肤参数 resName 换肤包中的资源名
     */
    public abstract void apply(View view, String resName);

    //**********换肤方法定义**********//

    //**********SkinAttrType 属性定义**********//
    private final AttrName attrName;

    private final AttrType attrType;

    /**
     * 支持换肤的view类型. <p>
     * <li>此处使用view的父类，则子类都可以应用.</li>
     */
    private final Class<?>[] supportView;

    /**
     * The varargs parameter lets a constant list one or more view classes. If a constant listed
     * none, this exception would be thrown while the enum class initialises, which would make
     * every SkinAttrType unusable.
     */
    SkinAttrType(AttrName attrName, AttrType attrType, Class<?>... supportView) {
        this.attrName = attrName;
        this.attrType = attrType;
        this.supportView = supportView;

        if (this.supportView.length == 0) {
            throw new RuntimeException("supportView is empty");
        }
    }

    /**
     * 获取资源类型
     */
    public String getResType() {
        return attrType.getResType();
    }

    public String getAttrName() {
        return attrName.getName();
    }

    /**
     * view是否支持该策略
     * <p/>
     */
    public boolean supports(View view) {
        // Class.isInstance matches subclasses, so a SeekBar passes for ProgressBar.class, and a
        // null view matches nothing and returns false.
        for (Class<?> clz : supportView) {
            // 只要是其中之一的子类就CAN.
            if (clz.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 换肤资源管理器
     */
    public SkinResources getThemeManager() {
        // The resources are fetched on every call rather than cached, so apply() uses whatever
        // SkinResources the SkinManager singleton holds at that moment.
        return SkinManager.getInstance().getSkinResources();
    }

}
