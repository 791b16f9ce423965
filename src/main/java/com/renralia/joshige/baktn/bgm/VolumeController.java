/*
 * Fades out one SoundPlayer through a Runnable that lowers the volume in small steps and reposts
 * itself on a Handler. The play path cancels a fade by clearing needsFadeOutTask. The step that
 * takes the volume below zero calls stopPlay, and the resource name it clears ends the loop.
 */
package com.renralia.joshige.baktn.bgm;

import android.os.Handler;
import android.util.Log;

public class VolumeController {

    private SoundPlayer player;

    /**
     * フェードアウト中かどうか。
     * フェードアウトの裏で新しく再生命令があった場合、false
     */
    private boolean needsFadeOutTask = false;

    private static final int FLOAT_VOLUME_MIN = 0;
    private static final int FLOAT_VOLUME_MAX = 1;
    private final float FLOAT_VOLUME_CHANGE = 0.01f; //0.025秒ごとに0.01ずつ変化する
    private float fVolume;

    public Runnable getFadeOutTask( final SoundPlayer player, final Handler handler )
    {

        this.player = player;

        // Captured when the fade starts, so a cancelled fade can tell whether the same track is
        // still the current one.
        final String resName = player.getSoundResource();

        return new Runnable()
        {

            @Override
            public void run()
            {
                try
                {

                    if( VolumeController.this.player == null )
                    {
                        handler.removeCallbacks( this );
                        return;
                    }

                    if( !needsFadeOutTask )
                    {
                        handler.removeCallbacks( this );
                        // If play switched to another track, the fade just ends. If the same track
                        // was requested again, it is rewound and set back to its target volume,
                        // for example from 0.3 mid-fade back to 1.0.
                        if( !resName.equals( VolumeController.this.player.getSoundResource() ) )
                        {
                            return;
                        }
                        VolumeController.this.player.seekTo(0);
                        VolumeController.this.player.setVolume( VolumeController.this.player.getVolume() );
                        return;
                    }

                    updateVolume( -FLOAT_VOLUME_CHANGE );

                    // The resource name is empty once stopPlay has run, whether from the last step
                    // or from elsewhere, and that stops the reposting.
                    if( VolumeController.this.player.getSoundResource().equals("") )
                    {
                        handler.removeCallbacks(this);
                    }
                    else
                    {
                        handler.postDelayed(this, 25);
                    }
                }
                catch( Exception e )
                {
                    Log.d( "Test", String.valueOf( e.getMessage() ) );
                }
            }

        };

    }

    /**
     * ボリュームの各状態を変化させる
     *
     * @param change 変化量
     * @throws Exception
     */
    private void updateVolume( float change ) throws Exception
    {
        // Once the sum drops below zero it is clamped to 0 and stopPlay runs before setVolume(0);
        // with a released player, that last call only saves 0.
        fVolume += change;
        if( fVolume < FLOAT_VOLUME_MIN )
        {
            fVolume = FLOAT_VOLUME_MIN;

            if( player == null )
                return;

            player.stopPlay();
        }
        else if( fVolume > FLOAT_VOLUME_MAX )
        {
            fVolume = FLOAT_VOLUME_MAX;
        }

        if( player == null )
            return;

        player.setVolume(fVolume);
    }

    public void setFVolume( float fVolume )
    {
        this.fVolume = fVolume;
    }

    public void setNeedsFadeOut( boolean needsFadeOutTask )
    {
        this.needsFadeOutTask = needsFadeOutTask;
    }

}
