package util;

/**
 * A countdown on the main thread: onTick every interval until the time runs out, then onFinish.
 */
public abstract class CountdownTimer extends android.os.CountDownTimer {

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
