/*
 * Transfer-start subclass of BaseJsgStartService. It overrides execute to skip the confirm-data
 * recovery step and go straight to the service check. After that check, executeTask opens
 * WebviewActivity with no extras and finishes the current Activity.
 */
package com.renralia.joshige.baktn.service;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.util.JsgCommonHelper;

/**
 * 引継ぎ開始処理サービスクラス
 */
public class TransferStartService extends BaseJsgStartService {

    public TransferStartService(Activity context) {
        super();

        this.context = context;
        mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
    }


    //復旧データ確認を行わずサービスチェックから実行する
    @Override
    public void execute() {
        executeTaskAfterServiceCheck();
    }

    @Override
    public void executeTask() {
        Intent intent = new Intent(context,  WebviewActivity.class);
        context.startActivity(intent);

        context.finish();
    }
}
