/*
 * Runs online search from MainActivity's search view against the test web service. A match opens
 * PlaylistViewerActivity with the found songs in the service's order, while no match or a failed
 * connection only change the search tab's status text. The static helpers are shared with other
 * job tests: submit and searchResults open results, row finds a laid-out row by its title, and tab
 * finds a fragment by type.
 */
package app.BraroTro;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.junit.Test;

import java.net.ServerSocket;

import IxbeNex.Songs_RecyclerAdapter;
import My_Fragments.searchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Online search from the main screen's search box. */
public class SearchJobTest extends Host {

    /** Types a query into the main screen's search box and submits it. */
    static void submit(MainActivity main, String query) throws Exception {
        // The search view may still be null just after start, so the helper waits for it before
        // typing.
        until(() -> main.searchView != null);
        main.searchView.setIconified(false);
        // Passing true submits the query, as pressing the search key would.
        main.searchView.setQuery(query, true);
    }

    /** Searches from the main screen and launches the results' playlist viewer. */
    static PlaylistViewerActivity searchResults(Host host, MainActivity main, String query) throws Exception {
        submit(main, query);
        // The results screen starts only after the search reply arrives, so the helper waits for
        // the started intent before launching it.
        until(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        return (PlaylistViewerActivity) host.launchNext();
    }

    static Songs_RecyclerAdapter songs(PlaylistViewerActivity viewer) {
        return (Songs_RecyclerAdapter) ((RecyclerView) viewer.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** Lays out a list as on a 1080x1920 screen and returns the row whose title reads title. */
    static View row(RecyclerView list, String title) {
        // EXACTLY specs at 1080x1920 make the RecyclerView lay out the rows that fit; only
        // laid-out rows are children, so a row below the screen gives the AssertionError.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns the first attached fragment of the given type; the tab must already be attached, or
     * the test fails.
     */
    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no tab " + type);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void searchOpensResultsInPlaylistViewer() throws Exception {
        PlaylistViewerActivity viewer = searchResults(this, start(), "night");
        assertEquals("Search night", text(viewer.getWindow().getDecorView(), R.id.title));
        Songs_RecyclerAdapter songs = songs(viewer);
        assertEquals(2, songs.getItemCount());
        // Results keep the service's order: City Lights (3) first, then Night Drive (6).
        assertEquals(3, songs.list.get(0).SongId);
        assertEquals(6, songs.list.get(1).SongId);
    }

    @Test
    public void noMatchShowsEmptyStateAndNetworkErrorShowsErrorState() throws Exception {
        MainActivity main = start();
        final TextView info = tab(main, searchFragment.class).getView().findViewById(R.id.statusInfo);
        submit(main, "zzzz");
        // The status text set when a search finds no songs.
        until(() -> info.getText().toString().equals("No Song found , Try something else"));

        // No network: both proxy settings point at a closed port.
        int closed;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        // Both the JVM's HTTP proxy property and Ion's own proxy point at that port, so requests
        // through either client fail.
        System.setProperty("http.proxyPort", "" + closed);
        Ion.getDefault(app).configure().proxy("127.0.0.1", closed);
        submit(main, "night");
        until(() -> info.getText().toString().equals("Something went wrong, Try again"));
        // A failed search must not open the results screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
