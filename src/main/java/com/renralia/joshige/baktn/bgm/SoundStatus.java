/*
 * Decides whether a player may start sounds and reacts to the screen turning off. Each instance
 * registers its own runtime receiver for the screen-off broadcast on the app context and passes
 * the event to onDisable, which each player defines.
 */
package com.renralia.joshige.baktn.bgm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.BaseActivity;

abstract public class SoundStatus {

    public SoundStatus()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction( Intent.ACTION_SCREEN_OFF );
        App.getInstance().registerReceiver( new EventReceiver(), filter );
    }

    /**
     * サウンドが再生可能かどうかを判定する
     *
     * @return true:可能/false:不可能
     */
    public boolean isPlayable()
    {

        // Playback is allowed only while BaseActivity.isMe() reports true.
        if( !BaseActivity.isMe() )
            return false;

        return true;

    }

    /**
     * 画面がオフになったときに、サウンドの再生を停止する
     */
    public abstract void onDisable();

    private class EventReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {

            if( intent.getAction().equals( Intent.ACTION_SCREEN_OFF ) )
            {
                onDisable();
            }

        }

    }

}
