package com.lorrolio.apps.igub2.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.storage.FirebaseStorage;
import com.lorrolio.apps.igub2.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;

/**
 * Loads the reference lists (terms, codes, acronyms, sizes, weights) from Firebase Storage. Each
 * list is one JSON array file in apps/<app_id>/, beside the documents folder, whose items are
 * objects with "T" and "D". The callback runs on the main thread, where the storage task's
 * listeners run.
 */
public class JSON {

    private static final String TAG = "JSON";

    /**
     * A list file larger than this fails to load.
     */
    private static final long MAX_BYTES = 1024 * 1024;

    public interface OnJSONListener {
        /**
         * On success result holds the list and error is null; on failure result is null and error
         * is the storage (or parse) error.
         */
        void onResult(boolean success, JSONArray result, Exception error);
    }

    public JSON() {
    }

    public void getTerms(Context context, OnJSONListener listener) {
        getList(context, "terms.json", listener);
    }

    public void getCodes(Context context, OnJSONListener listener) {
        getList(context, "codes.json", listener);
    }

    public void getSiglas(Context context, OnJSONListener listener) {
        getList(context, "siglas.json", listener);
    }

    public void getSizes(Context context, OnJSONListener listener) {
        getList(context, "sizes.json", listener);
    }

    public void getWeights(Context context, OnJSONListener listener) {
        getList(context, "weights.json", listener);
    }

    private void getList(Context context, String file, OnJSONListener listener) {
        String path = "apps/" + context.getResources().getInteger(R.integer.app_id) + "/" + file;
        Log.e(TAG, path);
        FirebaseStorage.getInstance().getReference().child(path).getBytes(MAX_BYTES)
                .addOnSuccessListener(bytes -> {
                    JSONArray result;
                    try {
                        result = new JSONArray(new String(bytes, StandardCharsets.UTF_8));
                    } catch (JSONException e) {
                        listener.onResult(false, null, e);
                        return;
                    }
                    listener.onResult(true, result, null);
                })
                .addOnFailureListener(e -> listener.onResult(false, null, e));
    }
}
