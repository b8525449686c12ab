package bc;

import com.velrilio.activity.R;

/** The styleable arrays and attribute indices this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class StyleableIds {
    public static final int[] circleProgressBar = R.styleable.circleProgressBar;
    public static final int circleProgressBarColor = R.styleable.circleProgressBar_circleProgressBarColor;
    public static final int circleProgressBarMax = R.styleable.circleProgressBar_circleProgressBarMax;
    public static final int circleProgressBarMin = R.styleable.circleProgressBar_circleProgressBarMin;
    public static final int circleProgressBarProgress = R.styleable.circleProgressBar_circleProgressBarProgress;
    public static final int circleProgressBarStrokeWidth = R.styleable.circleProgressBar_circleProgressBarStrokeWidth;
}
