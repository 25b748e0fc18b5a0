/*
 * Returns a random string from the reback array resource.
 */
package com.garvatix.zuzuxia365.util;

import android.content.res.Resources;

import com.garvatix.zuzuxia365.R;

public class RandomTextUtil {
    public static String randomReback(Resources res){
        String[] reback = res.getStringArray(R.array.reback);
        // The index ranges from 0 to 19, so the array needs at least 20 entries.
        int index = (int) (Math.random()*20);
        return reback[index];
    }
}
