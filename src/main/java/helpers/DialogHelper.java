package helpers;

import android.view.View;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.db.ShoppingDb;

/**
 * Finds out, off the UI thread, whether an item's name is also on another list, and shows or hides
 * the row's "on more lists" indicator by the answer. Answers are kept by name in results. The
 * worker takes the newest request first and waits while the queue is empty; it is started by the
 * first request.
 */
public final class DialogHelper {

    public final Map<String, Boolean> results = new ConcurrentHashMap<String, Boolean>();
    public final RequestQueue queue = new RequestQueue();
    public final Thread worker = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                final Request request;
                synchronized (queue.requests) {
                    while (queue.requests.isEmpty()) {
                        try {
                            queue.requests.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    request = queue.requests.pop();
                }
                final boolean onOtherLists = ShoppingDb.existsDuplicateTitle(request.view.getContext(), request.name,
                        request.listId);
                results.put(request.name, onOtherLists);
                request.view.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row may show another item by now; its tag holds the name it shows.
                        if (request.name.equals(request.view.getTag())) {
                            request.view.setVisibility(onOtherLists ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }
    });

    /**
     * Pending look-ups; callers push a new request and notify while holding the list's monitor.
     */
    public static final class RequestQueue {
        public final LinkedList<Request> requests = new LinkedList<Request>();
    }

    /**
     * One look-up: the item's name, the id of the list it is on, and the indicator to update.
     */
    public static final class Request {
        public final String name;
        public final String listId;
        public final View view;

        public Request(String name, String listId, View view) {
            this.name = name;
            this.listId = listId;
            this.view = view;
        }
    }
}
