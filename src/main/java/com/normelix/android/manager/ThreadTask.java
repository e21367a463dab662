/*
 * Runs one background job in AsyncTask style on RxJava: onPreExecute on the calling thread,
 * doInBackground on the io scheduler, then onPostExecute on the Android main thread. A null result
 * is turned into an error, so failures and null results both reach onPostExecute as null.
 */
package com.normelix.android.manager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public abstract class ThreadTask<T1, T2> {

    private Disposable disposable;

    T1 mArgument;
    T2 mResult;

    public void execute() {
        execute(null);
    }

    public void execute(T1 argument) {
        this.mArgument = argument;

        onPreExecute();

        // The Disposable is kept so that cancel() can stop delivery; once it is disposed,
        // onPostExecute is not called.
        disposable = Single.fromCallable(() -> {
                            mResult = doInBackground(mArgument);
                            // Single cannot emit null, so a null result is raised as an error; the
                            // error consumer then calls onPostExecute(null), just as it does for
                            // any exception thrown by doInBackground.
                            if (mResult == null) {
                                throw new Exception("Result is null");
                            }

                            return mResult;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onPostExecute, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                onPostExecute(null);
                            }
                        });
    }

    protected void onPreExecute() {}

    protected abstract T2 doInBackground(T1 argument);

    protected void onPostExecute(T2 result) {}

    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public boolean isActive() {
        return disposable != null && !disposable.isDisposed();
    }

}
