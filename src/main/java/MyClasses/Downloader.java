/*
 * Downloads a URL to a local file on the AsyncTask background thread and reports through three
 * EventHandler callbacks. The constructor stores the handlers and starts the task at once when run
 * is true; otherwise the caller must call execute. doInBackground opens the connection, follows
 * one redirect by hand and copies the body in 4 KB chunks while sending percent progress. It
 * returns a result code, which onPostExecute turns into a failure or a completion callback. The
 * canceled flag is checked between chunks.
 */
package MyClasses;

import All_Events.Event;

import All_Interfaces.EventHandler;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader   extends AsyncTask {

    String fileUrl;
    String filePath;
    EventHandler progressListener;
    EventHandler completeListener;
    EventHandler faildListener;
    /**
     * One shared object is changed and sent with every progress event, so a listener that keeps it
     * sees later values.
     */
    DownloadProgress progress=new DownloadProgress(0,0);
    boolean canceled=false;

    public Downloader( String url,String path, boolean run,EventHandler faildL,EventHandler progressL,EventHandler completeL){
        faildListener=faildL;
        progressListener=progressL;
        completeListener=completeL;
        fileUrl=url;
        filePath=path;
        if(run){
            execute();
        }
    }
    public void setCancel(boolean cancel){
        if(cancel){
            // With true, AsyncTask's cancel also asks to interrupt the task, and the framework
            // then calls onCancelled instead of onPostExecute.
            cancel(cancel);
        }
        canceled=true;

    }
    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    // returns 0 on failure, 1 when canceled, 4 when the download completed
    @Override
    protected Object doInBackground(Object[] params) {
        int responseCode=0;
        HttpURLConnection connection = null;
        HttpURLConnection conn=null;
        OutputStream out = null;
        InputStream in = null;
        try {
            Log.e("tag10","downloading "+fileUrl);
            conn=(HttpURLConnection)new URL(fileUrl).openConnection();
            connection= conn;

            conn.setInstanceFollowRedirects(true);

             responseCode=conn.getResponseCode();
            boolean isRedirect=false;
            // HttpURLConnection does not follow redirects that change protocol, for example http
            // to https, so a 301, 302 or 303 that reaches here is followed by hand, one hop only.
            isRedirect = (responseCode!= HttpURLConnection.HTTP_OK && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER));
            if(isRedirect){
                conn=(HttpURLConnection)new URL(conn.getHeaderField("Location")).openConnection();
                connection.disconnect();
                connection= conn;
            }



            conn.connect();

            // Any status other than 200 after the redirect step gives code 0, the failure path.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK){
                return 0;

            }
            // getContentLength gives -1 when the server sends no length, which selects the else
            // branch below.
            int fullSize = conn.getContentLength();
            in = conn.getInputStream();
             out = new FileOutputStream( filePath);
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            long downloadedBytes = 0;
            long lastDrawT = System.currentTimeMillis();
            int oldPrct = 0;
            while ((bytesRead = in.read(buffer)) != -1) {
                if(canceled){
                    in.close();
                    return 1;

                }
                downloadedBytes += bytesRead;
                if (fullSize > 0) {
                    // Example: 2,000,000 of 8,000,000 bytes gives 100*2000000/8000000 = 25.
                    int prct = (int)(100L*downloadedBytes/ fullSize);
                    if (prct>oldPrct) {
                        oldPrct=prct;

                        // throttle progress callbacks to one every 300 ms
                        if ((System.currentTimeMillis() > lastDrawT + 300)) {
                            lastDrawT = System.currentTimeMillis();
                        setProgress(prct,100);

                        }
                    }
                }else {

                    // Unknown size: 0 of 0 is sent after every chunk, with no throttling.
                    setProgress(0,0);
                }
                out.write(buffer, 0, bytesRead);
            }

            // 4 means completed; onPostExecute treats any code other than 0 or 1 as success.
            return 4;

        } catch (Exception e) {
            Log.e("tag10","exception downloading song "+e.getMessage());
              e.printStackTrace();
            return 0;}

        finally {
            // Runs on every return, including cancel and failure, so the streams and the
            // connection are closed once the task ends.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

    }
    /**
     * Called from doInBackground rather than through publishProgress, so progressListener runs on
     * the background thread.
     */
    void setProgress(int downloaded,int total){
        progress.total=total;
        progress.downloaded=downloaded;
        progressListener.callback(new Event("",progress));
    }
        @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
            // Code 0 (error) and 1 (canceled) both go to faildListener.
            Integer res=(Integer)o;
            if(res==0){
                faildListener.callback(null);

            }else if(res==1){

                faildListener.callback(null);
            }else {
                completeListener.callback(null);
            }

    }
}
