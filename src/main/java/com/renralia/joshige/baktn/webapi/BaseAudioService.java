/*
 * Shared base for audio services. It holds the audio name, volume, stop flag and a parameter-error
 * flag, and setBaseAudioParams fills them from the request parameters. This constructor does not
 * call setBaseAudioParams, so the fields keep their defaults until a subclass calls it. Run here
 * does nothing.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

public class BaseAudioService extends BaseService {

    private String paramKeyAudioName = "audioName";
    private String paramKeyVolume = "volume";
    private String paramKeyStopFlag = "stop_flag";

    protected String audioName = "";
    /**
     * -1.0 means the request gave no volume. It lies outside the 0 to 1 range that
     * BgmSetVolumeService accepts.
     */
    protected float volume = UNSET_VOLUME;
    protected boolean isStopPlayingSound;
    protected boolean isParamError = false;

    private static final float UNSET_VOLUME = -1.0f;

    public BaseAudioService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);

    }

    protected void setBaseAudioParams(WebDTO dto) throws Exception {
        if (dto.getParams().has(paramKeyAudioName)) {
            audioName = dto.getParams().getString(paramKeyAudioName);
        }

        if (dto.getParams().has(paramKeyVolume)) {
            volume = (float) dto.getParams().getDouble(paramKeyVolume);
        }

        // A stop_flag that can't be read as a boolean sets isParamError instead of throwing, and
        // isStopPlayingSound stays false. A missing audio name or volume key simply keeps the
        // default.
        if(dto.getParams().has(paramKeyStopFlag)) {
            try {
                isStopPlayingSound = dto.getParams().getBoolean(paramKeyStopFlag);
            } catch(Exception e) {
                isParamError = true;
            }
        }
    }

    @Override
    public void run() {
    }

}
