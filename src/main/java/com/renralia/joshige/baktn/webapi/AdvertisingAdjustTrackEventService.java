/*
 * Reads the "token" parameter while the service is built. When run, it sends an Adjust event with
 * that token and a new AdvInfo, then reports completion. An empty token is answered with
 * PARAM_ERROR instead, and no event is sent.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.adv.AdvInfo;
import com.renralia.joshige.baktn.adv.ReportAdjust;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

/**
 * Adjustのイベント通知
 *
 * ＜コールバック＞
 *      ・なし
 */
public class AdvertisingAdjustTrackEventService extends BaseService {
    /**
     * A request whose token value is an empty string keeps this at "", and run then stops with
     * PARAM_ERROR.
     */
    private String token = "";

    public AdvertisingAdjustTrackEventService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setToken(dto);
    }

    public void run() {
        if (token.equals("")) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }
        ReportAdjust.trackEvent(token, new AdvInfo());
        onCompleted();
    }

    /**
     * Called from the constructor, so if reading the parameter fails, the constructor throws that
     * exception and no service object is built.
     */
    private void setToken(WebDTO dto) throws Exception {
        token = dto.getParams().getString("token");
    }
}
