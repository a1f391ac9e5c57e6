/*
 * Each run flips the form's blink state and repaints its canvas, so a repeating schedule
 * alternates the display between the two states.
 */
package prilavel.com;

import java.util.TimerTask;

final class RedrawTask extends TimerTask
{
    private final InputForm view;
    
    private RedrawTask(InputForm view,byte unused) 
    {
        this.view = view;
    }
    
    public final void run() 
    {
        InputForm.setBlinkState(view, !InputForm.isBlinkState(view));
        InputForm.getCanvas(view).repaint();
    }

    RedrawTask(InputForm view)
	{
		this(view,(byte)0);
	}
}
