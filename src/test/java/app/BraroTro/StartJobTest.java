package app.BraroTro;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class StartJobTest extends Host {
    @Test
    public void launcherReachesMainScreen() throws Exception {
        MainActivity main = start();
        assertNotNull(main);
    }
}
