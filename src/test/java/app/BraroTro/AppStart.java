/*
 * Starts the app on its main screen, lays out the window's decor view at 1080 by 1920, and prints
 * the tab titles from mSectionsPagerAdapter followed by every shown, non-empty text. It then draws
 * that view into a bitmap and writes it as a PNG to target/main-screen.png. The class asks for
 * Robolectric's native graphics mode for the drawing, and any Throwable from drawing or writing is
 * printed instead of failing the run.
 */
package app.BraroTro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the launcher under Robolectric with the web-service stand-in behind it, on to the
 * main screen; prints what it shows and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Host {
    @Test
    public void run() throws Exception {
        MainActivity main = start();
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        SmartTabLayout tabs = main.findViewById(R.id.smartTabLayout);
        StringBuilder out = new StringBuilder("Main screen tabs:");
        for (int i = 0; i < main.mSectionsPagerAdapter.getCount(); i++)
            out.append(" [").append(main.mSectionsPagerAdapter.getPageTitle(i)).append("]");
        out.append("\nVisible texts:");
        texts(root, out);
        System.out.println(out);
        try {
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // try-with-resources closes the file even when compress throws.
            try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Screenshot: target/main-screen.png");
        } catch (Throwable e) {
            System.out.println("No screenshot: native graphics unavailable here (" + e + ")");
        }
    }

    /**
     * Walks the view tree depth first; a view that is not shown ends its whole branch, so the
     * texts inside a hidden container are skipped too.
     */
    static void texts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
