/*
 * Runs the task's processing step on a separate thread with the request's first two text entries
 * and an extra value, and stores the result as the response. Any busy state is then cleared with
 * an immediate repaint, so the wait image is gone before the task is marked done and a message
 * dialog is shown.
 */
package prilavel.com;

final class DownloadThread extends Thread {

    public DownloadThread(DownloadTask task) {
        loader = task;
    }

    public final void run() {
        DownloadTask.setResponse(loader, DownloadTask.process(loader, 
                DownloadTask.getRequest(loader).getText(0), DownloadTask.getRequest(loader).getText(1), 
                DownloadTask.getExtra(loader)));
        
        if (DownloadTask.isBusy(loader)) {
            DownloadTask.setBusy(loader, false);
            DownloadTask.setWaitImage(loader, null);
            loader.repaint();
            loader.serviceRepaints();
        }
        
        DownloadTask.setDone(loader, true);
        DownloadTask.setDialog(loader, new MessageDialog(DownloadTask.getOwner(loader)));
        MessageDialog dialog = DownloadTask.getDialog(loader);
        DownloadTask task = DownloadTask.getTarget(loader);
        byte[] bytes = DownloadTask.getMessage(loader);
        dialog.show(task, (byte) 10, bytes, (byte) 2, (byte) 0, 4000);
    }

    private final DownloadTask loader;
}
