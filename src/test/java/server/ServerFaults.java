package server;

/** Test helper: makes the stand-in refuse or fail a path, until the returned step puts the path's own handler back. */
public class ServerFaults {

    /** Answers ERROR, as the real server does when it refuses a call. */
    public static Runnable refuse(StandInServer server, String path) {
        return replace(server, path, request -> {
            throw new StandInServer.Failure("服务器繁忙");
        });
    }

    /** Answers HTTP 500, which reaches the app as a failed request. */
    public static Runnable fail(StandInServer server, String path) {
        return replace(server, path, request -> {
            throw new IllegalStateException("the test took " + path + " down");
        });
    }

    private static Runnable replace(StandInServer server, String path, StandInServer.Handler handler) {
        StandInServer.Handler own = server.routes.put(path, handler);
        return () -> server.routes.put(path, own);
    }
}
