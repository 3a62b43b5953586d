/*
 * Opens the store page named by a string-resource sublink. MarketUtils decides between the Amazon
 * store, an alternative market or Google Play, and each link that is opened is logged with
 * EventTracker under the category "Market" with its market URI.
 */
package com.ixlerel.dev532338.app719647;

import android.content.Context;
import android.widget.Toast;

/**
 * Action class for opening Google play market.
 */
public class Googleplay_1589583894_2a64c361db {
   public void runIntent(final Context context) {

      // Get the sub link
      final Context ctx = context.getApplicationContext();
      final String sublink = ctx.getResources().getString(R.string.Googleplay_1589583894_2a64c361db_sublink);

      if (MarketUtils.isAmazonMarket()) {
         // Open Amazon store
         String amId = MarketUtils.getAmazonAppId(sublink);
         // An empty Amazon id shows a toast and tracks no event.
         if (amId.length() > 0) {
            String marketUri = "amzn://apps/" + amId;
            MarketUtils.openMarket(context, marketUri, "http://www.amazon.com/gp/mas/dl/" + amId);
            EventTracker.trackEvent("Market", marketUri, null);
         } else {
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
         }
      } else if (MarketUtils.isAlternativeMarket()) {
         // Open an alternative market link
         String guid = MarketUtils.getAlternativeMarketLink(context, sublink);
         // A null or empty alternative link does nothing, and the user gets no message.
         if (guid != null && !guid.equals("")) {
            MarketUtils.openMarket(context, guid, guid);
            EventTracker.trackEvent("Market", guid, null);
         }
      } else {
         // Open Google Play market
         String marketUri = "market://" + sublink;
         String defaultMarketUri;
         // The web address is picked by prefix: details? and developer? sublinks are appended to
         // the store apps path over http, dev? to the same path over https, and anything else,
         // such as search?q=a, to the store root over http.
         if (sublink.startsWith("details?") || sublink.startsWith("developer?"))
            defaultMarketUri = "http://play.google.com/store/apps/" + sublink;
         else if (sublink.startsWith("dev?"))
            defaultMarketUri = "https://play.google.com/store/apps/" + sublink;
         else
            defaultMarketUri = "http://play.google.com/store/" + sublink;
         // The market-scheme URI is passed first and the web address second.
         MarketUtils.openMarket(context, marketUri, defaultMarketUri);
         EventTracker.trackEvent("Market", marketUri, null);
      }
   }
}
