/*
 * Base for the web API services. It keeps the request DTO and the delegate. Subclasses report back
 * through onCompleted, onError and addParams, and all three act on that same DTO.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

public abstract class BaseService {
    private WebDTO dto;
    private ServiceControlDelegate serviceControlDelegate;

    public BaseService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) {
        this.dto = dto;
        this.serviceControlDelegate = serviceControlDelegate;
    }
    public abstract void run();

    protected void onCompleted() {
        serviceControlDelegate.onCompleted(dto);
    }

    /**
     * The status is set on the DTO first, so the delegate gets the error through the same
     * onCompleted call used for success.
     */
    protected void onError(WebApiStatus status) {
        dto.setStatus(status);
        serviceControlDelegate.onCompleted(dto);
    }

    /**
     * Puts result data on the DTO that the delegate later receives.
     */
    protected void addParams(Object object) {
        dto.addParams(object);
    }
}
