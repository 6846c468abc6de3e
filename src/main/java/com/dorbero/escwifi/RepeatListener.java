/*
 * Callback for a repeating view event, passing the view, a duration and a repeat count.
 */
package com.dorbero.escwifi;

import android.view.View;

public interface RepeatListener {
    void onRepeat(View view, long duration, int repeatcount);
}
