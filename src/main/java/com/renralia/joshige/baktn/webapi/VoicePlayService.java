/*
 * Plays the voice named in the request after checking its parameters, applying the stop flag and
 * volume to the shared VoicePlayer before starting playback.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.bgm.VoicePlayer;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

/**
 * ボイス再生を行う内部WebAPIクラスです。
 *
 */
public class VoicePlayService extends BaseAudioService {

    public VoicePlayService(WebDTO dto, ServiceControlDelegate delegate) throws Exception {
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

        VoicePlayer.getInstance().setSoundPlayStatus(isStopPlayingSound);
        VoicePlayer.getInstance().rewriteVolume(volume);
        VoicePlayer.getInstance().startPlay(audioName);

        onCompleted();
    }
}
