/*
 * Shows a short text message in a full-width popup that cannot take touches or focus. It fades in
 * over 2 seconds, stays for 3 seconds, then fades out over 2 seconds and dismisses itself. The
 * constructor inflates the layout and configures the PopupWindow. showAtTop or showAtBottom then
 * places the window and starts the fade-in, whose end listener schedules the fade-out, whose end
 * listener dismisses the popup.
 */
package br.com.jalsavex.mylook.drag.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.com.jalsavex.mylook.R;

public class TemporaryPopup {

	private PopupWindow popup;
	private View layout;

	public TemporaryPopup(Context context, String text) {
		this(null, context, text);
	}

	public TemporaryPopup(ViewGroup parent, Context context, String text) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent only supplies the layout parameters; the layout is not attached to it, since
		// it becomes the popup's content.
		layout = inflater.inflate(R.layout.temporary_popup, parent, false);

		TextView txtToast = layout.findViewById(R.id.txtTemporaryPopup);
		txtToast.setText(text);
		popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setTouchable(false);
		popup.setFocusable(false);
		// An empty BitmapDrawable is set as the window background and draws nothing behind the
		// layout.
		popup.setBackgroundDrawable(new BitmapDrawable());

		popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

 
	
	private AlphaAnimation getEnterAnimation(){
		AlphaAnimation valor = new AlphaAnimation(0, 1);
		int mShortAnimationDuration = 2000;
		valor.setDuration(mShortAnimationDuration);
		// fillAfter keeps the view fully opaque after the fade-in ends instead of returning it to
		// alpha 0.
		valor.setFillAfter(true);
		valor.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				final Animation out = getExitAnimation();
				
				// A Handler created here binds to the looper of the thread running the listener,
				// so the fade-out is started on that same thread.
				Handler handler = new Handler();
				Runnable r = new Runnable() {					
					@Override
					public void run() {
						System.out.println("TemporaryPopup.getEnterAnimation().new AnimationListener() {...}.onAnimationEnd(...).new Runnable() {...}.run()");
						layout.startAnimation(out);
					}
				};
				handler.removeCallbacks(r);
				// The 3000 ms delay holds the message at full opacity between the two fades.
				handler.postDelayed(r, 3000);
			}

		});
		
		return valor;
	}
	
	private AlphaAnimation getExitAnimation(){
		AlphaAnimation valor = new AlphaAnimation(1, 0);
		int mShortAnimationDuration = 2000;
		valor.setDuration(mShortAnimationDuration);
		valor.setFillAfter(true);
		valor.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Dismissal at the end of the fade-out removes the window; fillAfter keeps the
				// layout invisible until then.
				if(popup != null){
					popup.dismiss();
				}
			}

		});
		
		return valor;
	}
	

	public void showAtTop(final int heightOffset) {
		final Animation inAnim = getEnterAnimation();
		
		// Gravity.TOP with heightOffset as the y offset places the popup that many pixels below
		// the top edge; the window is shown before the fade-in starts.
		popup.showAtLocation(popup.getContentView(), Gravity.TOP, 0, heightOffset);

		layout.startAnimation(inAnim);
	}

	public void showAtBottom(final int heightOffset) {
		final Animation inAnim = getEnterAnimation();

		popup.showAtLocation(popup.getContentView(), Gravity.BOTTOM, 0, heightOffset);

		layout.startAnimation(inAnim);
	}

}
