/*
 * Changes the BGM volume from the required "volume" parameter. Run accepts values from 0 to 1 and
 * sets them on BgmPlayer; any other value ends in PARAM_ERROR.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

/**
 * BGMの音量変更
 *
 * ＜コールバック＞
 *      ・なし
 */
public class BgmSetVolumeService extends BaseService {
    private float volume = 1.0f;

    public BgmSetVolumeService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setAudioVolume(dto);
    }

    @Override
    public void run() {
        // Both bounds are allowed. For example, 0 and 0.5 are set, while -0.1 or 1.2 gives
        // PARAM_ERROR.
        if (volume < 0 || volume > 1) {
            onError(WebApiStatus.PARAM_ERROR);
        } else {
            BgmPlayer.getInstance().setVolume(volume);
            onCompleted();
        }
    }

    private void setAudioVolume(WebDTO dto) throws Exception {
        // There is no has() check here, so a missing or unreadable "volume" makes the constructor
        // throw.
        volume = (float) dto.getParams().getDouble("volume");
    }
}
