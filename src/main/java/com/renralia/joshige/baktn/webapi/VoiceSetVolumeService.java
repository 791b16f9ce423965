/*
 * Sets the voice volume on the shared VoicePlayer from the request's "volume" parameter and
 * rejects values outside 0 to 1.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.bgm.VoicePlayer;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

/**
 * ボイス音量を変更する内部WebAPIクラスです。
 *
 */
public class VoiceSetVolumeService extends BaseService {
    private float volume = 1.0f;

    public VoiceSetVolumeService(WebDTO dto,ServiceControlDelegate delegate) throws Exception {
        super(dto, delegate);
        setAudioVolume(dto);
    }

    @Override
    public void run() {

        // Both ends are allowed: 0 and 1 pass, while 1.5 or -0.1 gives PARAM_ERROR.
        if(volume < 0  || volume > 1 ) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        VoicePlayer.getInstance().setVolume(volume);
        onCompleted();
    }

    private void setAudioVolume(WebDTO dto) throws Exception {
        // getDouble throws when "volume" is missing or not numeric, which fails construction
        // before run is reached.
        volume = (float) dto.getParams().getDouble("volume");
    }
}
