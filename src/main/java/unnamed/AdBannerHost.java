package unnamed;

import android.os.Bundle;

import com.evtanix.android.component.Browser;

/**
 * Host that shows banners and provides its browser
 */
public interface AdBannerHost {
    /**
     * Retrieve the browser instance of this host
     * @return browser instance
     */
    public Browser getBrowser();

    /**
     * Display a banner
     * @param bundle banner arguments
     */
    public void displayBanner(Bundle bundle);
}
