/*
 * Stops the BGM, with a fade-out by default. A "fadeOut" parameter of false makes run stop
 * playback at once instead. Either way, completion is reported right after the BgmPlayer call.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

/**
 * デフォルトBGMを停止する
 *
 * ＜コールバック＞
 *      ・なし
 */
public class BgmStopService extends  BaseService {
    boolean isFadeOut = true;

    public BgmStopService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setFadeOut(dto);
    }

    @Override
    public void run() {
        if (!isFadeOut) {
            BgmPlayer.getInstance().stopPlay();
            onCompleted();
        } else {
            BgmPlayer.getInstance().fadeOutStop();
            onCompleted();
        }
    }

    /**
     * Any exception while reading "fadeOut" falls back to fading out, so this step never makes the
     * constructor fail.
     */
    private void setFadeOut(WebDTO dto) {
        try {
            isFadeOut = dto.getParams().getBoolean("fadeOut");
        } catch (Exception e) {
            isFadeOut = true;
        }
    }
}
