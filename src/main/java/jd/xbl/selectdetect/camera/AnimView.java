/*
 * Draws a green horizontal line across the middle two thirds of the screen and slides it downward
 * with a linear, endlessly repeating 10-second translation, giving a scanning effect. The line's
 * starting height and its travel distance are both chosen from Globals.tihao, in the same four
 * bands the scan frame uses. Both depend on Globals.screen_width and screen_height being set
 * before the view is created and drawn.
 */
package jd.xbl.selectdetect.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import jd.xbl.selectdetect.utils.Globals;

public class AnimView extends View{

	private static final String TAG = "XBL";
	private Context ctx;
	private Paint paint;
	private Rect rect;
	public AnimView(Context context) {
		super(context);
		ctx = context;
		TranslateAnimation anim = null;
		// scan line travel distance depends on the number of questions
		if(Globals.tihao<=15){
			// The translation is in absolute pixels from the view's own position. Only Y moves,
			// here by a third of the screen height.
			anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, Globals.screen_height/3);
		}
		else if(Globals.tihao<=30){
			// The 16–30 band and the 31–45 band below move by the same half-screen distance.
			anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, Globals.screen_height/2 );
		}
		else if(Globals.tihao<=45){
			anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, Globals.screen_height/2);
		}
		else if(Globals.tihao<=90){
			// For up to 90 questions the line travels two thirds of the screen height, the longest
			// run.
			anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, Globals.screen_height/3*2);
		}
		
		anim.setDuration(10000);
		// Each run restarts from the top, and nothing in this view stops the repetition.
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		startAnimation(anim);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Opaque green stroke, 2 pixels wide.
		paint = new Paint();
		paint.setColor(Color.rgb(0, 255, 0));
		paint.setAlpha(255);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		if(Globals.tihao<=15){
			// Y is screen_height/3 - screen_height/9 in integer pixels. On a 1920-pixel-high
			// screen that is 640 - 213 = 427.
			canvas.drawLine(Globals.screen_width / 6, Globals.screen_height / 3 - Globals.screen_height / 9,
				Globals.screen_width - Globals.screen_width / 6, Globals.screen_height / 3 - Globals.screen_height / 9, 
				paint);
		}
		else if(Globals.tihao<=30){
			// Sits higher than the ≤15 case: 960 - 213 - 480 = 267 on a 1920-pixel screen, the
			// same as the 31–45 branch below.
			canvas.drawLine(Globals.screen_width / 6, Globals.screen_height / 2 - Globals.screen_height / 9 - Globals.screen_height/4,
					Globals.screen_width - Globals.screen_width / 6, Globals.screen_height / 2 - Globals.screen_height / 9  - Globals.screen_height/4, 
					paint);
		}
		else if(Globals.tihao<=45){
			canvas.drawLine(Globals.screen_width / 6, Globals.screen_height / 2 - Globals.screen_height / 9 - Globals.screen_height/4,
					Globals.screen_width - Globals.screen_width / 6, Globals.screen_height / 2 - Globals.screen_height / 9 - Globals.screen_height/4, 
					paint);
		}
		else if(Globals.tihao<=90){
			// 960 - 213 - 640 = 107 on a 1920-pixel screen, so the longest travel starts nearest
			// the top.
			canvas.drawLine(Globals.screen_width / 6, Globals.screen_height / 2 - Globals.screen_height / 9 - Globals.screen_height/3,
					Globals.screen_width - Globals.screen_width / 6, Globals.screen_height / 2 - Globals.screen_height / 9 - Globals.screen_height/3, 
					paint);
		}

	}

}
