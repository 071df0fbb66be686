package MyClasses;

/**
 * Two ints in one payload. Dner puts the total size in v1 and the downloaded size in v2.
 */
public class twoDigists {
    public int v1;
    public int v2;

    public twoDigists(int v1, int v2) {
        this.v1 = v1;
        this.v2 = v2;
    }
}
