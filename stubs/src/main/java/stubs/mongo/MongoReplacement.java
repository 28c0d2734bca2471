// Stand-in for a MongoDB server (none is served here): de.bwaldvogel's in-memory mongo-java-server on 127.0.0.1.
package stubs.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Usage: MongoReplacement [port] (default 27017). Keeps everything in memory until stopped.
 */
public final class MongoReplacement {

    private MongoReplacement() {
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        System.out.println("Mongo replacement listening on 127.0.0.1:" + server.getLocalAddress().getPort());
        Thread.currentThread().join();
    }

    /**
     * The running server: getLocalAddress().getPort() gives its port, shutdownNow() stops it.
     */
    public static MongoServer start(int port) {
        // Unlike a real MongoDB server, the memory backend writes nothing to disk, so all data is
        // lost on shutdown.
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return server;
    }

    public static MongoServer startOnFreePort() {
        return start(0);
    }
}
