/*
 * Lets the user enter a six-part code, sends it to the server with the stored time token, and on a
 * confirmed status marks the stored time record as paid and active. onCreateView binds the six
 * inputs and the check image, and it must run before onActivityCreated, which uses them. In
 * onActivityCreated a PassTextWatcher joins the inputs and reports the code into payCode. A click
 * on the image then calls sendCode, which makes an asynchronous Retrofit call. Its response drives
 * a dialog and the database update.
 */
package com.mitebex.den.denschulstart.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.mitebex.den.denschulstart.App;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.classes.PassTextWatcher;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.TextHelper;
import com.mitebex.den.denschulstart.model.Serial;
import com.mitebex.den.denschulstart.model.Time;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivationFragment extends BaseFragment {

    private EditText editText_1;
    private EditText editText_2;
    private EditText editText_3;
    private EditText editText_4;
    private EditText editText_5;
    private EditText editText_6;

    private ImageView imageView;

    /**
     * Holds the latest code reported by the watcher and stays null until onSuccess first fires.
     * sendCode sends whatever value it holds when the image is clicked.
     */
    private String payCode;

    public ActivationFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation, container, false);


        editText_1 = (EditText) view.findViewById(R.id.item_edit_code_1);
        editText_2 = (EditText) view.findViewById(R.id.item_edit_code_2);
        editText_3 = (EditText) view.findViewById(R.id.item_edit_code_3);
        editText_4 = (EditText) view.findViewById(R.id.item_edit_code_4);
        editText_5 = (EditText) view.findViewById(R.id.item_edit_code_5);
        editText_6 = (EditText) view.findViewById(R.id.item_edit_code_6);

        imageView = (ImageView) view.findViewById(R.id.item_check);


        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new PassTextWatcher(editText_1, editText_2, editText_3, editText_4, editText_5, editText_6, new PassTextWatcher.EnterCodeListener() {
            @Override
            public void onSuccess(String code) {
                Log.e("tr","code: " + code);
                // The image's enabled state follows whether the joined code is empty, so it is
                // switched again after every report.
                imageView.setEnabled(!TextUtils.isEmpty(code));

                payCode = code;

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendCode();

            }
        });


    }

    private void sendCode() {


        // Opens the database for each send. The dialog callback captures textHelper and uses it
        // after the response arrives.
        TextHelper textHelper = new TextHelper(new DbHelper(getMainActivity()).getDataBase());

        // The same Time object supplies the token for the request and is the record rewritten when
        // the payment is confirmed.
        final Time time = textHelper.getTime();

        Call<Serial> call = App.getRetrofitApi().serial(time.token, payCode);
        // enqueue returns at once, and the callbacks run later on Android's main thread, so the
        // dialog can be shown from them.
        call.enqueue(new Callback<Serial>() {
            @Override
            public void onResponse(Call<Serial> call, Response<Serial> response) {

                // A missing body ends the call silently, with no dialog.
                if (response == null || response.body() == null) {
                    return;
                }

                if (response.body().isSuccess()) {

                    // The message defaults to success and only status 0 switches it to failure.
                    // For example, status 2 still shows the success text but changes nothing,
                    // because only status 1 passes the check in the OK handler.
                    int message = R.string.message_pay_success;
                    final int status = response.body().getStatus();
                    if (status == 0) {

                        message = R.string.message_pay_failure;
                    }
                    new AlertDialog.Builder(getMainActivity()).setTitle(R.string.app_name).setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Only status 1 stores the time with payed and active set to 1
                                    // and then leaves this screen. Any other status just closes
                                    // the dialog.
                                    if (status == 1) {

                                        time.payed = 1;
                                        time.active = 1;
                                        textHelper.insertTime(time);
                                        getMainActivity().onBackPressed();
                                    }


                                }
                            })
                            .show();

                }


            }

            // Network or conversion failures are ignored, so the user sees nothing.
            @Override
            public void onFailure(Call<Serial> call, Throwable t) {
            }
        });

    }
}
