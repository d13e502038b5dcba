/*
 * Base for edit dialogs. Each finish helper calls validateInput and only on success sets a result
 * and closes. Results 2 and 3 also return getPosition under the extra "pos".
 */
package fi.pritenix.impetus.dialog;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockActivity;

public abstract class AbstractEditDialog extends SherlockActivity
{
	protected abstract boolean validateInput();

	protected abstract int getPosition();

	final void applyAndFinish()
	{
		if (validateInput())
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	final void applyAndFinishWithCode2()
	{
		if (validateInput())
		{
			Intent data = new Intent();
			data.putExtra("pos", getPosition());

			setResult(2, data);
			finish();
		}
	}

	final void applyAndFinishWithCode3()
	{
		if (validateInput())
		{
			Intent data = new Intent();
			data.putExtra("pos", getPosition());

			setResult(3, data);
			finish();
		}
	}
}
