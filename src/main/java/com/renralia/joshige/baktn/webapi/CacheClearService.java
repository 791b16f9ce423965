/*
 * Shows the cache-clearing dialog on the current Activity and reports completion at once, without
 * waiting for what the user does in the dialog.
 */
package com.renralia.joshige.baktn.webapi;

import android.app.Activity;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;
import com.renralia.joshige.baktn.dialog.alert.ClearCacheDialog;

/**
 * WebviewのHTMLファイルキャッシュ全削除
 *
 * ＜コールバック＞
 *      ・なし
 */
public class CacheClearService extends BaseService {
    /**
     * Taken from App.getActivity() when the service is built, not when run executes.
     */
    private Activity context = App.getActivity();

    public CacheClearService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
    }

    public void run() {
        new ClearCacheDialog(context).show();
        onCompleted();
    }
}
