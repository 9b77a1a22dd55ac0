/*
 * Binds to the Play Store in-app billing service and, once connected, decides whether the app may
 * be used. A PurchasesTask runs on the service, and if its Boolean result is false a 30-day trial
 * is checked against a first-run timestamp kept in a hidden file on external storage. The outcome
 * reaches the BillingListener as onTimeSuccess or onTimeFailure. getProductList runs a BillingTask
 * for the product list, and onActivityResult reruns the check after a purchase flow returns. The
 * service reference exists only between the connect and disconnect callbacks, so calls that use it
 * must come after binding completes, and onDestroy must unbind.
 */
package com.mitebex.den.denschulstart.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONObject;

public class BillingHelper {
    private Context context;
    /**
     * Set in onServiceConnected and cleared on disconnect; it is null until the asynchronous bind
     * finishes, so tasks started earlier receive null.
     */
    private IInAppBillingService inAppBillingService;
    private BillingListener listener;

    /**
     * Only starts the bind; the access check begins from the connection callback, not here.
     */
    public BillingHelper(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Since Android 5.0 bindService needs an explicit intent, so the Play Store package is set
        // on the action intent.
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed; the binding lasts until onDestroy calls
        // unbindService.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Field initialisers run before the constructor body, so this object already exists when
     * bindService receives it.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            inAppBillingService = IInAppBillingService.Stub.asInterface(service);
            // Runs the access check on every connection, so the listener may get more than one
            // result.
            checkBilling();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            inAppBillingService = null;
        }
    };

    /**
     * Runs PurchasesTask with the ".APP" argument; a true result grants access at once, otherwise
     * the local trial decides between onTimeSuccess and onTimeFailure.
     */
    private void checkBilling(){
        new PurchasesTask(context, BillingHelper.this, ".APP") {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean){
                    listener.onTimeSuccess();
                }else {
                    if (isTimeSuccess()) {
                        listener.onTimeSuccess();
                    }else{
                        listener.onTimeFailure();
                    }
                }
            }
        }.execute(inAppBillingService);
    }

    /**
     * Returns true only while fewer than 30 whole days have passed since the timestamp in
     * .no_delete. On the first call the file is created holding the current epoch milliseconds as
     * decimal text, so the trial starts at the first check rather than at installation.
     */
    private boolean isTimeSuccess(){
        try
        {
            File path = Environment.getExternalStorageDirectory();
            File file = new File(path, ".no_delete");
            if (!file.exists()) {
                FileOutputStream os = new FileOutputStream(file);
                Calendar today = Calendar.getInstance();
                long date = today.getTime().getTime();
                android.util.Log.e("tr", "date: " + date);
                try {
                    byte[] data = String.valueOf(date).getBytes();
                    os.write(data);
                } finally {
                    os.close();
                }
            }
            // Lines are joined without separators; the file holds one number, so this yields its
            // digits.
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            String install = text.toString();
            android.util.Log.e("tr", "date: " + install);

            long time_install = Long.parseLong(install);
            Calendar today = Calendar.getInstance();
            long time_now = today.getTime().getTime();
            long diff = time_now - time_install;

            // Integer division truncates: a difference of 2,591,999,999 ms, just under 30 days,
            // gives 29 and passes, while 2,592,000,000 ms gives 30 and fails.
            int days = (int) (diff / (24L * 60 * 60 * 1000));
            android.util.Log.e("tr", "install_date: " + time_install);
            android.util.Log.e("tr", "current_date: " + time_now);
            android.util.Log.e("tr", "timeInMillis: " + diff);
            android.util.Log.e("tr", "days: " + days);
            // Division truncates toward zero, so a clock up to just under a day behind the stored
            // time still gives 0 and passes, while a full day behind gives -1 and fails.
            if (days >= 0 && days < 30){
                return true;
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
        }
        // Reached when 30 or more days have passed, when the stored time lies a day or more ahead,
        // or when an IO error occurs.
        return false;
    }

    /**
     * Shows progress before the task starts and hands the task's product list to onShowPayment;
     * the task gets whatever service is bound at call time, possibly null.
     */
    public void getProductList(){
        new BillingTask(context, BillingHelper.this, "inapp"){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                listener.onShowProgress();
            }

            @Override
            protected void onPostExecute(Billing billing) {
                super.onPostExecute(billing);
                listener.onShowPayment(billing.list);
            }
        }.execute(inAppBillingService);
    }

    public IInAppBillingService getInAppBillingService(){
        return inAppBillingService;
    }

    /**
     * Only request code 1234 is handled; a RESPONSE_CODE of 0 reruns checkBilling, while any other
     * code, or a missing extra that defaults to -1, does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1234) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            if (responseCode == 0) {
                checkBilling();
            }
        }
    }

    /**
     * The parameter holds purchase JSON, not a product id. Keys read with get* throw when absent,
     * and opt* falls back to an empty string; the catch ignores any such error, so the method
     * never throws.
     */
    public void readPurchase(String productId) {

        // Convert the JSON string to a JSON object
        try {
            JSONObject jo = new JSONObject(productId);
            android.util.Log.e("tr", "jsonObject: " + jo);

            // Get all the values from the json object as Java data types
            String orderId = jo.optString("orderId");
            String packageName = jo.getString("packageName");
            String sku = jo.getString("productId");
            long purchaseTime = jo.getLong("purchaseTime");
            int purchaseState = jo.getInt("purchaseState");
            String developerPayload = jo.optString("developerPayload");
            String purchaseToken = jo.getString("purchaseToken");
        }catch (Exception e){
        }
    }

    /**
     * Call this when the owning component is destroyed so the billing service binding is released.
     */
    public void onDestroy(){
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Turns a dotted SKU into a display label: with exactly five parts, e.g. a.b.c.math.level1, it
     * returns "math - level1"; any other count returns the SKU unchanged. The dot is escaped
     * because split takes a regular expression.
     */
    public String getProductId(String sku){
        android.util.Log.e("tr", "product: " + sku);
        String[] strsplitDelimiter = sku.split("\\.");
        if (strsplitDelimiter.length == 5){
            sku = strsplitDelimiter[3] + " - " + strsplitDelimiter[4];
        }
        return sku;
    }
}
