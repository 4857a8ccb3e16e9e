package dd.solverio.common.util;

import android.os.AsyncTask;

/**
 * An AsyncTask whose background work may throw: the result goes to onPostExecuteSuccess, a
 * thrown exception to onPostExecuteFailed, both on the main thread.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Throwable failure;

    protected abstract Result doInBackgroundCanThrowable(Params... params) throws Exception;

    protected abstract void onPostExecuteSuccess(Result result);

    protected abstract void onPostExecuteFailed(Throwable e);

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doInBackgroundCanThrowable(params);
        } catch (Throwable e) {
            failure = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        if (failure != null) {
            onPostExecuteFailed(failure);
        } else {
            onPostExecuteSuccess(result);
        }
    }
}
