/*
 * Asks WebviewActivity to show the dialog for resuming an unfinished purchase, and reports
 * completion at once, so the result doesn't depend on what the user chooses.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

/**
 * 未完了の課金処理を再開する
 */
public class PurchaseRestartIncompleteService extends BaseService {

    public PurchaseRestartIncompleteService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
    }

    public void run() {
        WebviewActivity.getInstance().showRestartIncompletePurchaseDialog();
        onCompleted();
    }
}
