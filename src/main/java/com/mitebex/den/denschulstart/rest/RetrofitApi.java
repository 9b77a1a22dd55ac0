/*
 * Declares the HTTP endpoints of the backend API for Retrofit, which turns this interface into a
 * client whose methods return a Call that the caller must execute or enqueue. Each response body
 * is mapped to the type named in the Call. Every request except checkInstall sends a token.
 * checkInstall sends systemid instead.
 */
package com.mitebex.den.denschulstart.rest;

import com.mitebex.den.denschulstart.model.Serial;
import com.mitebex.den.denschulstart.model.Setting;
import com.mitebex.den.denschulstart.model.Time;
import com.mitebex.den.denschulstart.model.Update;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitApi {
    /**
     * Sends systemid as a query parameter and maps the reply to Time.
     */
    @GET("/api/v1.0/install")
    Call<Time> checkInstall(@Query("systemid") String systemid);

    @GET("/api/v1.0/update")
    Call<Update> getUpdate(@Query("token") String token);

    /**
     * Клиенты передают свой FCM-токен
     */
    @GET("/api/v1.0/gettokenfcm")
    Call<String> sendFcm(@Query("tokenfcm") String tokenfcm, @Query("token") String token);

    /**
     * Возвращает список уроков
     */
    @GET("/api/v1.0/lessons")
    Call<GetLessons> getLessons(@Query("token") String token);

    /**
     * Same GetLessons response shape as the lessons request, fetched from the start path.
     */
    @GET("/api/v1.0/start")
    Call<GetLessons> getStart(@Query("token") String token);

    @GET("/api/v1.0/texten")
    Call<GetText> getTexts(@Query("token") String token);

    /**
     * Запрашиваем настройки
     */
    @GET("/api/v1.0/settings")
    Call<Setting> getSetting(@Query("token") String token);

    /**
     * Возвращает список каталогов
     */
    @GET("/api/v1.0/categories")
    Call<GetCatalog> getCategoties(@Query("token") String token);

    /**
     * Возвращает список каталогов с уроками
     */
    @GET("/api/v1.0/categorieslessons")
    Call<GetCatalog> getCategotiesLessons(@Query("token") String token);

    /**
     * abschnitt is sent as an integer query parameter next to the token.
     */
    @GET("/api/v1.0/catalog")
    Call<GetCatalog> getCatalog(@Query("token") String token, @Query("abschnitt") int abschnitt);

    /**
     * FormUrlEncoded makes Retrofit send the two Field values as a form-encoded POST body rather
     * than in the query string.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/seriall")
    Call<Serial> serial(
            @Field("token") String token,
            @Field("serial") String serial
    );
}
