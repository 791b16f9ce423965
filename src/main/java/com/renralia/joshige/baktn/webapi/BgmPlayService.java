/*
 * Starts BGM playback of a named track. The audio name and volume are read from the parameters
 * while the service is built. Run rejects an empty name with PARAM_ERROR. Otherwise it passes the
 * volume to BgmPlayer, starts the track and reports completion.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

/**
 * デフォルトBGMを開始する
 *
 * ＜コールバック＞
 *      ・なし
 */
public class BgmPlayService extends BaseService {

    private String paramKeyAudioName = "audioName";
    private String paramKeyVolume = "volume";

    private String audioName = "";
    /**
     * Stays -1.0 when the request has no "volume" key, and that value is still passed to
     * rewriteVolume in run.
     */
    private float volume = UNSET_VOLUME;

    private static final float UNSET_VOLUME = -1.0f;

    public BgmPlayService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setAudioParams(dto);
    }

    @Override
    public void run() {
        if (audioName.equals("")) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        BgmPlayer.getInstance().rewriteVolume(volume);
        BgmPlayer.getInstance().startPlay(audioName);
        onCompleted();
    }

    /**
     * A missing key keeps its default instead of failing. A key that is present but can't be read
     * makes the constructor throw.
     */
    private void setAudioParams(WebDTO dto) throws Exception {
        if (dto.getParams().has(paramKeyAudioName)) {
            audioName = dto.getParams().getString(paramKeyAudioName);
        }

        if (dto.getParams().has(paramKeyVolume)) {
            volume = (float) dto.getParams().getDouble(paramKeyVolume);
        }
    }
}
