/*
 * Runs one EventHandler on AsyncTask's background thread and another on the main thread once that
 * finishes. Either may be null and is then skipped, and both receive null.
 */
package MyClasses;

import All_Interfaces.EventHandler;

import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask {
    EventHandler backgroundTask;
    EventHandler postTask;
    public  MyAsyncTask(EventHandler bkGround,EventHandler post){
        backgroundTask=bkGround;
        postTask=post;

    }
    @Override
    protected Object doInBackground(Object[] objects) {
        if(backgroundTask!=null){
            backgroundTask.callback(null);
        }
        return  null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if(postTask!=null){
            postTask.callback(null);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
}
