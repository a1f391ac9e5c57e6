/*
 * Sends the owner's text in fixed-size pieces on this thread. Each piece becomes a TextChunk that
 * is started and then waited on, and wakeUp releases the wait so the next piece can go. The
 * owner's running flag is checked before each piece. When the loop ends, the timer is cancelled
 * and the owner finished. On success in full mode the book data is saved and the main menu shown;
 * on failure an error is shown.
 */
package prilavel.com;

final class ChunkWriter extends Thread {
    
    private final ChunkController owner;
    
    public ChunkWriter(ChunkController owner) 
    {
        this.owner = owner;
    }

    public final void run() 
    {
        int  chunkSize = ChunkController.isFullMode(owner) ? 960 : 420;
        
        String remaining = ChunkController.getText(owner);
        int totalLength = remaining.length();
        // Ceiling division: 2000 characters at size 420 give 4 full pieces with 320 left over, so
        // 5 pieces. Empty text gives 0 pieces and the loop is skipped.
        int chunks = totalLength / chunkSize;
        if (totalLength % chunkSize != 0) 
            chunks++;
        
        for (int index = 1; index <= chunks; index++) 
        {
            if (!ChunkController.isRunning(owner)) 
                break;
            
            String chunk;
            
            // The last piece takes whatever is left, which may be shorter than chunkSize.
            if (index == chunks) 
            {
                chunk = remaining;
            } 
            else 
            {
                chunk = remaining.substring(0, chunkSize);
                remaining = remaining.substring(chunkSize, remaining.length());
            }
            
            ChunkController.setChunk(owner, null);
            ChunkController.setChunk(owner, new TextChunk(owner, chunk));
            // wait needs this object's monitor; wakeUp notifies on the same monitor to release the
            // loop. The chunk starts under the monitor, so a send that ends at once cannot wake
            // the writer before it waits.
            synchronized (this) 
            {
                try 
                {
                    ChunkController.getChunk(owner).start();
                    this.wait();
                }
                catch (Exception exception) 
                {
                    exception.printStackTrace();
                    ChunkController.getTimer(owner).cancel();
                    owner.finish();
                }
            }
        }
        
        ChunkController.getTimer(owner).cancel();
        owner.finish();
        
        if (ChunkController.isFullMode(owner) && ChunkController.isSuccess(owner)) 
        {
            Settings.resultCode = 0;
            ChunkController.getBook(owner).SaveData();
            ChunkController.getBook(owner).setCurrent(ChunkController.getBook(owner).mainMenu);
        }
        else if (!ChunkController.isSuccess(owner)) 
        {
            ChunkController.showError(owner);
        }
    }

    /**
     * notify must hold this object's monitor, the same one run waits on, so the method is
     * synchronized.
     */
    public final synchronized void wakeUp() 
    {
        this.notify();
    }
}
