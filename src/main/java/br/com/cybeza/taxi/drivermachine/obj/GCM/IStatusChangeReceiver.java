package br.com.cybeza.taxi.drivermachine.obj.GCM;

/**
 * A screen that wants the ride status pushes.
 */
public interface IStatusChangeReceiver {
    /**
     * When notificarStatus is called from GCMBroadcastReceiver, the payload is the decoded
     * StatusCorridaTaxistaObj.
     */
    void notificationCallback(Object payload);
}
