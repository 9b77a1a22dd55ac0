/*
 * Static helpers for an Android screen: hiding the soft keyboard, reporting whether a Wi-Fi or
 * mobile network is connected, and sharing or printing a list of Tab files. Sharing and printing
 * first show a confirmation dialog unless their own "don't ask again" preference is set; the
 * dialog's checkbox writes that preference on each click. After confirmation, both drop tabs whose
 * path does not exist on disk and do nothing when none remain. Sharing sends FileProvider URIs
 * through a chooser; printing hands the remaining tabs to PrintPhotosAdapter through the system
 * PrintManager.
 */
package com.mitebex.den.denschulstart.classes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.adapter.PrintPhotosAdapter;
import com.mitebex.den.denschulstart.model.Tab;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Hides the keyboard for whichever view holds focus; when nothing has focus a throwaway View
     * stands in, so the call always has a view to take a window token from.
     */
    public static void hideKeyboard(Activity ctx){
        // Check if no view has focus:
        View view = null;
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        view = ctx.getCurrentFocus();
        if(view == null)
            view = new View(ctx);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns true when at least one network whose type name equals "WIFI" or "MOBILE", ignoring
     * case, reports connected. Any other type is ignored, so a device linked only through such a
     * network yields false.
     */
    public static boolean checkNetworkConnection(Context context) {
        boolean WIFI = false;
        boolean MOBILE = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            // The two flags are set independently. A device with both a connected Wi-Fi and a
            // connected mobile network sets both, and the result is still just true.
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    WIFI = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    MOBILE = true;
        }
        return WIFI || MOBILE;
    }

    /**
     * Shares the tabs' files, asking for confirmation first unless "photo_checked" is true. That
     * key is separate from the print key, so skipping one dialog never skips the other.
     */
    public static void doPhotoShare(Context context,List<Tab> list)
    {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean is_checked = preferences.getBoolean("photo_checked", false);
        if(!is_checked) {
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_action_photo, null, false);
            TextView title = v.findViewById(R.id.item_text);
            TextView button_left = v.findViewById(R.id.button_left);
            TextView button_right = v.findViewById(R.id.button_right);
            final CheckBox item_check = v.findViewById(R.id.item_check);
            item_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preference follows the checkbox at every click, not when a button is
                    // pressed. Ticking it and then pressing "Abbruch" still suppresses the dialog
                    // next time.
                    preferences.edit().putBoolean("photo_checked", item_check.isChecked()).apply();
                }
            });
            title.setText("Bitte stellen Sie sicher, dass eine Verbindung zum Internet besteht und ein E-Mail-Account auf dem Gerät korrekt eingerichtet und funktionsfähig ist.");
            button_left.setText("Abbruch");
            button_right.setText("Senden");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setView(v);
            // show() returns the dialog so the custom buttons below can dismiss it. These buttons
            // belong to the inflated layout rather than to the builder, so their listeners have to
            // be attached by hand.
            final AlertDialog dialog = alertDialog.show();

            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The dialog is dismissed before the share chooser opens, so the dialog is
                    // gone by the time the chooser appears.
                    sharePhoto(context, list);

                }
            });
        } else {
            sharePhoto(context, list);
        }
    }

    /**
     * Same flow as doPhotoShare, keyed on "print_checked" and ending in printPhoto instead of
     * sharePhoto.
     */
    public static void doPhotoPrint(Context context,List<Tab> list)
    {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean is_checked = preferences.getBoolean("print_checked", false);
        if(!is_checked) {
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_action_photo, null, false);
            TextView title = v.findViewById(R.id.item_text);
            TextView button_left = v.findViewById(R.id.button_left);
            TextView button_right = v.findViewById(R.id.button_right);
            final CheckBox item_check = v.findViewById(R.id.item_check);
            item_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preferences.edit().putBoolean("print_checked", item_check.isChecked()).apply();
                }
            });
            title.setText("Bitte stellen Sie sicher, dass eine Verbindung zum Drucker besteht und dieser auf dem Gerät korrekt eingerichtet und funktionsfähig ist.");
            button_left.setText("Abbruch");
            button_right.setText("Drucken");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setView(v);
            final AlertDialog dialog = alertDialog.show();

            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    printPhoto(context, list);

                }
            });
        } else {
            printPhoto(context, list);
        }
    }

    /**
     * Builds one ACTION_SEND_MULTIPLE intent holding a content URI for each tab whose file exists.
     * The authority string passed to getUriForFile must match a FileProvider the app declares, or
     * the call throws.
     */
    private static void sharePhoto(Context context, List<Tab> list) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for(Tab file : list) {
            File fileIn = new File(file.path);
            if(fileIn.exists()) {
                uris.add(FileProvider.getUriForFile(context, "com.mitebex.den.denschulstart.grundschule", fileIn));
            }
        }
        // The read-grant flag lets the receiving app open the content URIs without holding storage
        // permission itself.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no file exists, no chooser is started and the user gets no message.
        if(uris.size() > 0) {
            emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void printPhoto(Context context,List<Tab> list) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<Tab> tabList = new ArrayList<>();
            for(Tab tab : list)
            {
                File file = new File(tab.path);
                if(file.exists()) {
                    // The whole Tab, not just its path, goes into the list given to
                    // PrintPhotosAdapter.
                    tabList.add(tab);
                    Log.e("tr", "list path: " + tab.path);
                }
            }
            if(tabList.size() > 0) {
                PrintPhotosAdapter photosAdapter = new PrintPhotosAdapter(tabList, context);
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                // Passing null print attributes lets the print framework choose its default
                // attributes.
                printManager.print("Print photos", photosAdapter, null);
            }
        } else
            Toast.makeText(context,"Der Drucker ist nicht installiert. Drucken ist nicht möglich.",Toast.LENGTH_LONG).show();
    }
}
