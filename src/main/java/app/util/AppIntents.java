/*
 * Launches outside apps through intents, namely a mail chooser, an SMS composer and a QQ link, and
 * maps the device locale to a short language code. Each launcher wraps startActivity in a try
 * block that prints and drops any exception, so a device with no matching app shows nothing
 * instead of crashing. sendFeedback builds its subject from AppSettings and RouteMapPaths and then
 * goes through sendEmail.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalvovia.metromannj.service.AppSettings;
import com.jalvovia.metromannj.service.RouteMapPaths;

import java.util.Locale;

public class AppIntents {
    /**
     * Returns one of en, cn, tw, ja, ko, ru, fr, es, de, pt or it, and any other language falls
     * back to "en". Both locale parts are lowercased first so they match the lowercase literals.
     */
    public static String getLocaleCode() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        String country = Locale.getDefault().getCountry().toLowerCase();
        if (StringUtils.isEqual("en", language))
            return language;
        // Chinese is split by region: CN and SG give "cn", while any other region, or none, gives
        // "tw", so zh_HK yields "tw".
        if (StringUtils.isEqual("zh", language)) {
            if (StringUtils.isEqual("cn", country) || StringUtils.isEqual("sg", country))
                return "cn";
            return "tw";
        }
        if (StringUtils.isEqual("ja", language))
            return language;
        if (StringUtils.isEqual("ko", language))
            return language;
        if (StringUtils.isEqual("ru", language))
            return language;
        if (StringUtils.isEqual("fr", language))
            return language;
        if (StringUtils.isEqual("es", language))
            return language;
        if (StringUtils.isEqual("de", language))
            return language;
        if (StringUtils.isEqual("pt", language))
            return language;
        if (StringUtils.isEqual("it", language))
            return language;
        return "en";
    }

    public static void sendFeedback(Activity activity) {
        String to = "support@app.example";
        // With isNjInChina true, city "sh", language "en" and max version 5, the subject reads
        // MetroMan.Android.7.0.3.cnsh.en.5; when it is false, the city follows the dot directly.
        String subject = String.format("MetroMan.Android.%s.%s%s.%s.%s", "7.0.3",
                AppSettings.isNjInChina() ? "cn" : "", AppSettings.city, AppSettings.language,
                String.valueOf(RouteMapPaths.getMaxVersion(AppSettings.city)));
        String body = "Hi MetroMan\n\n";
        sendEmail(activity, to, subject, body);
    }

    public static void openQqQrLink(Activity activity, String uniqueCode) {
        try {
            Intent intent = new Intent();
            // uniqueCode is appended without escaping as the last query value.
            intent.setData(Uri.parse(
                    "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + uniqueCode));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEmail(Activity activity, String toAddress, String subject, String body) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", toAddress, null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendSms(Activity activity, String messageBody) {
        try {
            // The MIME type sends the view request to the messaging app with sms_body filled in
            // and no recipient set.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", messageBody);
            sendIntent.setType("vnd.android-dir/mms-sms");
            activity.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
