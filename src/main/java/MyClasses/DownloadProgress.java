package MyClasses;

/**
 * The payload of Downloader's progress event: the total and the downloaded amount.
 */
public class DownloadProgress {
    public int total;
    public int downloaded;

    public DownloadProgress(int total, int downloaded) {
        this.total = total;
        this.downloaded = downloaded;
    }
}
