/*
 * Turns a preview interaction type into a behaviour-log event id built from the current middleware
 * page name, and sends it through BehaviorTracker.logPageToggle with false as the second argument.
 * Two static boolean flags sit alongside it and can be read and written from Java.
 */
package com.evtanix.android.component.hangqing.preview

import com.evtanix.middleware.MiddlewareProxy
import unnamed.BehaviorTracker

object EventTracks {
    private var cbasEnabled: Boolean = false
    private var cbasFlag: Boolean = false

    @JvmStatic
    var isCbasEnabled: Boolean
        get() = cbasEnabled
        set(enabled) {
            cbasEnabled = enabled
        }

    @JvmStatic
    var isCbasFlag: Boolean
        get() = cbasFlag
        set(flag) {
            cbasFlag = flag
        }

    @JvmStatic
    fun trackEvent(type: CbasType) {
        var pageId = ""
        when (type) {
            CbasType.LEFT -> pageId = buildEventId("toleft", true)
            CbasType.RIGHT -> pageId = buildEventId("toright", true)
            CbasType.SHOW -> pageId = buildEventId("show", false)
            CbasType.OPEN -> pageId = buildEventId("open", false)
            CbasType.CLOSE -> pageId = buildEventId("close", false)
            CbasType.GUIDE -> pageId = buildEventId("guide", false)
        }
        BehaviorTracker.logPageToggle(pageId, false)
    }

    @JvmStatic
    private fun buildEventId(eventId: String, suffix: Boolean): String {
        val page = MiddlewareProxy.getCurrentPage()
        val pageEventId = page.pageName
        // LEFT and RIGHT use the plain page name, while every other type gets "_fsyl" appended
        // first: for a page named "p", RIGHT yields "p.toright" and GUIDE yields "p_fsyl.guide".
        return if (suffix) String.format("%s.%s", pageEventId, eventId) else String.format(
            "%s.%s",
            pageEventId + "_fsyl",
            eventId
        )
    }

    enum class CbasType {
        LEFT, RIGHT, OPEN, CLOSE, SHOW, GUIDE
    }
}
