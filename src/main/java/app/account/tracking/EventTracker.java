/*
 * Sends analytics events for the verification flow. Each report method builds a Bundle holding the
 * app id from XNApiManager and adds any extra fields. It then passes the bundle, with a fixed
 * event name and numeric id, to trackEvent, which submits it through the tracking library. One
 * shared instance lives in TrackerHolder.
 */
package app.account.tracking;

import android.os.Bundle;

import com.transsion.athenacust.AthenaCust;
import com.transsion.xuanniao.lib.api.XNApiManager;

/**
 * <p>Class: EventTracker</p>
 * <p>Description: event tracker</p>
 */
public class EventTracker {

    /**
     * The instance is created when TrackerHolder is first used, and the JVM runs that class
     * initialization once, even across threads.
     */
    public static class TrackerHolder {
        public static EventTracker instance = new EventTracker();
    }

    public String currentBusiness;

    public void enterVerificationPage(String business) {
        // Remembers the business of the last verification page entered; each call overwrites it.
        currentBusiness = business;
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());
        bundle.putString("business", business);

        trackEvent("enter_verification_page", 108860000034L, bundle);
    }


    // Whitelist Verification Start
    public void reportWhitelistVerification() {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());

        trackEvent("whitelist_verification", 108860000057L, bundle);
    }

    public void reportWhitelistPass() {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());

        trackEvent("whitelist_verification_pass", 108860000058L, bundle);
    }

    public void reportWhitelistRefuse() {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());

        trackEvent("whitelist_verification_refuse", 108860000059L, bundle);
    }

    public void reportWhitelistTimeout() {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());

        trackEvent("whitelist_verification_timeout", 108860000060L, bundle);
    }
    // Whitelist Verification End

    public void trackEvent(String eventName, long eventId, Bundle bundle) {
        // Builds a new event object on each call, attaches the bundle as common parameters with
        // null as the second argument, and submits it.
        new AthenaCust(eventName, eventId).trackCommon(bundle, null).submit();
    }

}
