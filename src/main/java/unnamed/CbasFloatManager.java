/*
 * Controls a single floating overlay window, creating it on demand and tearing it down on hide.
 * toggle asks for the draw-over-other-apps permission on API 23 and above, and shows the window
 * only once that permission is granted, either at once or from the settings screen's result
 * callback. The shown flag and the floatView reference are the shared state. Text calls are
 * dropped unless shown is true and a window exists. They are then posted to the UI thread, where
 * floatView is checked again because hide may have cleared it in between.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;

import org.jetbrains.annotations.Nullable;

public class CbasFloatManager {

    /**
     * Set only by show and cleared by hide or toggle; the text methods read it to decide whether
     * to post any work.
     */
    private boolean shown = false;
    private CbasFloatWindow floatView = null;

    public void toggle() {
        if(shown) {
            shown = false;
            hide();
        }else{
            Context context = HexinApplication.getHxApplication().getBaseContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(!Settings.canDrawOverlays(context.getApplicationContext())){
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The settings screen is opened for this app's own package, so the user lands
                    // on its overlay switch.
                    intent.setData(Uri.parse("package:" + HexinApplication.getHxApplication().getPackageName()));
                    Hexin hexin = MiddlewareProxy.getHexin();
                    // With no host activity nothing is launched and shown stays false, so the next
                    // toggle simply tries again.
                    if(hexin != null){
                        hexin.startActivityForResult(intent, RequestCodeRegistry.INSTANCE.registerResultCallback(new ActivityResultListener2() {
                            @Override
                            public void onActivityResult(int resultCode1, int resultCode2, @Nullable Intent data) {
                                // The result codes are ignored and the permission is checked
                                // again, so backing out without granting it leaves the window
                                // hidden.
                                if(Settings.canDrawOverlays(context.getApplicationContext())){
                                    CbasFloatManager.this.show();
                                }
                            }
                        }));
                    }
                } else{
                    show();
                }
            } else{
                show();
            }
        }
    }

    protected void show() {
        shown = true;
        // A second show while a window exists only sets the flag, so at most one overlay is added
        // to the window manager.
        if(floatView == null){
            floatView = new CbasFloatWindow(HexinApplication.getHxApplication(), this);
            floatView.show();
        }
    }

    public void setCustomView(View view) {
        if(floatView != null){
            floatView.setCustomView(view);
        }
    }

    public void hide() {
        shown = false;
        if(floatView != null){
            floatView.dismiss();
            // Dropping the reference makes the next show build a fresh window instead of re-adding
            // a removed one.
            floatView = null;
        }
    }

    public boolean isShowing() {
        return shown;
    }

    public void addText(final String str, final int color) {
        if(!shown)return;
        if(floatView != null){
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(floatView != null){
                        floatView.addText(str, color);
                    }
                }
            });
        }
    }

    public void addSpannableText(final SpannableStringBuilder builder) {
        if(!shown)return;
        if(floatView != null){
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(floatView != null){
                        floatView.addSpannableText(builder);
                    }
                }
            });
        }
    }

    /**
     * 开关的key值，为空时不展示checkbox
     * @return checkbox对应的key
     */
    public String getDefaultText(){
        return "";
    }

}
