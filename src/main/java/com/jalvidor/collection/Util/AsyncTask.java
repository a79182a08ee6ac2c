package com.jalvidor.collection.Util;

/**
 * The cards' background tasks: the platform's AsyncTask under the name the card models use.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
