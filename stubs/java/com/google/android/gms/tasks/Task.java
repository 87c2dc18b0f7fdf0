// Stand-in for Google Play services' Task: an already finished result, or the exception it failed with.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (mException == null) {
            return mResult;
        }
        if (exceptionType.isInstance(mException)) {
            throw exceptionType.cast(mException);
        }
        // Other failures throw IllegalStateException here, while Play services throws
        // RuntimeExecutionException.
        throw new IllegalStateException(mException);
    }
}
