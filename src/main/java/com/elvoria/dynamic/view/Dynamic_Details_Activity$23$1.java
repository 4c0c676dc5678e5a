package com.elvoria.dynamic.view;

/**
 * Delayed tail of load-more. tabIndex is read when this runs, not when it was posted.
 */
final class Dynamic_Details_Activity$23$1 implements Runnable {
    final Dynamic_Details_Activity$23 listener;

    Dynamic_Details_Activity$23$1(Dynamic_Details_Activity$23 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.activity.tabIndex == 2) {
            Dynamic_Details_Activity.access$10000(this.listener.activity);
        } else {
            // Tab 2 calls access$10000, and every other tab calls access$9900 with 5.
            Dynamic_Details_Activity.access$9900(this.listener.activity, 5);
        }
    }
}
