// Stands in for the obfuscated EventBus a.a.a.c_2: hands on to de.greenrobot.event.EventBus 2.4.0.
package a.a.a;

import de.greenrobot.event.EventBus;

public final class c_2 {
    private static final c_2 DEFAULT = new c_2(EventBus.getDefault());

    private final EventBus bus;

    private c_2(EventBus bus) {
        this.bus = bus;
    }

    /** getDefault */
    public static c_2 a() {
        return DEFAULT;
    }

    /** registerSticky */
    public void a(Object subscriber) {
        bus.registerSticky(subscriber);
    }

    /** unregister */
    public void b(Object subscriber) {
        bus.unregister(subscriber);
    }

    /** postSticky */
    public void d(Object event) {
        bus.postSticky(event);
    }

    /** removeStickyEvent */
    public boolean e(Object event) {
        return bus.removeStickyEvent(event);
    }
}
