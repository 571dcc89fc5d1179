package net.melvivio.d3o.policy;

import android.content.Context;

/**
 * Whether the policy checks may run: they need an application to run in.
 */
public final class PolicyState {

    private PolicyState() { }

    public static boolean isEnabled(Context context) {
        return context != null && context.getApplicationContext() != null;
    }
}
