/*
 * Wraps AsyncTask so that subclasses do their work in handleBackground and get the outcome back on
 * the main thread through handleError or handleResult. An exception thrown in the background is
 * stored in the error field instead of crashing the worker, and onPostExecute chooses its branch
 * on that field rather than on the result. Progress values are forwarded to an optional handler.
 */
package at.privatra.sdk.core;

import android.os.AsyncTask;

public abstract class BCBackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private ProgressHandler progressHandler;
    private Exception error;

    @Override
    protected final Result doInBackground(Params... strings) {
        try {
            return handleBackground(strings);
        } catch (Exception e) {
            setError(e);
        }
        // Reached only after an exception, so a failed task always hands null to onPostExecute.
        return null;
    }

    protected abstract Result handleBackground(Params... strings) throws Exception;

    @Override
    protected final void onPostExecute(Result result) {
        super.onPostExecute(result);

        // The error is checked first, so a task that set an error never reaches handleResult, even
        // if it also returned a result.
        if (error != null) {
            handleError(error);
        } else {
            handleResult(result);
        }
    }

    protected abstract void handleError(Exception error);

    protected abstract void handleResult(Result result);

    public interface ProgressHandler<Progress> {
        void setProgress(Progress progressObj);
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
        if (progressHandler != null) {
            // Only the first published value is forwarded, so publishProgress must be called with
            // at least one argument.
            progressHandler.setProgress(values[0]);
        }
    }

    protected void setError(Exception e) {
        error = e;
    }

    public void setProgressHandler(ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }
}
