/*
 * Plays short sound effects as a non-looping singleton, loading each one through an SeLoader and
 * checking names against the se asset folder. Unlike the base rules, the same effect may start
 * again while it is still sounding. defaultSePlay plays the standard tap sound at the stored
 * effect volume, and turning the screen off stops and releases the current effect.
 */
package com.renralia.joshige.baktn.bgm;

import android.content.res.AssetManager;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.download.ResourceLoader;
import com.renralia.joshige.baktn.download.SeLoader;
import com.renralia.joshige.baktn.util.Preference;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class SePlayer extends SoundPlayer {

    private static SePlayer instance = new SePlayer();

    private List<String> hasResourceList;

    private static final String DEFAULT_APPLI_SE = "se_tap_01";
    /**
     * Starts at 0.4 and is replaced by the stored effect volume on each defaultSePlay, so the last
     * stored value is kept even if the preference later reads empty.
     */
    private static float defaultSeVolume = 0.4f;

    private SoundStatus soundStatus = new SoundStatus() {
        @Override
        public void onDisable() {
            SePlayer.getInstance().stopPlay();
        }
    };

    private SePlayer()
    {

        if( this.hasResourceList == null )
        {

            AssetManager manager = App.getInstance().getAssets();

            try
            {

                this.hasResourceList = Arrays.asList( manager.list( "se" ) );

            }
            catch( IOException ignored ) {}

        }

    }

    /**
     * インスタンスを取得する
     *
     * @return インスタンス
     */
    public static SePlayer getInstance()
    {
        return instance;
    }

    @Override
    protected ResourceLoader getLoader( String url ) throws Exception
    {
        return new SeLoader(url);
    }

    @Override
    public List<String> getHasResourceList()
    {
        return hasResourceList;
    }

    @Override
    protected SoundStatus getSoundStatus()
    {
        return soundStatus;
    }

    @Override
    protected void setLooping()
    {

        if( player == null )
            return;

        player.setLooping( false );

    }

    /**
     * アプリボリュームを保存する
     *
     * @param volume ボリューム
     */
    @Override
    public void saveAppliVolume(float volume)
    {

        Preference.saveAppliSeVolume( Float.toString( volume ) );

    }

    public void defaultSePlay()
    {
        // An empty preference keeps the current default, while a stored string that is not a
        // number makes parseFloat throw out of this method.
        if( !Preference.getAppliSeVolume().equals("") )
        {
            defaultSeVolume = Float.parseFloat( Preference.getAppliSeVolume() );
        }

        // rewriteVolume only sets the target volume, which reaches the player and the preferences
        // when the play task calls setVolume; an out-of-range value is ignored.
        rewriteVolume(defaultSeVolume);
        startPlay( DEFAULT_APPLI_SE );
    }

    /**
     * リソースが再生可能かどうかを判定する
     *
     * @param url リソース名
     * @return true:再生可能/false:再生不可
     */
    @Override
    protected boolean shouldPlay( String url )
    {

        if( url.equals( "" ) )
            return false;

        if( !getSoundStatus().isPlayable() )
            return false;

        // There is no check against the playing name here, so a second tap while an effect sounds
        // starts it over.
        return true;

    }

    @Override
    protected boolean checkPlayResource()
    {
        // True when the current name equals the one recorded after the last successful start and
        // isSeek is set; the play task then pauses and resumes instead of building a new
        // MediaPlayer.
        return getSoundResource().equals( getPreviousResourceName() ) && isSeek;
    }
}
