/*
 * Stops sound effect playback on the shared SePlayer, applying the request's stop flag first, and
 * completes without checking any parameters.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.bgm.SePlayer;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

/**
 * SE再生を停止する内部WebAPIクラスです。
 *
 */
public class SeStopService extends BaseAudioService {

    public SeStopService(WebDTO dto, ServiceControlDelegate delegate) throws Exception {
        super(dto, delegate);
        setBaseAudioParams(dto);
    }

    @Override
    public void run() {
        SePlayer.getInstance().setSoundPlayStatus(isStopPlayingSound);
        SePlayer.getInstance().stopPlay();
        onCompleted();
    }
}
