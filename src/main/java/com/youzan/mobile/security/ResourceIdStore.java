/*
 * Keeps, for each group key, the resource id last installed, in one private preferences file that
 * both methods use.
 */
package com.youzan.mobile.security;

import android.content.Context;

class ResourceIdStore {

    /**
     * Returns -1 for a group never saved; ZanSecurity reads -1 as nothing to reinstall.
     */
    static int getSavedResId(Context context, String groupKey) {
        return context.getSharedPreferences("com.youzan.mobile.security.config", Context.MODE_PRIVATE)
                .getInt(groupKey, -1);
    }

    static void saveResId(Context context, String groupKey, int resourceId) {
        context.getSharedPreferences("com.youzan.mobile.security.config", Context.MODE_PRIVATE)
                .edit()
                .putInt(groupKey, resourceId)
                .apply();
    }

}
