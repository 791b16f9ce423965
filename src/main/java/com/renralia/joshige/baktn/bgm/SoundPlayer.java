/*
 * Holds the playback logic shared by the music, effect and voice singletons; each subclass
 * supplies its loader, asset list, looping mode and screen-off reaction. startPlay builds a loader
 * and play records the name; if shouldPlay allows it, play runs a background task that asks the
 * loader whether the file is downloaded, bundled or remote. Back on the main thread the task
 * replaces any current MediaPlayer, sets the source and starts it. resourceName is the requested
 * track and playingResourceName the one actually sounding. Fades run through VolumeController on
 * this object's Handler.
 */
package com.renralia.joshige.baktn.bgm;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.download.DownloadResourceStatus;
import com.renralia.joshige.baktn.download.ResourceLoader;
import com.renralia.joshige.baktn.task.TaskExecutor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public abstract class SoundPlayer {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the player, so
     * fade steps run there; constructing one on a thread without a Looper throws.
     */
    private Handler mHandler = new Handler();
    /**
     * Empty after pause or stop, which is what lets shouldPlay and resume start the same track
     * again.
     */
    protected String playingResourceName = "";
    private String resourceName = "";
    private String previousResourceName = "";
    /**
     * Target volume applied to each new player; nowVolume is the value last pushed to a live
     * player and is where a fade starts from.
     */
    protected float volume = 1.0f;
    protected float nowVolume = 1.0f;
    protected MediaPlayer player = null;
    protected boolean isSeek = false;
    /**
     * When false, stopPlay clears the names but leaves the player sounding, and the play task
     * still releases that player with releasePlayer before building the next one.
     */
    protected boolean isStopPlayingSound = true;
    protected VolumeController volumeController = new VolumeController();

    protected abstract ResourceLoader getLoader( String url ) throws Exception;

    protected abstract List<String> getHasResourceList();

    protected abstract SoundStatus getSoundStatus();

    protected abstract void setLooping();

    /**
     * リソースを取得する
     *
     * @return リソース
     */
    public String getSoundResource()
    {
        return resourceName;
    }

    /**
     * ボリュームを取得する
     *
     * @return ボリューム
     */
    public float getVolume()
    {
        return volume;
    }

    /**
     * ボリュームを更新する
     * 更新されたボリュームを保持する
     *
     * @param volume ボリューム
     */
    public void setVolume( float volume )
    {

        // Values outside 0 to 1 are dropped without saving or applying them, so setVolume(1.2f)
        // changes nothing.
        if( volume > 1.0f || volume < 0.0f )
        {
            return;
        }

        // Saved before the player check, so the value is stored even with no live player; each
        // fade step from VolumeController also passes through here.
        saveAppliVolume(volume);

        if( player == null )
            return;

        player.setVolume( volume, volume );

        nowVolume = volume;

    }

    /**
     * アプリボリュームを保存する
     *
     * @param volume ボリューム
     */
    public void saveAppliVolume(float volume) {}

    /**
     * リソースを再生する
     *
     * @param url リソース名
     */
    public void startPlay( String url )
    {
        try
        {

            ResourceLoader loader = this.getLoader(url);

            play( loader );

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * リソースを再生する
     *
     * @param loader リソースローダー
     */
    private void play( ResourceLoader loader )
    {

        if( loader.getFileName().equals("") )
            return;

        //再生命令があった時点で、フェイドはかけられなくなっているので、フラグを下ろします
        volumeController.setNeedsFadeOut( false );

        resourceName = loader.getFileName();

        if( shouldPlay( resourceName ) )
        {
            TaskExecutor.execute( this.getSoundPlayTask(), loader );
        }
        else
        {
            // Reached when playback is disallowed or the name is already sounding. For example,
            // with bgm_a sounding, a second request for bgm_a leaves it alone, while a request for
            // bgm_b made while isPlayable is false stops it.
            if( !resourceName.equals( playingResourceName ) )
            {
                stopPlay();
            }
        }
    }

    /**
     * 再生が一度停止されたリソースを、再生する
     */
    public void resume()
    {

        if( !shouldPlay( resourceName ) )
        {
            return;
        }

        // Without a player the track is loaded again through startPlay; with one it restarts from
        // position zero, not from where pause left it.
        if( player == null ) // 消された
        {
            startPlay( getSoundResource() );
        }
        else
        {
            player.seekTo( 0 );
            player.start();

            playingResourceName = getSoundResource();
        }

    }

    /**
     * 再生中のリソースを、停止する
     */
    public void pause()
    {

        // Cleared even when there is no player, so the next request for the same name passes
        // shouldPlay.
        playingResourceName = "";

        if( player == null )
            return;

        player.pause();
    }

    /**
     * プレイヤーを停止せずに破棄する
     */
    private void releasePlayer()
    {
        if( player == null )
            return;

        player.release();
        player = null;
    }

    /**
     * 再生中のリソースを、破棄する
     */
    public void stopPlay()
    {

        // Both names are cleared before the isStopPlayingSound check, so a fade loop watching
        // getSoundResource ends even when the sound keeps playing.
        playingResourceName = "";
        resourceName = "";

        if( !isStopPlayingSound )
        {
            return;
        }

        if( player == null )
            return;

        player.stop();
        player.release();
        player = null;

    }

    /**
     * リソースの再生位置をずらす
     *
     * @param Position ずらしたい位置
     */
    public void seekTo( int Position )
    {

        if( player == null )
            return;

        player.seekTo( Position );

    }

    /**
     * リソースを再生する
     * リソースの状態確認を非同期で行い、プレイヤーの基本設定、再生を行う
     *
     * @return タスク
     */
    private AsyncTask<ResourceLoader, Integer, DownloadResourceStatus> getSoundPlayTask()
    {
        return new AsyncTask<ResourceLoader, Integer, DownloadResourceStatus>()
        {
            ResourceLoader loader;

            @Override
            protected DownloadResourceStatus doInBackground( ResourceLoader... params )
            {

                loader = params[0];

                try
                {
                    // Runs off the main thread; any failure is logged and becomes a null status,
                    // which onPostExecute treats like NOT_FOUND.
                    return loader.getDownloadResourceStatus( getHasResourceList() );
                }
                catch( Exception e )
                {
                    Log.d( "Test", String.valueOf( e.getMessage() ) );
                }

                return null;

            }

            @Override
            protected void onPostExecute( DownloadResourceStatus downloadResourceStatus )
            {

                if( downloadResourceStatus == null ||
                    downloadResourceStatus == DownloadResourceStatus.NOT_FOUND )
                {
                    return;
                }

                FileInputStream fis = null;
                AssetFileDescriptor assets = null;

                try
                {

                    // Checked again because the activity state or the playing name may have
                    // changed while the status was being looked up.
                    if( !shouldPlay( resourceName ) )
                    {
                        return;
                    }

                    // 再生前に現在のプレイヤーを破棄し、複数のプレイヤーが残らないようにする
                    stopPlay();
                    // 停止しない設定でも、上書きする前のプレイヤーは破棄する
                    releasePlayer();

                    if( checkPlayResource() )
                    {
                        pause();
                        resume();
                    }
                    else
                    {
                        resourceName = loader.getFileName();

                        player = new MediaPlayer();

                        // DOWNLOADED reads the saved file through a descriptor, EMBEDDED opens the
                        // bundled asset at type/name.m4a using its offset and length within the
                        // package, and NONE hands MediaPlayer the loader's download path directly.
                        if( downloadResourceStatus.equals(DownloadResourceStatus.DOWNLOADED) )
                        {

                            fis = new FileInputStream( new File( loader.getSavePath() ) );
                            FileDescriptor descriptor = fis.getFD();
                            player.setDataSource( descriptor );

                        }
                        else if( downloadResourceStatus.equals(DownloadResourceStatus.EMBEDDED) )
                        {

                            assets = App.getInstance().getAssets().openFd( loader.getResourceType() + "/" + loader.getFileName() + ".m4a" );
                            player.setDataSource( assets.getFileDescriptor(), assets.getStartOffset(), assets.getLength() );

                        }
                        else if( downloadResourceStatus.equals(DownloadResourceStatus.NONE) )
                        {
                            player.setDataSource( loader.getDownloadPath() );
                        }

                        setLooping();
                        // This call also saves the target volume and records it as nowVolume, so a
                        // later fade starts from it.
                        setVolume( volume );

                        // prepare is synchronous and runs on the main thread. A status matching
                        // none of the three branches leaves the player without a source, so
                        // prepare throws and the catch releases it.
                        player.prepare();
                        player.start();

                        isSeek = true;

                    }

                    // A looping player returns from completion at once; any other player is
                    // stopped and released when it ends.
                    player.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
                    {

                        @Override
                        public void onCompletion( MediaPlayer mp )
                        {

                            if( mp == null )
                                return;

                            if( player != null && player.isLooping() )
                                return;

                            stopPlay();

                        }
                    });

                    playingResourceName = loader.getFileName();
                    previousResourceName = resourceName;

                }
                catch( Exception e )
                {
                    Log.d( "Test", String.valueOf( e.getMessage() ) );
                    // 準備に失敗したプレイヤーは破棄する
                    releasePlayer();
                }
                finally
                {

                    // Runs for early returns and failures too, closing whichever descriptor was
                    // opened.
                    try
                    {
                        if( assets != null )
                            assets.close();

                        if( fis != null )
                            fis.close();
                    }
                    catch( IOException e )
                    {
                        e.printStackTrace();
                    }

                }

            }

        };

    }

    /**
     * 徐々にボリュームを小さくする。ボリュームが0になるとそのまま破棄する (フェイドアウト処理)
     */
    public void fadeOutStop()
    {
        volumeController.setNeedsFadeOut(true);
        volumeController.setFVolume(this.nowVolume);
        // The fade lowers the volume by 0.01 every 25 ms, starting from nowVolume. From 1.0 that
        // is about 100 steps, roughly 2.5 seconds; from 0.4 it is about 40 steps, roughly 1
        // second. A later play call cancels it by clearing the flag.
        Runnable task = volumeController.getFadeOutTask(this, mHandler);
        mHandler.postDelayed(task, 25l);
    }

    /**
     * リソースを再生できるかどうかを判定する
     *
     * @param url リソース名
     * @return true:再生可能/false:再生不可
     */
    protected boolean shouldPlay( String url )
    {

        if( url.equals( "" ) )
            return false;

        if( !getSoundStatus().isPlayable() )
            return false;

        // Blocks restarting the track that is already sounding; SePlayer and VoicePlayer leave
        // this check out.
        if( url.equals( playingResourceName ) )
            return false;

        return true;

    }

    /**
     * ボリュームを強制的に変更する
     *
     * @param volume ボリューム
     */
    public void rewriteVolume( float volume )
    {

        // Sets only the target used by the next new player: it neither touches a live player nor
        // saves anything, and out-of-range values are ignored.
        if( 0.0f <= volume && 1.0f >= volume )
        {
            this.volume = volume;
        }

    }

    protected String getPreviousResourceName()
    {
        return this.previousResourceName;
    }

    public void setSoundPlayStatus( boolean isStopPlayingSound )
    {
        this.isStopPlayingSound = isStopPlayingSound;
    }

    protected boolean checkPlayResource()
    {
        return false;
    }

}
