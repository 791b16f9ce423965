/*
 * Stops voice playback on the shared VoicePlayer, applying the request's stop flag first, and
 * completes without checking any parameters.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.bgm.VoicePlayer;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

/**
 * ボイス再生を停止する内部WebAPIクラスです。
 *
 */
public class VoiceStopService extends BaseAudioService {


    public VoiceStopService(WebDTO dto, ServiceControlDelegate delegate) throws Exception {
        super(dto, delegate);
        setBaseAudioParams(dto);
    }

    @Override
    public void run() {
        VoicePlayer.getInstance().setSoundPlayStatus(isStopPlayingSound);
        VoicePlayer.getInstance().stopPlay();
        onCompleted();
    }
}
