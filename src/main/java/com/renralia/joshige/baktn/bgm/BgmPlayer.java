/*
 * Plays background music as a looping singleton on top of SoundPlayer. Construction lists the
 * names in the app's bgm asset folder, and the play task passes that list to each BgmLoader so it
 * can tell bundled tracks from other ones. When the screen turns off the track is paused rather
 * than released, so resume can restart it on the same player.
 */
package com.renralia.joshige.baktn.bgm;

import android.content.res.AssetManager;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.download.BgmLoader;
import com.renralia.joshige.baktn.download.ResourceLoader;
import com.renralia.joshige.baktn.util.Preference;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class BgmPlayer extends SoundPlayer {

    private static BgmPlayer instance = new BgmPlayer();

    private List<String> hasResourceList;

    private SoundStatus soundStatus = new SoundStatus() {
        @Override
        public void onDisable() {
            BgmPlayer.getInstance().pause();
        }
    };


    private BgmPlayer()
    {

        if( this.hasResourceList == null )
        {

            AssetManager manager = App.getInstance().getAssets();

            try
            {

                // If listing fails, the list stays null and is handed to the loader that way.
                this.hasResourceList = Arrays.asList( manager.list( "bgm" ) );

            }
            catch( IOException ignored ) {}

        }

    }

    /**
     * インスタンスを取得する
     *
     * @return インスタンス
     */
    public static BgmPlayer getInstance()
    {
        return instance;
    }

    @Override
    protected ResourceLoader getLoader( String url ) throws Exception
    {
        return new BgmLoader(url);
    }

    @Override
    public List<String> getHasResourceList()
    {
        return this.hasResourceList;
    }

    @Override
    protected void setLooping()
    {

        if( player == null )
            return;

        player.setLooping( true );

    }

    /**
     * アプリボリュームを保存する
     *
     * @param volume ボリューム
     */
    @Override
    public void saveAppliVolume(float volume)
    {

        Preference.saveAppliBgmVolume( Float.toString( volume ) );

    }

    @Override
    protected SoundStatus getSoundStatus()
    {
        return soundStatus;
    }

    /**
     * 引数で指定したリソースが再生中かどうかを判定する
     *
     * @param toResourceName 判定
     * @return true:引数で指定したリソースが再生中/false:引数で指定したリソースが再生していない
     */
    public boolean isPlaying( String toResourceName )
    {

        String urlName = "";
        // Only the part after the last slash is compared, so a/b/bgm_01 is checked against bgm_01.
        // With no slash the empty name is compared, which matches only after pause or stopPlay has
        // cleared the playing name.
        int index = toResourceName.lastIndexOf( "/" );

        if( index != -1 )
        {
            urlName = toResourceName.substring( index + 1 );
        }

        return playingResourceName.equals( urlName );

    }

}
