/*
 * Process-wide singleton that keeps the registered screens and forwards each status payload to
 * those that implement IStatusChangeReceiver.
 */
package br.com.cybeza.taxi.drivermachine.obj.GCM;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the pushes to the screens that are registered to receive them.
 */
public class MessageController {
    private static final MessageController instance = new MessageController();

    /**
     * Iteration works on a snapshot, so a receiver can remove itself inside its callback; adding
     * the same object twice keeps one entry.
     */
    private final Set<Object> receivers = new CopyOnWriteArraySet<Object>();

    public static MessageController getInstance() {
        return instance;
    }

    public void addClientReceiver(Object receiver) {
        receivers.add(receiver);
    }

    public void removeClientReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    public void notificarStatus(Object payload) {
        for (Object receiver : receivers) {
            // Other receivers, such as IChatReceiver ones, get nothing here.
            if (receiver instanceof IStatusChangeReceiver) {
                ((IStatusChangeReceiver) receiver).notificationCallback(payload);
            }
        }
    }
}
