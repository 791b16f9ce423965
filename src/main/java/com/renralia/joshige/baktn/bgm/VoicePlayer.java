/*
 * Plays voice clips as a non-looping singleton. A clip is played either by name through a
 * VoiceLoader or, through startRandomPlay, by fetching a JSON list of clip paths and downloading
 * one picked at random. The random path stores its loader in a field that getLoader returns in
 * place of a new one, and stopPlay clears it. The same voice may restart while it plays, and
 * turning the screen off pauses it.
 */
package com.renralia.joshige.baktn.bgm;

import android.content.res.AssetManager;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.download.ForcedDownloadResourceLoader;
import com.renralia.joshige.baktn.download.ResourceLoader;
import com.renralia.joshige.baktn.download.VoiceLoader;
import com.renralia.joshige.baktn.task.LoadFileTask;
import com.renralia.joshige.baktn.task.TaskExecutor;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoicePlayer extends SoundPlayer {

    private static VoicePlayer instance = new VoicePlayer();

    private List<String> hasResourceList;

    /**
     * Set by startRandomPlay and cleared by stopPlay; while it is set, startPlay uses it whatever
     * name is passed.
     */
    private ResourceLoader loader;

    private SoundStatus soundStatus = new SoundStatus() {
        @Override
        public void onDisable() {
            VoicePlayer.getInstance().pause();
        }
    };

    private VoicePlayer()
    {

        if( this.hasResourceList == null )
        {

            AssetManager manager = App.getInstance().getAssets();

            try
            {
                this.hasResourceList = Arrays.asList( manager.list( "voice" ) );
            }
            catch( IOException e ) {}

        }

    }

    public static VoicePlayer getInstance()
    {
        return instance;
    }

    @Override
    protected ResourceLoader getLoader( String url ) throws Exception
    {

        if( loader == null )
        {
            return new VoiceLoader( url );
        }

        return loader;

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
     * ボイスをランダムで再生
     *
     * @param key ボイスjsonのキー
     */
    public void startRandomPlay( final String key )
    {

        LoadFileTask task = new LoadFileTask() {

            @Override
            protected void onPostExecute( String s ) {

                try
                {

                    // Any failure here, such as a missing key or malformed JSON, is caught and
                    // printed, and nothing plays.
                    JSONObject root = new JSONObject( s );

                    JSONArray informations = root.getJSONArray(key);

                    Random rnd = new Random();
                    // nextInt needs a positive bound, so an empty array throws and is caught
                    // below; with three entries the index is 0, 1 or 2.
                    int random = rnd.nextInt( informations.length() );

                    // The timestamp query gives each request a distinct URL.
                    String url = App.getEnvironmentHelper().getResourceUrl() + informations.get( random ).toString() + "?t=" + new JsgCommonHelper( App.getInstance() ).getTimeStamp();

                    VoicePlayer.this.loader = new ForcedDownloadResourceLoader( url, "voice" );

                    // The name passed here does not pick the loader, because getLoader returns the
                    // stored ForcedDownloadResourceLoader.
                    startPlay( VoicePlayer.this.loader.getFileName() );

                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }

            }

        };

        JsgCommonHelper helper = new JsgCommonHelper( App.getInstance() );
        TaskExecutor.execute( task, App.getEnvironmentHelper().getSiteUrl() + App.getInstance().getString( R.string.voice_json_path ) + "?t=" + helper.getTimeStamp() );

    }

    /**
     * リソースを破棄する
     */
    @Override
    public void stopPlay()
    {
        super.stopPlay();
        // The play task calls stopPlay before building its player, so the stored loader is cleared
        // once that task holds it, and the completion listener clears it the same way. The next
        // startPlay then builds a VoiceLoader.
        this.loader = null;
    }

    /**
     * リソースを再生できるかどうかを判定する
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

        return true;

    }

    /**
     * アプリボリュームを保存する
     *
     * @param volume ボリューム
     */
    @Override
    public void saveAppliVolume(float volume)
    {
        Preference.saveAppliVoiceVolume( Float.toString( volume ) );
    }

}
