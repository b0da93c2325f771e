/*
 * Adapts the API's MusicList callback to one that expects the list of items: errors pass through
 * unchanged, and a null result becomes error code -1 with "Not Found".
 */
package com.yy.adam.yplayer.search;

import com.yy.adam.yplayer.api.ResultCallback;
import com.yy.adam.yplayer.bean.MusicList;

public final class MusicSearchCallback implements ResultCallback<MusicList>
{
    final ResultCallback callback;

    MusicSearchCallback(ResultCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onError(int code, String message)
    {
        callback.onError(code, message);
    }

    @Override
    public void onSuccess(MusicList result)
    {
        // Only a null result is an error; whatever getItems returns is passed on as a success.
        if (result != null) {
            callback.onSuccess(result.getItems());
        } else {
            this.callback.onError(-1, "Not Found");
        }
    }
}
