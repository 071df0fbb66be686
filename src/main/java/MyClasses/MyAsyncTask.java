package MyClasses;

import All_Interfaces.EventHandler_yo;

import android.os.AsyncTask;

/**
 * Runs backgroundTask off the main thread, then postTask on the main thread. Either may be null
 * and is then skipped. Both receive null.
 */
public class MyAsyncTask extends AsyncTask {
    EventHandler_yo backgroundTask;
    EventHandler_yo postTask;
    public  MyAsyncTask(EventHandler_yo bkGround,EventHandler_yo post){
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
