package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The logo and a progress bar that fills one step at a time while a screen builds itself.
 */
public final class LoadingScreen {

    private Canvas canvas;
    private int steps, step;
    private Image logo;
    private int logoX, logoY, barWidth;

    public LoadingScreen(Canvas canvas, MBook book, int steps) {
        this.canvas = canvas;
        this.steps = steps;
    }

    public final void setLogo(Image image, int x, int y, int width) {
        logo = image;
        logoX = x;
        logoY = y;
        barWidth = width;
    }

    public final void startLoading() {
        step = 0;
        canvas.repaint();
    }

    /**
     * Shows the progress on another canvas, from the first step.
     */
    public final void show(Canvas canvas, int steps) {
        this.canvas = canvas;
        this.steps = steps;
        startLoading();
    }

    public final void advance() {
        if (step < steps) {
            step++;
        }
        canvas.repaint();
    }

    /**
     * Keeps the logo centred on the new width.
     */
    public final void resize(int width, int height) {
        Settings.screenWidth = width;
        Settings.screenHeight = height;
        logoX = (width - barWidth) / 2;
    }

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
        int barY = logoY;
        if (logo != null) {
            g.drawImage(logo, logoX + (barWidth - logo.getWidth()) / 2, logoY, Graphics.TOP | Graphics.LEFT);
            barY += logo.getHeight() + 10;
        }
        g.setColor(Settings.borderColor);
        g.drawRect(logoX, barY, barWidth, 8);
        g.setColor(Settings.scrollbarColor);
        g.fillRect(logoX + 1, barY + 1, (barWidth - 1) * step / steps, 7);
    }
}
