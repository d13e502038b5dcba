package fi.pritenix.impetus.dialog;

import android.view.GestureDetector;
import android.view.MotionEvent;

class BasicTimerDialog$MyGestureDetector extends GestureDetector.SimpleOnGestureListener
{
	/**
	 * Swipes left and right to page the dialog's flipper.
	 */
	private final BasicTimerDialog	dialog;

	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		// Flings with more than 250 px of vertical travel are ignored.
		if (Math.abs(e1.getY() - e2.getY()) > 250)
		{
			return false;
		}

		// On page 0, a leftward swipe over 120 px faster than 200 px/s goes forward; on page 1,
		// the same swipe rightward goes back.
		if (dialog.flipper.getDisplayedChild() == 0 && e1.getX() - e2.getX() > 120
				&& Math.abs(velocityX) > 200)
		{
			dialog.showNextPage();
		}
		else if (dialog.flipper.getDisplayedChild() == 1
				&& e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200)
		{
			dialog.showPreviousPage();
		}

		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	BasicTimerDialog$MyGestureDetector(BasicTimerDialog basicTimerDialog)
	{
		dialog = basicTimerDialog;
	}
}
