/*
 * Static hooks, one per listener callback shape, each taking a listener and a DownloadManager plus
 * that event's data such as a Download, an Exception, a flag or Requirements with a status. Every
 * method body is empty, so calling any of them has no effect and reads none of its arguments.
 */
package io.bidmachine.media3.exoplayer.offline;

import io.bidmachine.media3.exoplayer.scheduler.Requirements;

public abstract class i_2 {
    public static void a(DownloadManager.Listener listener, DownloadManager downloadManager, Download download, Exception exc) {
    }

    public static void b(DownloadManager.Listener listener, DownloadManager downloadManager, Download download) {
    }

    public static void c(DownloadManager.Listener listener, DownloadManager downloadManager, boolean value) {
    }

    public static void d(DownloadManager.Listener listener, DownloadManager downloadManager) {
    }

    public static void e(DownloadManager.Listener listener, DownloadManager downloadManager) {
    }

    /**
     * Requirements and status are accepted here but, like every other argument in these hooks, are
     * not read.
     */
    public static void f(DownloadManager.Listener listener, DownloadManager downloadManager, Requirements requirements, int status) {
    }

    public static void g(DownloadManager.Listener listener, DownloadManager downloadManager, boolean value) {
    }
}
