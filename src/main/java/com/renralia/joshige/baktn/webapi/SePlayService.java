/*
 * Plays the sound effect named in the request after checking its parameters, applying the stop
 * flag and volume to the shared SePlayer before starting playback.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.bgm.SePlayer;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

/**
 * SE再生を行う内部WebAPIクラスです。
 *
 */
public class SePlayService extends BaseAudioService {

    public SePlayService(WebDTO dto, ServiceControlDelegate delegate) throws Exception {
        super(dto, delegate);
        setBaseAudioParams(dto);
    }

    @Override
    public void run() {

        // An empty name or a set isParamError flag ends the call with PARAM_ERROR, and nothing
        // plays.
        if(audioName.equals("")){
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        if(isParamError){
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        SePlayer.getInstance().setSoundPlayStatus(isStopPlayingSound);
        SePlayer.getInstance().rewriteVolume(volume);
        SePlayer.getInstance().startPlay(audioName);

        onCompleted();
    }
}
