package com.mitebex.den.denschulstart.classes;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.TextHelper;
import com.mitebex.den.denschulstart.model.Time;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Trial and licence state. The trial runs 30 days from the install date the server gave.
 */
public class TimeHelper {

    private static final int TRIAL_DAYS = 30;
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The server's date text, e.g. "2026-12-17 20:47:03", as milliseconds; "" when it can't be read.
     */
    public static String getTime(String date) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).parse(date).getTime());
        } catch (ParseException e) {
            return "";
        }
    }

    public static String encode(String time) throws UnsupportedEncodingException {
        return URLEncoder.encode(time, "UTF-8");
    }

    public static void writeInstallTime(Context context, String time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("install_time", time).apply();
    }

    /**
     * Days since the install date, or -1 when none is stored.
     */
    private static int getDays(Context context) {
        String install = PreferenceManager.getDefaultSharedPreferences(context).getString("install_time", "");
        if (TextUtils.isEmpty(install)) {
            return -1;
        }
        return (int) ((System.currentTimeMillis() - Long.parseLong(install)) / DAY);
    }

    private static boolean isTrial(Context context) {
        int days = getDays(context);
        return days >= 0 && days < TRIAL_DAYS;
    }

    /**
     * The app may be used: it is activated, or the trial still runs.
     */
    public static boolean isActivation(Context context) {
        return isActive(context) || isTrial(context);
    }

    public static boolean isActive(Context context) {
        return readTime(context).active == 1;
    }

    public static boolean isPayed(Context context) {
        return readTime(context).payed == 1;
    }

    /**
     * Writes the trial's days left into textView; true while the trial runs.
     */
    public static boolean checkDayCount(Context context, TextView textView) {
        if (!isTrial(context)) {
            return false;
        }
        textView.setText(context.getString(R.string.days_left, TRIAL_DAYS - getDays(context)));
        return true;
    }

    private static Time readTime(Context context) {
        TextHelper helper = new TextHelper(new DbHelper(context).getDataBase());
        Time time = helper.getTime();
        helper.db.close();
        return time;
    }
}
