/*
 * Holds the display state shared by face drawers: visibility, the ambient flag, low-bit mode and
 * the ambient mode. Subclasses read this state and override draw(Canvas), which does nothing here.
 * Ambient starts false; the mode and the other flags start at Java defaults until their setters
 * run.
 */
package dd.solverio.common.watchface.draw;

import android.graphics.Canvas;
import android.graphics.Typeface;

import dd.solverio.common.watchface.AmbientManager;

public class FaceDrawer {

    private static final Typeface regularTypeface =
            Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    private static final Typeface boldTypeface =
            Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

    private boolean ambient = false;
    private AmbientManager.Ambient ambientMode;
    private boolean lowBitMode;
    private boolean visible;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAmbient(boolean ambient) {
        this.ambient = ambient;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public void setLowBitMode(boolean lowBitMode) {
        this.lowBitMode = lowBitMode;
    }

    public void setAmbientMode(AmbientManager.Ambient ambientMode) {
        this.ambientMode = ambientMode;
    }

    /**
     * Null until setAmbientMode runs, so a switch on it in a subclass would throw before then.
     */
    public AmbientManager.Ambient getAmbientMode() {
        return this.ambientMode;
    }

    public void draw(Canvas canvas) {
    }
}
