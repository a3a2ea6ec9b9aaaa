package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import start.AndroidHost;
import start.MainScreen;
import start.WebEngine;
import unnamed.ClientHtmlJump;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebPageJobTest {

    @Test
    public void aWebPageOpensInTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        Hexin main = MainScreen.start(host);
        ClientHtmlJump.openUrl("http://127.0.0.1:18080/web_page", "Notice", 2804);
        host.idle();
        Object page = MiddlewareProxy.getUiManager().getCurrentPage();
        System.out.println("PAGE " + page + " " + MiddlewareProxy.getUiManager().getCurrentPage().getPageId());
        CommonBrowserLayout layout = (CommonBrowserLayout) page;
        Browser browser = layout.getBrowser();
        System.out.println("URL " + org.robolectric.Shadows.shadowOf(browser).getLastLoadedUrl());
        String text = WebEngine.load(browser);
        host.idle();
        System.out.println("TEXT " + text + " TITLE " + MiddlewareProxy.getUiManager().getTitleBar().getTitle());
    }
}
