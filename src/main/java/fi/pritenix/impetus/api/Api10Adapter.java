package fi.pritenix.impetus.api;

import android.annotation.TargetApi;

/**
 * API level 10 OS API wrapping adapter.
 */
@TargetApi(10)
public class Api10Adapter extends Api9Adapter {

}
