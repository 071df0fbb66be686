package MyUtils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Scales the bitmap by scale and blurs it with a box blur of the given radius, off the main
 * thread. The result goes to response.processFinish unless canceled was set first.
 */
public class BlureAsyncTask extends AsyncTask<Void, Void, Bitmap>
{
    public boolean canceled = false;

    Bitmap bitmap;
    double scale;
    int radius;
    AsyncResponse response;

    public BlureAsyncTask(Bitmap bitmap, double scale, int radius, AsyncResponse response)
    {
        this.bitmap = bitmap;
        this.scale = scale;
        this.radius = radius;
        this.response = response;
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        int w = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);

        int[] pixels = new int[w * h];
        int[] rowsBlured = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        blurPass(pixels, rowsBlured, w, h, true);
        blurPass(rowsBlured, pixels, w, h, false);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Sets each pixel to the average of the pixels up to radius away along its row (or column).
     * Near the edges only the pixels inside the image are averaged.
     */
    void blurPass(int[] in, int[] out, int w, int h, boolean alongRows)
    {
        int lines = alongRows ? h : w;
        int length = alongRows ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = alongRows ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[alongRows ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        if (!canceled) {
            response.processFinish(result);
        }
    }
}
