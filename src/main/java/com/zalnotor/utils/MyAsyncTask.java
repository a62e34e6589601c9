package com.zalnotor.utils;

import android.os.AsyncTask;

/**
 * Background task on the serial AsyncTask executor: onPreExecute runs on the UI thread,
 * doInBackground off it, and publishProgress reaches onProgressUpdate on the UI thread before
 * onPostExecute.
 */
public abstract class MyAsyncTask {
    private final Task task = new Task();

    public abstract void onPreExecute();

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void onProgressUpdate(String... result) {
    }

    public final void publishProgress(String... values) {
        task.publish(values);
    }

    public final void start() {
        task.execute();
    }

    private class Task extends AsyncTask<Void, String, Void> {
        void publish(String... values) {
            publishProgress(values);
        }

        @Override
        protected void onPreExecute() {
            MyAsyncTask.this.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            MyAsyncTask.this.doInBackground();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            MyAsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            MyAsyncTask.this.onPostExecute();
        }
    }
}
