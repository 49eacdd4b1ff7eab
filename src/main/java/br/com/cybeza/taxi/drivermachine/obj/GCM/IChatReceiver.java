package br.com.cybeza.taxi.drivermachine.obj.GCM;

/**
 * A screen that wants the chat pushes.
 */
public interface IChatReceiver {
    /**
     * notificarStatus skips a receiver that implements only this interface.
     */
    void notificationCallback(Object payload);
}
