// Stand-in for Play services' Task: an already finished task whose result is handed to success
// listeners on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    /**
     * Posts the result to the listener. A null result (no location fix yet) comes after a second,
     * as a real fix attempt takes time; callers that ask again on null then retry once a second.
     */
    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        }, result == null ? 1000 : 0);
        return this;
    }
}
