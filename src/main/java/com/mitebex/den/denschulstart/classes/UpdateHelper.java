/*
 * Registers the device with the server and, when asked, refreshes all local content through a
 * fixed chain of Retrofit calls. checkTime sends the ANDROID_ID, stores the returned Time and its
 * token, and sends the FCM token. The refresh then runs updateText, updateCategory,
 * updateCategoryLessons, updateCatalog for TYPE_CATALOG and then TYPE_CATALOG_P, updateLessons,
 * updateStart and getZipUrl, each started from the previous step's success callback with the same
 * token. A server-side error shows its message and stops the chain, while a failed call or empty
 * body offers a retry of that same step through showErrorDialog. UpdateListener receives progress
 * state throughout.
 */
package com.mitebex.den.denschulstart.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mitebex.den.denschulstart.App;
import com.mitebex.den.denschulstart.client.ZipHelper;
import com.mitebex.den.denschulstart.database.CatalogHelper;
import com.mitebex.den.denschulstart.database.CategoryHelper;
import com.mitebex.den.denschulstart.database.CategoryLessonHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.LessonsHelper;
import com.mitebex.den.denschulstart.database.TextHelper;
import com.mitebex.den.denschulstart.model.LessonTmp;
import com.mitebex.den.denschulstart.model.Text;
import com.mitebex.den.denschulstart.model.Time;
import com.mitebex.den.denschulstart.model.Update;
import com.mitebex.den.denschulstart.rest.GetCatalog;
import com.mitebex.den.denschulstart.rest.GetLessons;
import com.mitebex.den.denschulstart.rest.GetText;

