package br.com.cybeza.taxi.drivermachine.servico.core;

/**
 * A callback that also hears of a request that never reached the server.
 */
public interface ICallbackIncompletePost extends ICallback {
    /**
     * Called instead of callback, from the worker thread; error is null when the server sent an
     * empty body.
     */
    void onIncompletePost(Throwable error);
}
