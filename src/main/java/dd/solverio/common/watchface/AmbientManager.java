/*
 * Chooses and drives a simplified face drawer for the watch's ambient screen. A mode is set by
 * enum or by name, which drops any drawer already built. draw then lazily builds a drawer for the
 * three simple_ modes, pushes the stored burn-in, low-bit and round flags into it, and paints it
 * over black. Each flag setter stores its value for the next drawer and also forwards it to the
 * current one, so the setters may be called before or after draw.
 */
package dd.solverio.common.watchface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import dd.solverio.common.watchface.draw.AnalogFaceDrawer;
import dd.solverio.common.watchface.draw.DigitalFaceDrawer;
import dd.solverio.common.watchface.draw.FaceDrawer;

public class AmbientManager {

	/**
	 * Only the simple_ constants get a drawer in this class.
	 */
	public enum Ambient {
		normal,
		gray,
		normal_hour_min,
		simple_digital,
		simple_analog,
		simple_digital_24,
	}

	private final Context context;
	private FaceDrawer screen;
	private Ambient ambientMode;
	private boolean burnInProtection;
	private boolean lowBitAmbient;

	/**
	 * Starts true, so a drawer built before setRound is ever called receives true.
	 */
	private boolean round = true;

	public boolean isLowBitAmbient() {
		return lowBitAmbient;
	}

	public AmbientManager(Context context) {
		this.context = context;
	}

	/**
	 * ambient must not be null, because Enum.valueOf throws NullPointerException for null and only
	 * IllegalArgumentException is caught; an unknown name such as "dim" falls back to
	 * defaultAmbient.
	 */
	public void setAmbientMode(String ambient, Ambient defaultAmbient) {
		Ambient ambientEnum;
		try {
			ambientEnum = Ambient.valueOf(ambient);
		} catch (IllegalArgumentException e) {
			ambientEnum = defaultAmbient;
		}
		setAmbientMode(ambientEnum);
	}

	public void setAmbientMode(Ambient ambientMode) {
		this.ambientMode = ambientMode;
		// Dropping the drawer makes the next draw build one that matches the new mode.
		screen = null;
	}

	public boolean isRound() {
		return round;
	}

	public void reset() {
		ambientMode = Ambient.normal;
	}

	public Ambient getAmbient() {
		if (ambientMode == null) {
			ambientMode = Ambient.normal;
		}
		return ambientMode;
	}

	public void setBurnInProtection(boolean burnInProtection) {
		if (screen != null) {
			screen.setVisible(burnInProtection);
		}
		this.burnInProtection = burnInProtection;
	}

	public void setLowBitAmbient(boolean lowBitAmbient) {
		if (screen != null) {
			screen.setAmbient(lowBitAmbient);
		}
		this.lowBitAmbient = lowBitAmbient;
	}

	public void draw(Canvas canvas) {
		// For normal, gray and normal_hour_min no case matches, screen stays null, and the method
		// returns before touching the canvas.
		if (screen == null) {
			switch (getAmbient()) {
				case simple_digital:
					screen = new DigitalFaceDrawer(context);
					screen.setAmbientMode(getAmbient());
					break;
				case simple_analog:
					screen = new AnalogFaceDrawer(context);
					break;
				case simple_digital_24:
					screen = new DigitalFaceDrawer(context);
					screen.setAmbientMode(getAmbient());
					break;
			}
			if (screen == null) {
				return;
			}
			screen.setVisible(burnInProtection);
			screen.setAmbient(lowBitAmbient);
			screen.setLowBitMode(round);
		}
		canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC_OVER);
		screen.draw(canvas);
	}

	public void setRound(boolean round) {
		this.round = round;
		if (screen != null) {
			screen.setLowBitMode(round);
		}
	}
}
