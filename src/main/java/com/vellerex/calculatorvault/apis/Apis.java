/*
 * Declares two POST endpoints that Retrofit turns into calls: a form-encoded mail with address,
 * subject and body fields, and a multipart upload of one file part plus named extra parts. Both
 * return the response as a raw JsonObject.
 */
package com.vellerex.calculatorvault.apis;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface Apis {

    @FormUrlEncoded
    @POST("email/sendemail")
    Call<JsonObject> sendMail(@Field("email") String email, @Field("subject") String subject, @Field("body") String body);

    @Multipart
    @POST("email/sendimages")
    Call<JsonObject> sendImagesToMail(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> map);

}