import java.io.UnsupportedEncodingException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateHelper {

    private Context context;
    /**
     * UI callback shared by every step; in checkTime and showErrorDialog a parameter named
     * listener shadows it, so this.listener is needed there.
     */
    private UpdateListener listener;
    /**
     * Passed to Connected.checkConnected when deciding whether to show the retry dialog; set
     * through setInit.
     */
    private boolean init;
    private Time time;
    public void setInit(boolean init){
        this.init = init;
    }

    public UpdateHelper(Context context, UpdateListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Without a network connection it reports onFailure at once and makes no call. When update is
     * false or TimeHelper.isActivation is false, the flow ends at onSuccess after storing the
     * time; otherwise the content refresh begins and onSuccess is not called.
     */
    public void checkTime(final CheckTimeListener listener, final boolean update){

        if (Utils.checkNetworkConnection(context)) {

            this.listener.onProgress(true);
            // The device's ANDROID_ID identifies this installation to checkInstall.
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Call<Time> call = App.getRetrofitApi().checkInstall(android_id);
            // Retrofit on Android delivers these callbacks on the main thread, which lets them
            // show dialogs and toasts.
            call.enqueue(new Callback<Time>() {
                @Override
                public void onResponse(Call<Time> call, Response<Time> response) {
                    if (response != null && response.isSuccessful()) {
                        Time time = response.body();
                        // date_create is converted through TimeHelper before storing; if encoding
                        // throws, the assignment is skipped and the server value is kept.
                        try {
                            time.date_create = TimeHelper.encode(TimeHelper.getTime(time.date_create));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Each database write opens a fresh DbHelper database and closes it right
                        // after; every step follows this pattern.
                        TextHelper textHelper = new TextHelper(new DbHelper(context).getDataBase());
                        textHelper.insertTime(time);
                        textHelper.db.close();
                        // The same converted date is also written through
                        // TimeHelper.writeInstallTime.
                        TimeHelper.writeInstallTime(context, time.date_create);

                        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                        // Registration uses the server token as bearer; its result is not awaited,
                        // so the next step starts at once.
                        sendRegistrationToServer(refreshedToken, time.token);

                        if (update && TimeHelper.isActivation(context)) {
                            updateText(time.token);
                        }else {
                            listener.onSuccess();
                        }

                    }else{
                        // A failed or empty response offers a retry that reruns checkTime with the
                        // same listener and flag.
                        showErrorDialog(new ErrorListener() {
                            @Override
                            public void onStartLoad() {
                                checkTime(listener, update);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<Time> call, Throwable t) {
                    showErrorDialog(new ErrorListener() {
                        @Override
                        public void onStartLoad() {
                            checkTime(listener, update);
                        }
                    });
                }
            });
        }else{
            listener.onFailure();
        }
    }

    /**
     * Both callbacks are empty, so the outcome of the FCM token upload has no effect on the flow.
     */
    private void sendRegistrationToServer(String token, String bearer) {

        listener.onProgress(true);
        Call<String> call = App.getRetrofitApi().sendFcm(token, bearer);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * First refresh step and the only public one: stores the downloaded texts, then continues with
     * updateCategory.
     */
    public void updateText(final String token) {

        listener.onProgress(true);
        Call<GetText> call = App.getRetrofitApi().getTexts(token);
        call.enqueue(new Callback<GetText>() {
            @Override
            public void onResponse(Call<GetText> call, Response<GetText> response) {
                // Three outcomes, repeated in every step: success stores and continues; a body
                // whose isSuccess is false hides progress, shows the server's error text in a
                // toast and stops; no body leads to a retry dialog for this step.
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    List<Text> textList = response.body().getTexten();

                    TextHelper textHelper = new TextHelper(new DbHelper(context).getDataBase());
                    textHelper.insert(textList);
                    textHelper.db.close();

                    updateCategory(token);

                } else if (response != null && response.body() != null){
                    listener.onProgress(false);
                    Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                }else{
                    showErrorDialog(new ErrorListener() {
                        @Override
                        public void onStartLoad() {
                            updateText(token);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<GetText> call, Throwable t) {
                showErrorDialog(new ErrorListener() {
                    @Override
                    public void onStartLoad() {
                        updateText(token);
                    }
                });
            }
        });
    }

    /**
     * Called twice in a row: first with TYPE_CATALOG from updateCategoryLessons, then with
     * TYPE_CATALOG_P, after which lessons follow.
     */
    private void updateCatalog(final int catalog_type, final String token){

        listener.onProgress(true);
        Call<GetCatalog> call = App.getRetrofitApi().getCatalog(token, catalog_type);
        call.enqueue(new Callback<GetCatalog>() {
            @Override
            public void onResponse(Call<GetCatalog> call, Response<GetCatalog> response) {

                if (response != null && response.body() != null && response.body().isSuccess()) {
                    CatalogHelper helper = new CatalogHelper(new DbHelper(context).getDataBase());
                    // Rows are deleted only for the given type before inserting, so each type's
                    // catalog is replaced while the other type's rows stay.
                    helper.delete("table_catalog", String.valueOf(catalog_type));
                    helper.insert(response.body().getCatalog(), "table_catalog", String.valueOf(catalog_type));
                    helper.db.close();

                    // TYPE_CATALOG_P (1) ends the catalog pair and moves on to lessons; any other
                    // type, here TYPE_CATALOG (0), continues with TYPE_CATALOG_P.
                    if (catalog_type == Constants.TYPE_CATALOG_P){
                        updateLessons(token);
                    }else{
                        updateCatalog(Constants.TYPE_CATALOG_P, token);
                    }

                } else if (response != null && response.body() != null){
                    listener.onProgress(false);
                    Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                }else{
                    showErrorDialog(new ErrorListener() {
                        @Override
                        public void onStartLoad() {
                            updateCatalog(catalog_type, token);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<GetCatalog> call, Throwable t) {

                showErrorDialog(new ErrorListener() {
                    @Override
                    public void onStartLoad() {
                        updateCatalog(catalog_type, token);
                    }
                });
            }
        });
    }

    /**
     * Replaces the whole category table, then continues with updateCategoryLessons.
     */
    private void updateCategory(final String token) {
        listener.onProgress(true);
        Call<GetCatalog> call = App.getRetrofitApi().getCategoties(token);
        call.enqueue(new Callback<GetCatalog>() {
            @Override
            public void onResponse(Call<GetCatalog> call, Response<GetCatalog> response) {
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    CategoryHelper helper = new CategoryHelper(new DbHelper(context).getDataBase());
                    helper.delete("table_category");
                    helper.insert(response.body().getCatalog());
                    helper.db.close();

                    updateCategoryLessons(token);

                } else if (response != null && response.body() != null){
                    listener.onProgress(false);
                    Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                }else{
                    showErrorDialog(new ErrorListener() {
                        @Override
                        public void onStartLoad() {
                            updateCategory(token);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<GetCatalog> call, Throwable t) {
                showErrorDialog(new ErrorListener() {
                    @Override
                    public void onStartLoad() {
                        updateCategory(token);
                    }
                });
            }
        });
    }

    /**
     * Replaces the category-lesson table, then starts the catalog pair with TYPE_CATALOG.
     */
    private void updateCategoryLessons(final String token){
        listener.onProgress(true);
        Call<GetCatalog> call = App.getRetrofitApi().getCategotiesLessons(token);
        call.enqueue(new Callback<GetCatalog>() {
            @Override
            public void onResponse(Call<GetCatalog> call, Response<GetCatalog> response) {

                if (response != null && response.body() != null && response.body().isSuccess()) {
                    CategoryLessonHelper helper = new CategoryLessonHelper(new DbHelper(context).getDataBase());
                    helper.delete("table_category_lessons");
                    helper.insert(response.body().getCatalog());
                    helper.db.close();

                    updateCatalog(Constants.TYPE_CATALOG, token);

                } else if (response != null && response.body() != null){
                    listener.onProgress(false);
                    Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                }else{
                    showErrorDialog(new ErrorListener() {
                        @Override
                        public void onStartLoad() {
                            updateCategoryLessons(token);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<GetCatalog> call, Throwable t) {

                showErrorDialog(new ErrorListener() {
                    @Override
                    public void onStartLoad() {
                        updateCategoryLessons(token);
                    }
                });
            }
        });
    }

    /**
     * Adds lessons from getStart with insertLesson and no prior delete, then asks for the archive
     * path.
     */
    private void updateStart(final String token){
        listener.onProgress(true);
        Call<GetLessons> call = App.getRetrofitApi().getStart(token);
        call.enqueue(new Callback<GetLessons>() {
            @Override
            public void onResponse(Call<GetLessons> call, Response<GetLessons> response) {

                if (response != null && response.body() != null && response.body().isSuccess()) {
                    LessonsHelper helper = new LessonsHelper(new DbHelper(context).getDataBase());
                    helper.insertLesson(response.body().getLessons());
                    helper.db.close();
                    getZipUrl(token);

                } else if (response != null && response.body() != null){
                    listener.onProgress(false);
                    Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                }else{
                    showErrorDialog(new ErrorListener() {
                        @Override
                        public void onStartLoad() {
                            updateStart(token);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<GetLessons> call, Throwable t) {
                showErrorDialog(new ErrorListener() {
                    @Override
                    public void onStartLoad() {
                        updateStart(token);
                    }
                });
            }
        });
    }

    /**
     * Stores lessons with insert and no prior delete, then continues with updateStart; the two
     * lesson steps use different LessonsHelper methods.
     */
    private void updateLessons(final String token){
        listener.onProgress(true);
        Call<GetLessons> call = App.getRetrofitApi().getLessons(token);
        call.enqueue(new Callback<GetLessons>() {
            @Override
            public void onResponse(Call<GetLessons> call, Response<GetLessons> response) {

                if (response != null && response.body() != null && response.body().isSuccess()) {
                    LessonsHelper helper = new LessonsHelper(new DbHelper(context).getDataBase());
                    helper.insert(response.body().getLessons());
                    helper.db.close();

                    updateStart(token);

                } else if (response != null && response.body() != null){
                    listener.onProgress(false);
                    Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                }else{
                    showErrorDialog(new ErrorListener() {
                        @Override
                        public void onStartLoad() {
                            updateLessons(token);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<GetLessons> call, Throwable t) {
                showErrorDialog(new ErrorListener() {
                    @Override
                    public void onStartLoad() {
                        updateLessons(token);
                    }
                });
            }
        });
    }

    /**
     * Last step: hands the returned path and the listener's progress TextView to ZipHelper, which
     * takes over; this class calls nothing afterwards.
     */
    private void getZipUrl(final String token) {
        listener.onProgress(true);
        Call<Update> call = App.getRetrofitApi().getUpdate(token);
        call.enqueue(new Callback<Update>() {
            @Override
            public void onResponse(Call<Update> call, Response<Update> response) {
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    new ZipHelper(context, response.body().getPath(), listener.getProgress()).getZip();

                } else if (response != null && response.body() != null){
                    listener.onProgress(false);
                    Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                }else{
                    showErrorDialog(new ErrorListener() {
                        @Override
                        public void onStartLoad() {
                            getZipUrl(token);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Update> call, Throwable t) {
                showErrorDialog(new ErrorListener() {
                    @Override
                    public void onStartLoad() {
                        getZipUrl(token);
                    }
                });
            }
        });
    }

    /**
     * Always hides progress first. The dialog appears only when Connected.checkConnected(context,
     * init) returns false; otherwise the step ends with no retry. OK reruns the failed step, and
     * the negative button just closes the dialog.
     */
    private void showErrorDialog(final ErrorListener listener){
        this.listener.onProgress(false);
        if (!Connected.checkConnected(context, init)) {
            new AlertDialog.Builder(context).setTitle("Fehler")
                    .setMessage("Beim Aktualisieren der App trat ein Fehler auf. Bitte stellen Sie eine Verbindung zum Internet her und versuchen Sie es erneut.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onStartLoad();
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        }
    }

    /**
     * Implemented by the screen that drives the update; it toggles progress and supplies the
     * TextView given to ZipHelper, and checkPermission is not called in this class.
     */
    public interface UpdateListener{
        void onProgress(boolean isload);
        TextView getProgress();
        void checkPermission();
    }

    /**
     * Retry hook: each failing step supplies one that calls that step again with the same
     * arguments.
     */
    public interface ErrorListener{
        void onStartLoad();
    }

    /**
     * Outcome of checkTime when no content refresh follows or when there is no network.
     */
    public interface CheckTimeListener{
        void onSuccess();
        void onFailure();
    }

    /**
     * Background version of the updateStart write: uses insertLesson on the first list passed to
     * execute and ignores any others.
     */
    public class InsertTask extends AsyncTask<List<LessonTmp>, Void, Void> {

        @Override
        protected Void doInBackground(List<LessonTmp>... lists) {
            // Runs on the AsyncTask worker thread, keeping database work off the main thread; the
            // database is closed before returning.
            LessonsHelper helper = new LessonsHelper(new DbHelper(context).getDataBase());
            helper.insertLesson(lists[0]);
            helper.db.close();
            return null;

        }
    }

    /**
     * Background version of the updateLessons write using insert; only lists[0] is used.
     */
    public class InsertLessonsTask extends AsyncTask<List<LessonTmp>, Void, Void> {

        @Override
        protected Void doInBackground(List<LessonTmp>... lists) {
            LessonsHelper helper = new LessonsHelper(new DbHelper(context).getDataBase());
            helper.insert(lists[0]);
            helper.db.close();
            return null;
        }
    }
}
