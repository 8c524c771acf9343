/*
 * Forwards each app analytics event to up to three back ends: FacebookEvents, FirebaseEvents and
 * AppsFlyerEvents. The static flags are the only shared state, and an event reaches a back end
 * only if that back end's init method ran first; events sent earlier are not replayed to it. Each
 * event method checks the flags in the same order and passes the arguments on, sometimes reshaped
 * or trimmed differently for each back end.
 */
package com.jalrotra.events;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

public class JalrotraEvents {

    private static String LOG_TAG = "JalrotraEvents";


    /**
     * Each flag is set to true only by its init method and is never reset, so once a back end is
     * enabled it stays enabled for the life of the class.
     */
    private static boolean enableFacebook = false;
    private static boolean enableFirebase = false;
    private static boolean enableAppsFlyer = false;


    /**
     * Call this before any event method if Firebase should receive that event; calling it again
     * runs FirebaseEvents.init again.
     */
    public static void initFirebaseEvents(Activity activity) {
        enableFirebase = true;
        FirebaseEvents.init(activity);
    }

    public static void initFacebookEvents(Activity activity) {
        enableFacebook = true;
        FacebookEvents.init(activity);
    }

    /**
     * devKey is not checked here and goes unchanged to AppsFlyerEvents.init.
     */
    public static void initAppsFlyerEvents(Activity activity, String devKey) {
        enableAppsFlyer = true;
        AppsFlyerEvents.init(activity, devKey);
    }

    public static void achievementUnlock(String level) {
        if (enableFacebook) FacebookEvents.achievementUnlock(level);
        if (enableFirebase) FirebaseEvents.achievementUnlock(level);
        if (enableAppsFlyer) AppsFlyerEvents.achievementUnlock(level);
    }

    public static void registrationComplete(String registrationMethod) {
        if (enableFacebook) FacebookEvents.registrationComplete(registrationMethod);
        if (enableFirebase) FirebaseEvents.registrationComplete(registrationMethod);
        if (enableAppsFlyer) AppsFlyerEvents.registrationComplete(registrationMethod);
    }

    // price is given in hundredths and passed on as a decimal value
    public static void contentView(String contentType, String contentId, String contentData, int price) {

        // The cast comes before the division so the fraction is kept: a price of 1999 gives 19.99,
        // where int division would give 19.
        final double valueToSum = (double) price / 100;

        // Only FirebaseEvents receives contentId; the other two back ends get the type, the data
        // and the value.
        if (enableFacebook)
            FacebookEvents.contentView(contentType, contentData, valueToSum);
        if (enableFirebase)
            FirebaseEvents.contentView(contentType, contentId, contentData, valueToSum);
        if (enableAppsFlyer)
            AppsFlyerEvents.contentView(contentType, contentData, valueToSum);
    }

    // uses the content type as the content id
    public static void contentView(String contentType, String contentData, int price) {
        contentView(contentType, contentType, contentData, price);
    }

    public static void levelAchieved(int level) {
        if (enableFacebook) FacebookEvents.levelAchieved(level);
        if (enableFirebase) FirebaseEvents.levelAchieved(level);
        if (enableAppsFlyer) AppsFlyerEvents.levelAchieved(level);
    }

    /**
     * Uses "virtualCurrency" as the type, which reaches FirebaseEvents and AppsFlyerEvents but not
     * FacebookEvents.
     */
    public static void spendCredits(String currencyName, String itemName, double value) {
        spendCredits(currencyName, itemName, "virtualCurrency", value);
    }

    public static void spendCredits(String currencyName, String itemName, String type, double value) {
        // FacebookEvents gets itemName but not type; FirebaseEvents and AppsFlyerEvents get type
        // but not itemName.
        if (enableFacebook) FacebookEvents.spendCredits(currencyName, itemName, value);
        if (enableFirebase) FirebaseEvents.spendCredits(currencyName, type, value);
        if (enableAppsFlyer) AppsFlyerEvents.spendCredits(currencyName, type, value);
    }

    public static void tutorialComplete() {
        if (enableFacebook) FacebookEvents.tutorialComplete();
        if (enableFirebase) FirebaseEvents.tutorialComplete();
        if (enableAppsFlyer) AppsFlyerEvents.tutorialComplete();
    }

    // purchases are not reported to Firebase
    public static void logPurchase(String contentData, String currency, float amountSpent) {
        // contentData is accepted but is not passed to either back end.
        if (enableFacebook) FacebookEvents.logPurchase(currency, amountSpent);
        if (enableAppsFlyer) AppsFlyerEvents.logPurchase(currency, amountSpent);
    }

    public static void trackFirstPurchase() {
        if (enableFacebook) FacebookEvents.trackFirstPurchase();
        if (enableFirebase) FirebaseEvents.trackFirstPurchase();
        if (enableAppsFlyer) AppsFlyerEvents.trackFirstPurchase();
    }

    public static void trackCustomEvent(String name, String key, String value) {
        // Any Throwable from a back end is printed and swallowed, so the caller never sees it, but
        // back ends after the failing one miss the event.
        try {
            // Every custom event name gets this prefix, so "level_up" is sent as
            // "Jalrotra_level_up".
            name = "Jalrotra_" + name;

            // The same single key/value pair is built twice, as a Bundle for FacebookEvents and
            // FirebaseEvents and as a HashMap for AppsFlyerEvents.
            Bundle eventValue = new Bundle();
            eventValue.putString(key, value);

            HashMap<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put(key, value);

            if (enableFacebook) FacebookEvents.trackCustomEvent(name, eventValue);
            if (enableFirebase) FirebaseEvents.trackCustomEvent(name, eventValue);
            if (enableAppsFlyer) AppsFlyerEvents.trackCustomEvent(name, eventValues);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the keyed variant, with the same prefix, but it sends an empty Bundle and an
     * empty map.
     */
    public static void trackCustomEvent(String name) {
        try {
            name = "Jalrotra_" + name;

            Bundle eventValue = new Bundle();

            HashMap<String, Object> eventValues = new HashMap<String, Object>();

            if (enableFacebook) FacebookEvents.trackCustomEvent(name, eventValue);
            if (enableFirebase) FirebaseEvents.trackCustomEvent(name, eventValue);
            if (enableAppsFlyer) AppsFlyerEvents.trackCustomEvent(name, eventValues);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
