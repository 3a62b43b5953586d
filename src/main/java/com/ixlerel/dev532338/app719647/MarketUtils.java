package com.ixlerel.dev532338.app719647;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Which market this build is for, and opening a market link with a web fallback.
 */
public final class MarketUtils {

    public enum Market { GOOGLE, AMAZON, ALTERNATIVE }

    /** The market this build is published in. */
    public static final Market MARKET = Market.GOOGLE;

    /** Web address that an alternative market puts before an app's package name. */
    public static final String ALTERNATIVE_MARKET_URL = "https://apps.example.org/app/";

    private MarketUtils() {
    }

    public static boolean isAmazonMarket() {
        return MARKET == Market.AMAZON;
    }

    public static boolean isAlternativeMarket() {
        return MARKET == Market.ALTERNATIVE;
    }

    /** The package name after "id=" in a sublink such as "details?id=com.example", or "". */
    static String getPackageId(String sublink) {
        int start = sublink == null ? -1 : sublink.indexOf("id=");
        if (start < 0) {
            return "";
        }
        String id = sublink.substring(start + 3);
        int end = id.indexOf('&');
        return end < 0 ? id : id.substring(0, end);
    }

    /** The Amazon app path ("android?p=" and the package) for a sublink, or "" when it names no app. */
    public static String getAmazonAppId(String sublink) {
        String id = getPackageId(sublink);
        return id.length() > 0 ? "android?p=" + id : "";
    }

    /** The alternative market's page for the app that a sublink names, or null when it names none. */
    public static String getAlternativeMarketLink(Context context, String sublink) {
        String id = getPackageId(sublink);
        return id.length() > 0 ? ALTERNATIVE_MARKET_URL + id : null;
    }

    /** Opens marketUri; when no app handles it, opens webUrl instead. */
    public static void openMarket(Context context, String marketUri, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(webUrl));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
    }
}
