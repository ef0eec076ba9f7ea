/*
 * Fetches an app's public store page with Jsoup and returns the text of the eighth element
 * matching the version selector, or null when there are fewer matches or the request fails.
 */
package com.syveza.apps;

import android.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VersionChecker {
    /**
     * Blocks on the network up to the 30 second timeout; Android throws for network calls on the
     * main thread, so call this from a worker.
     */
    public static String getLatestVersion(String appId) {
        try {
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + appId + "&hl=en")
                    .timeout(30 * 1000)
                    .get();
            Elements versionElements = doc.select(".hAyfc .htlgb");

            // Index 7 depends on the page's element order; fewer than eight matches return null.
            if (versionElements != null && versionElements.size() > 7) {
                Element versionElement = versionElements.get(7);
                return versionElement.text();
            } else {
                Log.e("VersionChecker", "Failed to parse version information.");
                return null;
            }
        } catch (IOException e) {
            Log.e("VersionChecker", "IOException while fetching latest version", e);
            return null;
        }
    }
}
