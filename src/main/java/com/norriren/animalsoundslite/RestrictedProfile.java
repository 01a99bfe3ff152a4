/*
 * Answers the system's request for restriction entries with a single boolean "limitAudio" entry,
 * titled from resources. Its current state is copied from the incoming restrictions bundle, and
 * the entry is returned as this broadcast's result.
 */
package com.norriren.animalsoundslite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

// allow app's settings to be modified in a restricted/kids profile
public class RestrictedProfile extends BroadcastReceiver {
    public RestrictedProfile() {}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (Intent.ACTION_GET_RESTRICTION_ENTRIES.equals(intent.getAction())) {
            // The default is false, so audio is not limited until the restriction is set.
            RestrictionEntry limitAudioRestriction = new RestrictionEntry("limitAudio", false);
            limitAudioRestriction.setTitle(ctx.getString(R.string.limitAudio));

            ArrayList<RestrictionEntry> restrictions = new ArrayList<>();
            restrictions.add(limitAudioRestriction);

            limitAudioRestriction.setSelectedState(intent.getBundleExtra(Intent.EXTRA_RESTRICTIONS_BUNDLE).getBoolean("limitAudio", false));

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(Intent.EXTRA_RESTRICTIONS_LIST, restrictions);

            // The list goes back in the result extras under EXTRA_RESTRICTIONS_LIST; setResult
            // only takes effect for an ordered broadcast.
            setResult(Activity.RESULT_OK, null, bundle);
        }
    }
}
