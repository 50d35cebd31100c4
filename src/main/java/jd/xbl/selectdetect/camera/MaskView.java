/*
 * Draws the scan frame over the camera preview: a green rectangle outline whose size and position
 * follow Globals.tihao in four bands. It also draws a semi-transparent hint image in a fixed band
 * near one third of the screen height. All coordinates are integer pixels derived from
 * Globals.screen_width and screen_height.
 */
package jd.xbl.selectdetect.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import jd.xbl.selectdetect.R;
import jd.xbl.selectdetect.utils.Globals;

public class MaskView extends View {
	private Context ctx;
	private Paint paint;
	private Rect rect;
	private static final String TAG = "XBL";
	public MaskView(Context context) {
		super(context);
		ctx = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		paint.setColor(Color.rgb(93, 183, 95));
		paint.setAlpha(255);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setTextSize(50);
		if(Globals.tihao<=15){
			// Centred on h/2 - h/10 with a half-height of h/6. On a 1080×1920 screen this spans y
			// 448 to 1088 across the full width.
			rect = new Rect(0, Globals.screen_height / 2 - Globals.screen_height / 10 - Globals.screen_height/6, Globals.screen_width,
					Globals.screen_height / 2 - Globals.screen_height / 10 + Globals.screen_height/6);
		}
		else if(Globals.tihao<=30){
			rect = new Rect(0, Globals.screen_height / 2 - Globals.screen_height / 10 - Globals.screen_height/4, Globals.screen_width,
					Globals.screen_height / 2 - Globals.screen_height / 10 + Globals.screen_height/4);
		}
		else if(Globals.tihao<=45){
			// Keeps the 16–30 height but insets each side by a twelfth of the width.
			rect = new Rect(Globals.screen_width / 12, Globals.screen_height / 2 - Globals.screen_height / 10 - Globals.screen_height/4,
					 Globals.screen_width - Globals.screen_width/ 12,
					Globals.screen_height / 2  - Globals.screen_height / 10 +  Globals.screen_height / 4);
		}
		else if(Globals.tihao<=90){
			// On a 1080×1920 screen this spans x 180 to 900 and y 128 to 1408.
			rect = new Rect(Globals.screen_width / 6, Globals.screen_height / 2 - Globals.screen_height / 10 - Globals.screen_height/3, Globals.screen_width - Globals.screen_width / 6,
					Globals.screen_height / 2 + Globals.screen_height/3 - Globals.screen_height / 10);
		}
		
		// Overrides the width of 1 set above, so the outline is drawn 4 pixels wide.
		paint.setStrokeWidth(4);
		canvas.drawRect(rect, paint);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.text);
		// Covers the middle half of the width and h/3 ± h/20 in height, for example y 544 to 736
		// on a 1920-pixel screen. A null source rect scales the whole image into it.
		Rect dst = new Rect(Globals.screen_width/4, Globals.screen_height/3 - Globals.screen_height/20, Globals.screen_width - Globals.screen_width/4, Globals.screen_height/3 + Globals.screen_height/20);
		Paint paint01 = new Paint();
		// An alpha of 150 out of 255 draws the image partly see-through.
		paint01.setAlpha(150);
		canvas.drawBitmap(bmp, null, dst, paint01);

	}

}
