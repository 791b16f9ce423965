/*
 * Sends the device time, locale and country code to the site's location registration path as a GET
 * request. JsgCommonHelper supplies the values, and string resources supply the path and the
 * parameter names. The request is executed by a BaseHttpRequestTask. Run calls neither onCompleted
 * nor onError.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;
import com.renralia.joshige.baktn.task.BaseHttpRequest;
import com.renralia.joshige.baktn.task.BaseHttpRequestTask;
import com.renralia.joshige.baktn.task.HttpRequestUrlType;
import com.renralia.joshige.baktn.task.RequestMethod;
import com.renralia.joshige.baktn.util.JsgCommonHelper;

/**
 * 端末の時刻・ロケール・国コードをサイトに登録する
 *
 * ＜コールバック＞
 *      ・なし
 */
public class LocationRegisterService extends BaseService {
    public LocationRegisterService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
    }

    public void run() {
        JsgCommonHelper helper =  new JsgCommonHelper(App.getInstance());

        BaseHttpRequest registerRequest =
                new BaseHttpRequest(
                        RequestMethod.GET,
                        HttpRequestUrlType.SITE,
                        App.getInstance().getString(R.string.register_location)
                );
        registerRequest.addParams(App.getInstance().getString(R.string.site_param_device_time), helper.getDeviceTime());
        registerRequest.addParams(App.getInstance().getString(R.string.site_param_locale), helper.getLocale());
        registerRequest.addParams(App.getInstance().getString(R.string.site_param_country_code), helper.getCountry());
        // Called before the request is passed to execute, so the request already carries the
        // cookie setting when the task receives it.
        registerRequest.setAddCookie();

        // An empty anonymous subclass, so BaseHttpRequestTask's own handling of the response
        // applies unchanged.
        new BaseHttpRequestTask() {
        }.execute(registerRequest);
    }
}
