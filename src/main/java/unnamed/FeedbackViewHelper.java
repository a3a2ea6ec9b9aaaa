/*
 * Builds UniversalClickToNetView links that open a feedback, advice or help page, and places them
 * in a page header config or a view container. createImageLink makes an icon link to the feedback
 * URL, while createTextLink picks its URL from the title resource it is given. addLinkToBar and
 * createServiceBar attach an icon link to a PageHeaderConfig and decide whether its right slot
 * shows, based on the current page id and account state. The remaining methods find an existing
 * link in a layout by id and retitle it or hide it.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.UniversalClickToNetView;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

/**
 * Helpers that create and configure the feedback / customer service link views.
 */
public final class FeedbackViewHelper {

    /**
     * Icon size and right margin come from dimension resources, so the link scales with screen
     * density. The destination is always the feedback URL, and the title string becomes the page
     * title.
     */
    public static UniversalClickToNetView createImageLink(Context context, int imageId, int titleId) {
        UniversalClickToNetView view = new UniversalClickToNetView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
        view.setLayoutParams(params);
        view.setImage(imageId,
                context.getResources().getDimensionPixelOffset(R.dimen.dimen_20dp),
                context.getResources().getDimensionPixelOffset(R.dimen.dimen_20dp));
        view.setDestinationHtmlUrl(ResourceUrlManager.getFeedbackUrl(),
                HexinApplication.getResString(titleId));
        return view;
    }

    /**
     * The title resource chooses the URL: feedback_title opens the advise page and
     * help_and_feedback opens the help page, and both of these come back GONE, so a caller must
     * make them visible. Any other title opens the feedback URL and stays visible. The same string
     * serves as link text and page title.
     */
    public static UniversalClickToNetView createTextLink(Context context, int titleId) {
        UniversalClickToNetView view = new UniversalClickToNetView(context);
        String url;
        if (titleId == R.string.feedback_title) {
            url = HelpUrls.getAdviseUrl();
            view.setVisibility(View.GONE);
        } else if (titleId == R.string.help_and_feedback) {
            url = HelpUrls.getHelpUrl();
            view.setVisibility(View.GONE);
        } else {
            url = ResourceUrlManager.getFeedbackUrl();
        }
        view.setDestinationHtmlUrl(url, HexinApplication.getResString(titleId));
        view.setText(HexinApplication.getResString(titleId));
        return view;
    }

    /**
     * Does nothing when the config is null. The right slot is shown by default, but on the four
     * listed page ids it is hidden again if the current account is disabled. The result therefore
     * depends on which page is current when this is called.
     */
    public static void addLinkToBar(Context context, PageHeaderConfig barConfig, int imageId, int titleId) {
        if (barConfig == null) {
            return;
        }
        UniversalClickToNetView link = createImageLink(context, imageId, titleId);
        barConfig.setRightView(link);
        int pageId = MiddlewareProxy.getCurrentPageId();
        barConfig.setShowRight(true);
        switch (pageId) {
            case 12020:
            case 12021:
            case 12022:
            case 12023:
                if (WeituoAccountManager.getInstance().isCurrentAccountDisabled()) {
                    barConfig.setShowRight(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends a text link to the end of the container, which must not be null because addView is
     * called on it directly.
     */
    public static void addFeedbackView(Context context, ViewGroup container) {
        buildFeedbackView(context, container);
    }

    private static void buildFeedbackView(Context context, ViewGroup container) {
        // Because feedback_title is passed, createTextLink returns this link as GONE, so the added
        // view stays hidden until something makes it visible.
        UniversalClickToNetView link = createTextLink(context, R.string.feedback_title);
        TextView titleView = link.getTextView();
        // The skin id maps the theme color to the active skin before it is resolved to an int
        // color.
        int color = SkinManager.getSkinId(R.color.theme_4765c4_628aed);
        titleView.setTextColor(ColorUtils.getColor(context, color));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A single 12dp value serves as both the top and bottom margin, and the link is centered
        // horizontally at the bottom of a vertical LinearLayout.
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;
        int bottom = context.getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
        params.topMargin = bottom;
        params.bottomMargin = bottom;
        link.setLayoutParams(params);
        container.addView(link);
    }

    /**
     * Returns quietly when root is null, the id is not found, the view is another type, or it has
     * no text view. Otherwise it points the link at the advise URL with the feedback title.
     */
    public static void setFeedbackTitle(View root, int targetId) {
        if (root == null) {
            return;
        }
        View target = root.findViewById(targetId);
        if (target == null) {
            return;
        }
        if (target instanceof UniversalClickToNetView) {
            UniversalClickToNetView link = (UniversalClickToNetView) target;
            TextView titleView = link.getTextView();
            if (titleView == null) {
                return;
            }
            titleView.setText(HexinApplication.getResString(R.string.feedback_title));
            link.setDestinationHtmlUrl(HelpUrls.getAdviseUrl(),
                    HexinApplication.getResString(R.string.feedback_title));
        }
    }

    /**
     * The account check runs before the null check, so when the current account is disabled
     * nothing is hidden, even for a valid root.
     */
    public static void hideFeedbackView(View root, int targetId) {
        if (WeituoAccountManager.getInstance().isCurrentAccountDisabled()) {
            return;
        }
        if (root == null) {
            return;
        }
        hideIfFeedback(root, targetId);
    }

    /**
     * instanceof is false for a null lookup, so a missing id is skipped without a separate null
     * check.
     */
    private static void hideIfFeedback(View root, int targetId) {
        View target = root.findViewById(targetId);
        if (target instanceof UniversalClickToNetView) {
            target.setVisibility(View.GONE);
        }
    }

    /**
     * The final setShowRight(false) overrides whatever addLinkToBar chose. The returned bar holds
     * the customer service link, but its right slot stays hidden until a caller shows it.
     */
    public static PageHeaderConfig createServiceBar(Context context) {
        PageHeaderConfig config = new PageHeaderConfig();
        config.setShowLeft(true);
        config.setTitleText(HexinApplication.getResString(R.string.bank2stock));
        config.setShowCenter(true);
        addLinkToBar(context, config, R.drawable.smart_customer_service, R.string.zhineng_kefu);
        config.setShowRight(false);
        return config;
    }
}
