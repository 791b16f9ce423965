/*
 * Plays a movie, either a built-in resource chosen by movie_type or a file given by path, and
 * reports back once playback ends. The constructor reads the settings and registers this instance
 * with WebviewActivity. Run starts playback through PlayMovieManager, and onCompletedPlayMovie
 * returns movie_type and path as the result before completing. If neither a valid type nor a path
 * is given, run sends PARAM_ERROR and clears the registration.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;
import com.renralia.joshige.baktn.movie.PlayMovieManager;
import com.renralia.joshige.baktn.util.MovieType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 動画プレイ
 *
 * ＜コールバック＞
 *      ・動画保存・再生機能経由でパラメータをセット
 */
public class MoviePlayService extends BaseService {
    private int movieType = 0;
    private String path = "";
    private boolean visibleController = true;

    public MoviePlayService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setMovieSettings(dto);
        // The instance is registered with WebviewActivity before run. Within this service it is
        // cleared again only on the PARAM_ERROR path.
        WebviewActivity.getInstance().setMoviePlayServiceInstance(this);
    }

    public void run() {
        PlayMovieManager playMovieManager = new PlayMovieManager(App.getActivity().getApplicationContext(), false);

        // A type that MovieType.checkMovieType accepts takes priority over the path. The path is
        // used only when the type check fails.
        if (MovieType.checkMovieType(movieType)) {
            playMovieManager.playMovie(MovieType.getMovieResourceId(movieType), visibleController);
        } else {
            if (!StringUtils.isEmpty(path)) {
                playMovieManager.playMovieWithSpinner(path, visibleController);
            } else {
                onError(WebApiStatus.PARAM_ERROR);
                WebviewActivity.getInstance().setMoviePlayServiceInstance(null);
            }
        }
    }

    private void setMovieSettings(WebDTO dto) {
        try {
            movieType = dto.getParams().has("movie_type") ? dto.getParams().getInt("movie_type") : MovieType.UNKNOWN.typeId();
            path = dto.getParams().has("path") ? dto.getParams().getString("path") : "";
            // Controls are visible when the key is absent or its value is 1; a value of 0 or 2
            // hides them.
            visibleController = !dto.getParams().has("visible_controller") || dto.getParams().getInt("visible_controller") == 1;
        } catch (Exception e) {
            movieType = MovieType.UNKNOWN.typeId();
            path = "";
            visibleController = true;
        }
    }

    public void onCompletedPlayMovie() {
        // The result is a one-element array holding a single object with movie_type and path, for
        // example [{"movie_type":2,"path":""}].
        addParams(paramToJsonArray(new HashMap<String, Object>() {{
            put("movie_type", movieType);
            put("path", path);
        }}));
        onCompleted();
    }

    private JSONArray paramToJsonArray(HashMap<String, Object> param) {
        try {
            JSONArray array = new JSONArray();
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> e : param.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            array.put(json);
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
