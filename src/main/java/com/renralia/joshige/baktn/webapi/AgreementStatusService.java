/*
 * Takes the agreement version from the "version" parameter while the service is built, with "0"
 * meaning no version was given. Run saves the version to Preference only when it differs from "0".
 * In every case it then calls executeStartAppTop on the AgreementWebviewActivity instance. Neither
 * onCompleted nor onError is called.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.AgreementWebviewActivity;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;
import com.renralia.joshige.baktn.util.Preference;

/**
 * 規約画面で同意した規約バージョンを保存し、アプリトップを開始する
 *
 * ＜コールバック＞
 *      ・なし
 */
public class AgreementStatusService extends BaseService {
    private String agreementVersion = "";
    /**
     * A request that sends version "0" is treated like one that sends no version, so nothing is
     * saved for it.
     */
    private String AGREEMENT_DEFAULT_VERSION = "0";

    public AgreementStatusService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setAgreementVersion(dto);
    }

    public void run() {
        if (!agreementVersion.equals(AGREEMENT_DEFAULT_VERSION)) {
            Preference.saveAgreementVersion(agreementVersion);
        }
        // Reached whether or not a version was saved, so the app top starts for every request.
        AgreementWebviewActivity.getInstance().executeStartAppTop();
    }

    private void setAgreementVersion(WebDTO dto) throws Exception {
        if (!dto.getParams().has("version")) {
            agreementVersion = AGREEMENT_DEFAULT_VERSION;
            return;
        }
        try {
            agreementVersion = dto.getParams().getString("version");
        } catch (NumberFormatException e) {
            agreementVersion = AGREEMENT_DEFAULT_VERSION;
        }
    }
}
